/*
 * Hosts a WebView page opened by an Intent and links it to native features that the page's
 * JavaScript side requests through broadcasts. onCreate reads the "URL", "JSname" and "isCache"
 * extras, syncs cookies, configures the WebView and loads the page, or finishes when no URL
 * arrived. The registered receiver switches on the "Flag" extra of "JavaScriptinterface_BD"
 * broadcasts. Depending on the flag it loads a URL, goes back or closes, forwards JSON to page
 * callbacks, or builds a search box, a toolbar menu, a sliding setting, a location request or an
 * offline-resource download, several only when the "thizz" extra names this class. Answers reach
 * the page through WV_AndroidCallJS.androidCallJSCustom1, and file-chooser, GPS-settings and
 * permission results come back through onActivityResult and handlePermissionResult.
 */
package com.velriria.inanming.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velriria.inanming.IP_Port.SetOpenIPPortListener;
import com.velriria.inanming.R;
import com.velriria.inanming.activityStack.StackManager;
import com.velriria.inanming.assetsOperate.CheckHtmlUpdate;
import com.velriria.inanming.bean.LocationBean;
import com.velriria.inanming.bean.SearchBean;
import com.velriria.inanming.bean.ToolBarBean;
import com.velriria.inanming.bean.ToolBarTwoBean;
import com.velriria.inanming.localLocation.LocationFactory;
import com.velriria.inanming.utils.CommonData;
import com.velriria.inanming.utils.DebugFlags;
import com.velriria.inanming.utils.SPUtils;
import com.velriria.inanming.utils.Utils;
import com.velriria.inanming.webViewSettings.WV_AndroidCallJS;
import com.velriria.inanming.webViewSettings.WV_JavaScriptinterface;
import com.velriria.inanming.webViewSettings.WV_MyWebChromeClient;
import com.velriria.inanming.webViewSettings.WV_WebViewSettings;
import com.umeng.message.PushAgent;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Webview界面加载
 */

public class WV16_ extends SlindingActivity {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to the instance being
     * destroyed, so destroying an older instance never wipes the reference to a newer one.
     */
    public static WV16_ sInstance;
    PushAgent mPushAgent;
    WebView mWebView;
    String Account = "";
    String Password = "";
    private String LocalVersion = "";
    private String version = "";
    private String versionState = "";
    private String versionURL = "";
    private String versionDescription = "";
    String url = "";
    String JSname = "";
    /**
     * Name of a page callback run by onResume when the app comes back to the foreground; it is
     * filled by the broadcast whose flag is this class's trimmed name followed by
     * "onResumBackName_BD".
     */
    private String onResumBackName = "";

    RelativeLayout ProgressBar_rl;
    TextView set_ip_port;
    RelativeLayout error_rl;
    Button refresh_bt;
    Button cha_bt;
    ImageView new_work_details_headerback;

    private SPUtils spUtils;
    /**
     * Parsed with Boolean.valueOf from a string extra, so only "true" in any letter case gives
     * true; a missing extra or any other text gives false.
     */
    private boolean isCache;

    /**
     * Inside the receiver's onReceive the parameter of the same name hides this field, so the
     * "context" used there is the Context passed to onReceive.
     */
    private Context context = this;
    private RelativeLayout relativeLayout; //查询控件的父布局
    private SearchView searchView; //应用显示查询控件 
    private View divider; //标题栏分割
    private View contToolBar; //应用显示工具栏控件
    private TextView customTitle; //自定义title


    /**
     * Captured in onPrepareOptionsMenu; setToolBar1 and setToolBar2 call removeGroup on it, so a
     * toolbar broadcast must arrive after the options menu has been prepared.
     */
    private Menu menu;
    /**
     * addToolBar assigns one of these two beans and sets the other to null, so after any toolbar
     * broadcast at most one is non-null and onOptionsItemSelected follows that one.
     */
    private ToolBarBean toolBarBean; //普通类型工具栏
    private ToolBarTwoBean toolBarTwoBean; //浮动类型工具栏
    /**
     * Holds whichever button setToolBar1 handled last in its loop.
     */
    private ToolBarBean.ButtonListBean buttonBean; //button按钮类

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view2);
        // The push agent is started before anything else so the launch is recorded even when the
        // activity finishes right away for lack of a URL.
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        Utils.initSystemBar(this, R.color.sky_blue1);
        sInstance = this;

        // Views must be bound first: Setting, the click listeners and the receiver branches all
        // use mWebView, ProgressBar_rl, error_rl and the toolbar views.
        InitViews();
        // Registered before the page loads so broadcasts the page sends during its first load are
        // not missed; onDestroy unregisters it.
        registerReceiver(mReceiver, mIntentFilter());  //注册广播接收器  
        para();
        // Fills url, JSname and isCache, which Setting and onResume read.
        getReceivedData();
        // The cookie sync has to run before the WebView settings are applied and the URL is
        // loaded.
        if (url != null && url.length() != 0) {
            //同步cookie 这个方法要放到加载url前,设置setting之前
            WV_WebViewSettings.synCookies(this, url);
            Setting();
        } else {
            DebugFlags.logE(getClass().getName() + "中url为空，不再加载webview，关闭类");
            // finish() does not return from onCreate, so the status bar, action bar and button
            // listeners below are still set up before the activity closes.
            finish();
        }

        //状态栏颜色
        setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setSupportActionBar();
        setSupportArrowActionBar(true);


        // Retry hides the error layer and reloads the URL from the launch Intent, not any URL
        // loaded later through an "LA_URL_BD" broadcast.
        refresh_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                error_rl.setVisibility(View.GONE);
                WV_WebViewSettings.webViewloadUrl(WV16_.this, mWebView, url);
            }
        });
        cha_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so the stack entry holds this page's JSname and WebView; onDestroy
        // removes the entry with deleteActivityStack.
        StackManager.updateActivityStack(WV16_.this, JSname, mWebView);

        /*后台返回前台触发*/
        if (MyApplication.mFinalCount == 1 && !TextUtils.isEmpty(onResumBackName) && onResumBackName.length() > 0) {
            if (mWebView != null) {
                WV_AndroidCallJS.androidCallJSCustom1(WV16_.this, "Up_Load_BD", mWebView, onResumBackName, "");
            }
        }
    }


    @Override
    public boolean handlePermissionResult(int requestCode, boolean granted) {
        // Handles only the location request code. On a grant it starts location with the callback
        // name saved by the "open_location_BD" branch and returns true. On a denial it shows a
        // toast, sends "ERROR" to that callback and falls through to super, as any other request
        // code does.
        if (requestCode == LocationFactory.LOCATION_CODE) {
            if (granted) {
                openLocation(context, locationJSMethod);
                return true;
            } else {
                Toast.makeText(this, "定位权限被拒绝！", Toast.LENGTH_LONG).show();
                WV_AndroidCallJS.androidCallJSCustom1(this, "open_location_BD", mWebView, locationJSMethod, "ERROR");
            }
        }
        return super.handlePermissionResult(requestCode, granted);
    }


    private void para() {
        spUtils = new SPUtils(WV16_.this, "now_user_sp");
    }

    private void getReceivedData() {
        //获取传来的网址并且加载网址
        Intent intent = getIntent();
        try {
            // A missing extra gives null rather than an exception, and onCreate's empty check then
            // turns that into finish().
            url = intent.getStringExtra("URL");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(WV16_.this, "链接有问题", Toast.LENGTH_LONG).show();
            finish();
        }
        try {
            JSname = intent.getStringExtra("JSname");
            isCache = Boolean.valueOf(intent.getStringExtra("isCache"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void InitViews() {
        ProgressBar_rl = (RelativeLayout) findViewById(R.id.web_view2_web_view_ProgressBar_rl);
        error_rl = (RelativeLayout) findViewById(R.id.web_view2_web_view_error_rl);

        refresh_bt = (Button) findViewById(R.id.web_view2_web_view_refresh_bt);
        cha_bt = (Button) findViewById(R.id.web_view2_cha_bt);

        mWebView = (WebView) findViewById(R.id.web_view2_web_view_webView1);
        set_ip_port = (TextView) findViewById(R.id.web_view2_set_ip_port);
        // The IP/port text view gets its listener here, once it has been bound.
        SetOpenIPPortListener.setOpenIPPortListenerControl(this, set_ip_port);
        relativeLayout = (RelativeLayout) findViewById(R.id.content);
        divider = (View) bindViewId(R.id.divider);
        contToolBar = (View) bindViewId(R.id.contToolBar);
        customTitle = (TextView) bindViewId(R.id.customTitle);
    }

    private void Setting() {
        // Order matters: settings (with the cache flag) first, then the chrome client that drives
        // the progress and error layers, and only then the load.
        WV_WebViewSettings.webViewSettings(WV16_.this, mWebView, ProgressBar_rl, error_rl, "", isCache);
        mWebView.setWebChromeClient(new WV_MyWebChromeClient(this, mWebView, ProgressBar_rl, error_rl, ""));
        WV_WebViewSettings.webViewloadUrl(this, mWebView, url);
    }

    /**
     * Only the "JavaScriptinterface_BD" action has a branch; the flag picks the behaviour, and a
     * null flag matches no branch and does nothing.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("JavaScriptinterface_BD")) {
                String Flag = intent.getExtras().getString("Flag");
                if (Flag != null && Flag.equals("LA_URL_BD")) {
                    // This local url hides the field, so the page loads the new address directly
                    // with mWebView.loadUrl while the retry button keeps using the launch URL.
                    String url = intent.getExtras().getString("url");
                    DebugFlags.logE("登录界面广播接收url:" + url);
                    if (url != null && mWebView != null) {
                        ProgressBar_rl.setVisibility(View.VISIBLE);
                        mWebView.loadUrl(url);
                    } else {
                        Toast.makeText(WV16_.this, "加载失败", Toast.LENGTH_LONG).show();
                        ProgressBar_rl.setVisibility(View.GONE);
                    }
                } else if (Flag != null && Flag.equals("Finish_BD")) {
                    String content = intent.getExtras().getString("content");
                    String Force = intent.getExtras().getString("Force");
                    DebugFlags.logD("当前类去掉后面：" + WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + "," + "收到内容" + content);
                    // A substring test against this class's trimmed name, so one content string
                    // that lists several page classes reaches every matching open page. The
                    // "Force" extra then picks closing or going back in backJudge.
                    if (content != null && content.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())) != -1) {
                        backJudge(Force);
                    }
                } else if (Flag != null && Flag.equals("setJSInfor_BD")) {
                    String content = intent.getExtras().getString("content");
                    try {
                        // optString returns "" for a missing key, so the length checks decide. For
                        // example {"JSMethodName":"f","JSMethodContent":"x"} calls page function f
                        // with "x", while a missing key shows the empty-data toast. This branch
                        // has no class filter, so every open instance handles it.
                        JSONObject obj = new JSONObject(content);
                        String JSMethodName = obj.optString("JSMethodName");
                        String JSMethodContent = obj.optString("JSMethodContent");
                        if (JSMethodName != null && JSMethodName.length() > 0 && JSMethodContent != null && JSMethodContent.length() > 0) {
                            WV_AndroidCallJS.androidCallJSCustom1(WV16_.this, "Up_Load_BD", mWebView, JSMethodName, JSMethodContent);
                        } else {
                            Toast.makeText(context, "解析数据为空！", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
                    }
                } else if (Flag != null && Flag.equals("setJSInforSpecial_BD")) {
                    String content = intent.getExtras().getString("content");
                    String specialClass = intent.getExtras().getString("specialClass");
                    // Same payload handling as "setJSInfor_BD", but only pages whose trimmed class
                    // name appears in "specialClass" act on it.
                    if (specialClass != null && specialClass.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())) != -1) {
                        try {
                            JSONObject obj = new JSONObject(content);
                            String JSMethodName = obj.optString("JSMethodName");
                            String JSMethodContent = obj.optString("JSMethodContent");
                            if (JSMethodName != null && JSMethodName.length() > 0 && JSMethodContent != null && JSMethodContent.length() > 0) {
                                WV_AndroidCallJS.androidCallJSCustom1(WV16_.this, "Up_Load_BD", mWebView, JSMethodName, JSMethodContent);
                            } else {
                                Toast.makeText(context, "解析数据为空！", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (Flag != null && Flag.equals(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + "onResumBackName_BD")) {
                    DebugFlags.logD(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + "类接收JS发过来,onResumBackName");
                    String onResumBackName = intent.getExtras().getString("onResumBackName");
                    WV16_.this.onResumBackName = onResumBackName;
                } else if (Flag != null && Flag.equals("SEARCH_VIEW_SHOW")) {
                    String content = intent.getExtras().getString("content");
                    String jsCallback = intent.getExtras().getString("jsCallback");
                    String thizz = intent.getExtras().getString("thizz");
                    String localThiz = WV16_.this.getClass().getName();

                    // Compares "thizz" with the full class name of this activity, so the search
                    // box appears only on the page it was meant for.
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(localThiz)) {
                        appSearchView(content, jsCallback);
                    } else {
                        DebugFlags.logE("SEARCH_VIEW_SHOW IS ERROR!");
                    }
                } else if (Flag != null && Flag.equals("open_location_BD")) {
                    // The callback name is stored before the class check, so a broadcast for
                    // another class also replaces it. handlePermissionResult and every location
                    // fix read this field.
                    locationJSMethod = intent.getExtras().getString("jsCallback");
                    String thizz = intent.getExtras().getString("thizz");
                    String localThiz = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(localThiz)) {
                        // The answer arrives in handlePermissionResult with LOCATION_CODE.
                        requestDangerousPermissions(CommonData.LOCATION_PERMISSIONS, LocationFactory.LOCATION_CODE);
                    } else {
                        DebugFlags.logE("OPEN_LOCATION_BD IS ERROR!");
                    }

                } else if (Flag != null && Flag.equals("TOOLBAR_VIEW_SHOW")) {
                    String content = intent.getExtras().getString("content");
                    String type = intent.getExtras().getString("type");
                    String thizz = intent.getExtras().getString("thizz");
                    String localThiz = context.getClass().getName();

                    if (!TextUtils.isEmpty(thizz) && thizz.equals(localThiz)) {
                        // The toolbar container and divider are shown before parsing; setToolBar1
                        // and setToolBar2 hide them again when Gson yields null, for example for
                        // empty content.
                        contToolBar.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                        addToolBar(content, type);
                    } else {
                        DebugFlags.logE("TOOLBAR_VIEW_SHOW IS ERROR!");
                    }
                }else if (Flag != null && Flag.equals("sliding_show")) {
                    String sliding = intent.getExtras().getString("sliding");
                    String thizz = intent.getExtras().getString("thizz");
                    String localThiz = context.getClass().getName();

                    if (!TextUtils.isEmpty(thizz) && thizz.equals(localThiz)) {
                        // Boolean.valueOf turns "true" in any case into true and anything else,
                        // null included, into false, so sliding is switched off unless "true" is
                        // sent.
                        Boolean aBoolean = Boolean.valueOf(sliding);
                        DebugFlags.logE("SLIDING_SHOW: " + aBoolean );
                        setEnableSliding(aBoolean);
                    } else {
                        DebugFlags.logE("SLIDING_SHOW IS ERROR!");
                    }
                }else if (Flag != null && Flag.equals("DOWNLOAD_OFFLINE_RESOURCE")) {
                    String updateUrl = intent.getExtras().getString("updateUrl");
                    String callBackJS = intent.getExtras().getString("callBackJS");
                    String progress = intent.getExtras().getString("progress");
                    String thizz = intent.getExtras().getString("thizz");
                    String localThiz = context.getClass().getName();

                    if (!TextUtils.isEmpty(thizz) && thizz.equals(localThiz)) {
                        // Passes the update URL, the callback name, the progress string and this
                        // WebView to CheckHtmlUpdate, which owns the download and copy.
                        CheckHtmlUpdate.CheckAssetsIsCopyToSDCard(context, updateUrl, callBackJS, progress, mWebView);
                    } else {
                        DebugFlags.logE("DOWNLOAD_OFFLINE_RESOURCE IS ERROR!");
                    }
                }
            }
        }
    };

    /*JS点击下载功能跳转到浏览器下载*/
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Only the URL is used; the other arguments are just logged. The URL goes out in an
        // ACTION_VIEW Intent so another app, such as a browser, performs the download.
        DebugFlags.logE("url=" + url);
        DebugFlags.logE("userAgent=" + userAgent);
        DebugFlags.logE("contentDisposition=" + contentDisposition);
        DebugFlags.logE("mimetype=" + mimetype);
        DebugFlags.logE("contentLength=" + contentLength);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    private void backJudge(String Force) {
        // "1" closes the page after 500 ms on a Handler made on the calling (main) thread; any
        // other value, null included, asks WV_WebViewSettings.WebViewGoBack to step back.
        if (Force != null && Force.equals("1")) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    WV16_.this.finish();
                }
            }, 500);
        } else {
            WV_WebViewSettings.WebViewGoBack(WV16_.this, mWebView);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key always goes through backJudge("0"), and false is returned without
            // calling super, so the default back handling never runs for this key.
            backJudge("0");
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Teardown order: static reference, stack entry, WebView, then receiver.
        // unregisterReceiver throws if the receiver is not registered, so that call is wrapped.
        if (sInstance == this) {
            sInstance = null;
        }
        StackManager.deleteActivityStack(this);
        WV_WebViewSettings.destroyWebView(WV16_.this, mWebView);
        try {
            unregisterReceiver(mReceiver);  //注销广播接收器  
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }

    /*监听拍照和本地选择文件（5.0以上系统）*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        //requestCode==1:表本地选择文件和相机拍照，requestCode==2:表录单文件(android5.0以上)，requestCode==333:表GPS设置返回
        if (1 == requestCode) {
            if (mUploadMessage == null)
                return;
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            DebugFlags.logE("onActivityResult111");
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (2 == requestCode) {
            try {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } catch (Exception e) {
                e.printStackTrace();
                DebugFlags.logE("onActivityResult222报错！！！");
            }
        } else if (requestCode == LocationFactory.LOCATION_CODE) {
            // Returning from the GPS settings screen restarts location only if GPS is now on.
            // locationFactory was set by openLocation before the settings dialog was shown.
            if (locationFactory.isOpenGPS()) {//注意：打开GPS时重新定位  
                excuteLocation(locationFactory);
            }
        }
    }

    private ValueCallback<Uri> mUploadMessage;
    /**
     * Multi-file chooser callback; it is public so other code can store it before launching the
     * chooser with request code 2.
     */
    public ValueCallback<Uri[]> UploadMsg2;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Does nothing unless this is request 2 and a callback is waiting. A cancel or a missing
        // Intent sends null.
        if (requestCode != 2 || UploadMsg2 == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // With ClipData each item's Uri fills the array, for example three picked files
                // give three Uris. A non-null data string then replaces the whole array with that
                // one Uri.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        UploadMsg2.onReceiveValue(results);
        // Cleared after delivery so the WebView callback fires at most once per chooser.
        UploadMsg2 = null;
    }


    private IntentFilter mIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("CANCLE");
        filter.addAction("JavaScriptinterface_BD");
        return filter;
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Loading failed  
            if (msg.what == 1) {
                if (mWebView.getProgress() < 100) {
                    timer.cancel();
                    timer.purge();
                    loadError();
                }
            }
            super.handleMessage(msg);
        }
    };
    Timer timer;
    TimerTask tt;

    private void loadError() {
        DebugFlags.logE("执行loadError()！");
        error_rl.setVisibility(View.VISIBLE);
        Toast.makeText(WV16_.this, "加载失败！", Toast.LENGTH_SHORT).show();
        ProgressBar_rl.setVisibility(View.GONE);
    }

    //应用查询控件显示，参数为js传递过来的json
    private void appSearchView(String content, String jsCallback) {
        // Both the JSON and the callback name must be non-empty, otherwise nothing is built.
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(jsCallback)) {
            Gson gson = new Gson();
            SearchBean searchWin = gson.fromJson(content, SearchBean.class);
            DebugFlags.logE("appSearchView: " + " " + content + "--------callback: " + jsCallback);
            DebugFlags.logD("xian cheng 是: " + Thread.currentThread().getName());
            // Any earlier search box is removed first, so repeated broadcasts replace it instead
            // of stacking boxes.
            if (searchView != null) {
                relativeLayout.removeView(searchView);
            }
            searchView = new SearchView(context);

            //x

            Float x = searchWin.getX() != null ? Float.valueOf(searchWin.getX()) : 0;
            searchView.setX(x);

            //y

            Float y = searchWin.getY() != null ? Float.valueOf(searchWin.getY()) : 0;
            searchView.setY(y);


            //placeholder 输入框提示

            searchView.setQueryHint(TextUtils.isEmpty(searchWin.getPlaceholder()) ? "" : searchWin.getPlaceholder());

            //默认展开输入框

            searchView.setIconifiedByDefault(false);


            //autofocus

            if (!TextUtils.isEmpty(searchWin.getAutofocus()) && Boolean.valueOf(searchWin.getAutofocus())) {
                searchView.setFocusable(true);
                searchView.requestFocusFromTouch();
                //弹出输入框
                searchView.setIconified(false);
            }
            searchView.setPadding(-10, 0, 0, 0);

            //共有属性 width, height

            LinearLayout.LayoutParams contParams = new LinearLayout.LayoutParams(0, 0);
            // Width falls back to MATCH_PARENT and height to 40; LayoutParams values are in
            // pixels.
            contParams.width = searchWin.getWidth() != null ? Integer.valueOf(searchWin.getWidth()) : LinearLayout.LayoutParams.MATCH_PARENT;
            contParams.height = searchWin.getHeight() != null ? Integer.valueOf(searchWin.getHeight()) : 40;


            searchView.setLayoutParams(contParams);

            //背景颜色
            if (!TextUtils.isEmpty(searchWin.getBackgroundColor())) {

                // Only a value containing "#" is parsed, for example "#FF0000" gives red, while a
                // name such as "red" gives white. With no value the default background stays.
                if (searchWin.getBackgroundColor().indexOf("#") != -1) {
                    searchView.setBackgroundColor(!TextUtils.isEmpty(searchWin.getBackgroundColor()) ? Color.parseColor(searchWin.getBackgroundColor()) : Color.WHITE);
                } else {
                    searchView.setBackgroundColor(Color.WHITE);
                }
            }

            // Finds the SearchView's inner text field by the framework id
            // "android:id/search_src_text" so its colours and size can be set.
            int id = searchView.getContext()
                    .getResources()
                    .getIdentifier("android:id/search_src_text", null, null);
            TextView textView = (TextView) searchView.findViewById(id);


            //color
            textView.setTextColor(TextUtils.isEmpty(searchWin.getColor()) ? Color.GRAY : Color.parseColor(searchWin.getColor()));


            //placeholderColor

            textView.setHintTextColor(Color.parseColor("#CCCCCC"));


            //fontSize

            float fontSize = TextUtils.isEmpty(searchWin.getFontSize()) ? 16.0F : Float.valueOf(searchWin.getFontSize());
            textView.setTextSize(fontSize);
            textView.setPadding(5, 0, 0, 0);

            // Inserted as child index 3 of the content layout, which fixes where it sits among the
            // existing children.
            relativeLayout.addView(searchView, 3);

            takeOutUnderLine(searchView);
            //查询框内容变化、提交，以及主线程更新ui
            settingEvent(searchView, jsCallback);
        }

    }

    //searchView设置事件监听器
    private void settingEvent(final SearchView searchView, final String jsCallback) {
        // Guards against a null view or an empty callback with a toast and returns without
        // attaching listeners.
        if (searchView == null || TextUtils.isEmpty(jsCallback)) {
            Toast.makeText(context, "回调的js方法不存在...", Toast.LENGTH_SHORT).show();
            return;
        }


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                DebugFlags.logD("onQueryTextSubmit,query：" + s);
                // An empty submit shows a toast but is still sent to the page as an empty string.
                if (TextUtils.isEmpty(s)) {
                    Toast.makeText(context, "请输入要搜索的内容...", Toast.LENGTH_SHORT).show();

                }

                // Dropping focus hides the cursor and keeps the soft keyboard from opening after a
                // search.
                searchView.setFocusable(false);
                searchView.clearFocus();
                //搜索时,搜索框里的光标消失,取消搜索框的焦点,不弹出软键盘。
                //调用js回调方法并传递查询内容
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, jsCallback, s);

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only clearing the box is reported while typing, as an empty string; returning
                // false leaves the default SearchView handling active.
                if (TextUtils.isEmpty(newText)) {

                    WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, jsCallback, "");

                }
                DebugFlags.logD("onQueryTextChange,newText：" + newText);
                return false;
            }
        });


    }


    //清除searchView底部的线条
    private void takeOutUnderLine(SearchView searchView) {
        if (searchView == null) {
            return;
        }
        // Reads the private field "mSearchPlate" of the SearchView class by reflection and makes
        // its background transparent to hide the underline. If the field is missing or
        // inaccessible on a platform version, the exception is printed and the underline stays.
        try {   //--拿到字节码
            Class<?> argClass = searchView.getClass();
            //--指定某个私有属性,mSearchPlate是搜索框父布局的名字
            Field ownField = argClass.getDeclaredField("mSearchPlate");
            //--暴力反射,只有暴力反射才能拿到私有属性
            ownField.setAccessible(true);

            View mView = (View) ownField.get(searchView);
            //--设置背景
            mView.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private LocationFactory locationFactory;
    private String locationJSMethod;

    /**
     * 开启定位服务，并返回定位信息给js
     *
     * @param context
     * @param jsCallback
     */
    private void openLocation(Context context, String jsCallback) {
        // Results are delivered to the locationJSMethod field, which each fix reads when it
        // arrives.
        locationFactory = LocationFactory.getInstance();
        locationFactory.initSetting(context);
        startLocation(locationFactory);

    }

    /**
     * 将定位信息回调给js
     *
     * @param location
     * @param jsCallback
     */
    public void callBackJS(Location location, String jsCallback) {
        LocationBean locationBean = new LocationBean();
        // Success is "1" when at least one coordinate is non-zero, for example longitude 116.4
        // with latitude 39.9. Exactly (0, 0) still sends the coordinates but with "0", and a null
        // location sends only "0".
        if (location != null) {
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            if (longitude != 0 || latitude != 0) {
                locationBean.setLongitude(longitude);
                locationBean.setLatitude(latitude);
                locationBean.setSuccess("1");
            } else {

                locationBean.setLongitude(longitude);
                locationBean.setLatitude(latitude);
                locationBean.setSuccess("0");
            }
        } else {
            locationBean.setSuccess("0");
        }
        Gson gson = new Gson();
        String locationJson = gson.toJson(locationBean);
        DebugFlags.logD("callBackJS   locationJson: " + locationJson);


        // Uses the "open_location_BD" channel, the same one used for the "ERROR" reply on a
        // permission denial.
        WV_AndroidCallJS.androidCallJSCustom1(context, "open_location_BD", mWebView, jsCallback, locationJson);
    }

    private void startLocation(LocationFactory locationFactory) {
        // With GPS on, location starts at once. Otherwise a dialog offers the location settings
        // screen, opened for result with LOCATION_CODE so onActivityResult can retry. Cancelling
        // just dismisses the dialog and nothing is sent to the page.
        if (locationFactory.isOpenGPS()) {
            excuteLocation(locationFactory);
        } else {
            // 转到手机设置界面，用户设置GPS  
            android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(context, R.style.AlertDialog);
            dialog.setIcon(getDrawable(R.mipmap.ic_launcher_round));
            dialog.setTitle("GPS定位服务");
            dialog.setMessage("GPS未打开，你是否打开?");
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, LocationFactory.LOCATION_CODE); // 此为设置完成后返回到获取界面
                }
            });
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void excuteLocation(LocationFactory locationFactory) {
        // Both the first result and every later change call callBackJS, so the page callback may
        // run many times for one request.
        locationFactory.startLocation(new LocationFactory.OnLocationResultListener() {
            @Override
            public void onLocationResult(Location location) {

                callBackJS(location, locationJSMethod);

            }

            @Override
            public void OnLocationChange(Location location) {
                //监听到定位信息改变
                callBackJS(location, locationJSMethod);
            }
        });

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu paramMenu) {
        this.menu = paramMenu;
        return super.onPrepareOptionsMenu(paramMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // With a normal toolbar, home sends the bean's callback a fixed message and is consumed. A
        // button whose item id matches sends its own id to its callback, and the loop does not
        // return, so super still sees the item.
        if (toolBarBean != null) {
            if (item.getItemId() == android.R.id.home) {
                String callJsMethod = toolBarBean.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, "点击系统返回按键...");
                return true;
            }
            List<ToolBarBean.ButtonListBean> buttonList = toolBarBean.getButtonList();
            if (buttonList != null && buttonList.size() > 0) {
                for (int i = 0; i < buttonList.size(); i++) {
                    ToolBarBean.ButtonListBean buttonListBean = buttonList.get(i);
                    if (buttonListBean != null) {
                        if (item.getItemId() == buttonListBean.getItemId()) {
                            String callJsMethod = buttonListBean.getCallJsMethod();
                            WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, buttonListBean.getItemId() + "");
                        }
                    }
                }
            }
        }
        // With a floating toolbar, home and the single first button are consumed after calling
        // their callbacks. Matches in the second button's list call their callbacks and then fall
        // through to super.
        if (toolBarTwoBean != null) {
            if (item.getItemId() == android.R.id.home) {
                String callJsMethod = toolBarTwoBean.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, "点击系统返回按键...");
                return true;
            }
            ToolBarTwoBean.ButtonBean1Bean buttonBean1 = toolBarTwoBean.getButtonBean1();
            if (buttonBean1 != null) {
                if (item.getItemId() == buttonBean1.getItemId()) {
                    String callJsMethod = buttonBean1.getCallJsMethod();
                    WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, buttonBean1.getItemId() + "");
                    return true;
                }
            }

            ToolBarTwoBean.ButtonBean2Bean buttonBean2Bean = toolBarTwoBean.getButtonBean2();
            if (buttonBean2Bean != null) {
                List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanList = buttonBean2Bean.getButtonBeanList();
                if (buttonBeanList != null && buttonBeanList.size() > 0) {
                    for (int i = 0; i < buttonBeanList.size(); i++) {
                        ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean buttonBeanListBean = buttonBeanList.get(i);
                        if (buttonBeanListBean != null) {
                            if (item.getItemId() == buttonBeanListBean.getItemId()) {
                                String callJsMethod = buttonBeanListBean.getCallJsMethod();
                                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, buttonBeanListBean.getItemId() + "");
                            }
                        }
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void addToolBar(String content, String type) {
        Gson gson = new Gson();
        // Any non-empty type other than "0", for example "1", parses a ToolBarBean; null, "" or
        // "0" parse a ToolBarTwoBean.
        if (!TextUtils.isEmpty(type) && !"0".equals(type)) {
            toolBarTwoBean = null;
            toolBarBean = gson.fromJson(content, ToolBarBean.class);
            //初始化toolBar
            setToolBar1(toolBarBean);
        } else {

            toolBarBean = null;
            toolBarTwoBean = gson.fromJson(content, ToolBarTwoBean.class);
            //设置toolbar
            setToolBar2(toolBarTwoBean);
        }
    }

    private void setToolBar1(ToolBarBean toolBarBean) {
        if (toolBarBean == null) {
            contToolBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }

        // Every item is added to group 0, so removing that group clears the previous toolbar's
        // buttons before the new ones are added.
        menu.removeGroup(0);
        List<ToolBarBean.ButtonListBean> buttonList = toolBarBean.getButtonList();
        if (buttonList != null && buttonList.size() > 0) {
            customTitle.setPadding(0, 0, 0, 0);
            for (int i = 0; i < buttonList.size(); i++) {
                buttonBean = buttonList.get(i);
                MenuItem add = menu.add(0, buttonBean.getItemId(), i, buttonBean.getTitle());
                if (!TextUtils.isEmpty(buttonBean.getIcon())) {
                    // Icons are looked up by mipmap resource name in this package.
                    add.setIcon(getResources().getIdentifier(buttonBean.getIcon(), "mipmap", context.getPackageName()));
                }
                // The first two buttons (i = 0 and 1) show in the bar if there is room; from the
                // third on they go to the overflow menu.
                if (i > 1) {
                    add.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                } else {
                    add.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }
            }
        } else {
            // With no buttons the title gets 80 px of right padding, otherwise none.
            customTitle.setPadding(0, 0, 80, 0);
        }
        customTitle.setText(TextUtils.isEmpty(toolBarBean.getTitle()) ? "" : toolBarBean.getTitle());
        customTitle.setTextColor(TextUtils.isEmpty(toolBarBean.getTextColor()) ? Color.WHITE : Color.parseColor(toolBarBean.getTextColor()));

        if (!TextUtils.isEmpty(toolBarBean.getBackgroundColor())) {
            // The same parsed colour is used for both the toolbar and the status bar.
            setToolBarBGColor(Color.parseColor(toolBarBean.getBackgroundColor()));
            setStatusBarColor(Color.parseColor(toolBarBean.getBackgroundColor()));
        }


        if (!TextUtils.isEmpty(toolBarBean.getBackIcon())) {
            int backIconId = getResources().getIdentifier(toolBarBean.getBackIcon(), "mipmap", context.getPackageName());
            // getIdentifier returns 0 for an unknown name, so the back icon changes only when the
            // resource exists.
            if (backIconId > 0) {
                setActionBarIcon(backIconId);
            }
        }
    }

    private void setToolBar2(ToolBarTwoBean toolBarTwoBean) {
        if (toolBarTwoBean == null) {
            contToolBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }
        menu.removeGroup(0);
        ToolBarTwoBean.ButtonBean1Bean buttonBean1 = toolBarTwoBean.getButtonBean1();
        if (buttonBean1 != null) {
            customTitle.setPadding(0, 0, 0, 0);
            // The first button takes order 0 and shows if there is room.
            MenuItem add = menu.add(0, buttonBean1.getItemId(), 0, buttonBean1.getTitle());
            if (!TextUtils.isEmpty(buttonBean1.getIcon())) {
                add.setIcon(getResources().getIdentifier(buttonBean1.getIcon(), "mipmap", context.getPackageName()));
            }
            add.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        } else {
            customTitle.setPadding(0, 0, 80, 0);
        }

        ToolBarTwoBean.ButtonBean2Bean buttonBean2 = toolBarTwoBean.getButtonBean2();
        if (buttonBean2 != null) {
            customTitle.setPadding(0, 0, 0, 0);
            List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanList = buttonBean2.getButtonBeanList();
            if (buttonBeanList == null || buttonBeanList.size() == 0) {
                // With no list, the second button is one item at order 2, always shown.
                MenuItem add = menu.add(0, buttonBean2.getItemId(), 2, buttonBean2.getTitle());
                if (!TextUtils.isEmpty(buttonBean2.getIcon())) {
                    add.setIcon(getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()));
                }
                add.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                // With a list, the second button's icon becomes the overflow icon and its list
                // entries take orders 1 to n inside the overflow.
                if (!TextUtils.isEmpty(buttonBean2.getIcon()) && getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()) > 0) {
                    setToolBarOverFlowIcon(ContextCompat.getDrawable(this, getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName())));
                }

                for (int i = 0; i < buttonBeanList.size(); i++) {
                    ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean buttonBeanListBean = buttonBeanList.get(i);
                    MenuItem add = menu.add(0, buttonBeanListBean.getItemId(), i + 1, buttonBeanListBean.getTitle());
                    if (!TextUtils.isEmpty(buttonBeanListBean.getIcon())) {
                        add.setIcon(getResources().getIdentifier(buttonBeanListBean.getIcon(), "mipmap", context.getPackageName()));
                    }
                    add.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }
            }
        } else {
            // This later else overrides the earlier padding, so when the second button is missing
            // the title gets 80 px right padding even if the first button exists.
            customTitle.setPadding(0, 0, 80, 0);
        }

        customTitle.setText(TextUtils.isEmpty(toolBarTwoBean.getTitle()) ? "" : toolBarTwoBean.getTitle());
        customTitle.setTextColor(TextUtils.isEmpty(toolBarTwoBean.getTextColor()) ? Color.WHITE : Color.parseColor(toolBarTwoBean.getTextColor()));
        if (!TextUtils.isEmpty(toolBarTwoBean.getBackgroundColor())) {
            setToolBarBGColor(Color.parseColor(toolBarTwoBean.getBackgroundColor()));
            setStatusBarColor(Color.parseColor(toolBarTwoBean.getBackgroundColor()));
        }

        if (!TextUtils.isEmpty(toolBarTwoBean.getBackIcon())) {
            int backIconId = getResources().getIdentifier(toolBarTwoBean.getBackIcon(), "mipmap", context.getPackageName());
            if (backIconId > 0) {
                setActionBarIcon(backIconId);
            }
        }
    }
}
