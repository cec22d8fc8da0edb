/*
 * Hosts a web page whose URL comes from the launching Intent, and lets that page drive native
 * features through broadcasts with action "JavaScriptinterface_BD". Each broadcast carries a
 * "Flag" extra that selects an action: load a URL, close or go back, call a JS function, show a
 * native SearchView or toolbar, toggle sliding, request location, or fetch offline resources.
 * Results go back to the page through WV_AndroidCallJS.androidCallJSCustom1, using a JS function
 * name the page supplied earlier. onCreate registers the receiver before the first load, and
 * onDestroy unregisters it and tears the WebView down. Location, file-chooser results and toolbar
 * clicks each keep state in fields: one callback sets the state and a later callback reads it.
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
 * The permission, sliding, status-bar and toolbar helpers called without a receiver
 * (requestDangerousPermissions, setEnableSliding, setToolBarBGColor, bindViewId and others) are
 * inherited from SlindingActivity.
 */
public class WV23_ extends SlindingActivity  {


    /**
     * Loading overlay; made visible when an LA_URL_BD broadcast starts a load, and hidden by
     * loadError or when that broadcast has no URL.
     */
    RelativeLayout ProgressBar_rl;
    /**
     * Error panel; loadError shows it, and refresh_bt hides it before reloading url.
     */
    RelativeLayout error_rl;
    Button refresh_bt, cha_bt;
    WebView mWebView;
    /**
     * Handed to SetOpenIPPortListener in InitViews, which attaches its own behaviour to this view.
     */
    TextView set_ip_port;
    ImageView new_work_details_headerback;

    /**
     * Parent layout into which appSearchView inserts the SearchView at child index 3.
     */
    private RelativeLayout relativeLayout;
    /**
     * The SearchView currently on screen; each SEARCH_VIEW_SHOW removes it and builds a new one,
     * so at most one exists at a time.
     */
    private SearchView searchView;

    PushAgent mPushAgent;
    /**
     * Cancelled and purged by handler when message 1 arrives while the page is below 100%
     * progress.
     */
    Timer timer;
    TimerTask tt;

    private SPUtils spUtils;

    /**
     * The activity itself, used for toasts, dialogs and resource lookups; inside mReceiver the
     * onReceive parameter named context hides this field.
     */
    private Context context = this;

    /**
     * Points at the most recently created instance; onDestroy clears it only if it still points at
     * the instance being destroyed, so destroying an older screen leaves a newer one registered.
     */
    public static WV23_ sInstance;


    String Account = "";
    String Password = "";

    private String LocalVersion = "";
    private String version = "";
    private String versionState = "";
    private String versionURL = "";
    private String versionDescription = "";

    /**
     * Start URL from the "URL" extra; if it is null or empty, onCreate finishes the activity, and
     * refresh_bt always reloads this value rather than the current page.
     */
    String url = "";
    /**
     * Passed to StackManager on every onResume along with mWebView.
     */
    String JSname = "";
    /**
     * JS function name registered by the page through a class-specific broadcast flag; onResume
     * calls it when the foreground condition holds.
     */
    private String onResumBackName = "";

    /**
     * addToolBar keeps at most one of toolBarBean and toolBarTwoBean non-null, and
     * onOptionsItemSelected dispatches clicks using whichever one is set.
     */
    private ToolBarBean toolBarBean;
    private ToolBarBean.ButtonListBean buttonBean;
    private ToolBarTwoBean toolBarTwoBean;
    /**
     * divider and contToolBar become visible on TOOLBAR_VIEW_SHOW, and setToolBar1/setToolBar2
     * hide them again when the parsed bean is null.
     */
    private View divider;
    private View contToolBar;
    private TextView customTitle;

    /**
     * Captured in onPrepareOptionsMenu; setToolBar1 and setToolBar2 add items to it, so a toolbar
     * broadcast must arrive after the options menu has been prepared.
     */
    private Menu menu;
    //是否使用离线资源
    private boolean isCache;

    /**
     * setContentView must run before InitViews, and the receiver is registered before loading so
     * that broadcasts sent by the page during its first load are not lost.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //友盟判断程序是第一次打开，还是重新打开的
        setContentView(R.layout.web_view2);
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        Utils.initSystemBar(this, R.color.sky_blue1);
        // Published before any broadcast or load can happen; onDestroy clears it.
        WV23_.sInstance = this;


        InitViews();
        /*
        在onCreate方法注册，在onDestroy方法中注销
         */
        registerReceiver(mReceiver, mIntentFilter());
        // getReceivedData must run before the url check below; when url is empty, finish() is
        // requested but the rest of onCreate still runs.
        para();
        getReceivedData();
        if (url != null && url.length() != 0) {
            // Cookies are synced for url before Setting() issues the first load.
            WV_WebViewSettings.synCookies(this, url);
            Setting();
        } else {
            DebugFlags.logE(getClass().getName() + "中url为空，不再加载webview，关闭类");
            finish();
        }
        // Initial status-bar colour; a toolbar bean with a background colour later overrides it.
        setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setSupportActionBar();
        setSupportArrowActionBar(true);

        // Retry hides the error panel and reloads the start URL, not whatever page was showing
        // when loading failed.
        refresh_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                error_rl.setVisibility(View.GONE);
                WV_WebViewSettings.webViewloadUrl(WV23_.this, mWebView, url);
            }
        });

        cha_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * 将栈顶活动更新
     * 程序从后台切换到前台时回调onResumBackName对应的JS方法
     */
    @Override
    protected void onResume() {
        // The stack entry is refreshed with JSname and the WebView on every resume. The page
        // callback fires only when MyApplication.mFinalCount is exactly 1, a non-empty
        // onResumBackName has been registered and the WebView exists; it is called with empty
        // content.
        super.onResume();

        StackManager.updateActivityStack(this, JSname, mWebView);
        if (MyApplication.mFinalCount == 1 && null != onResumBackName && onResumBackName.length() > 0 && null != mWebView) {
            //返回信息给webview回调
            WV_AndroidCallJS.androidCallJSCustom1(WV23_.this, "Up_Load_BD", mWebView, onResumBackName, "");
        }
    }


    /**
     * Only LOCATION_CODE is handled here. If granted, location starts and true is returned. If
     * denied, a toast is shown, the page's location callback receives "ERROR", and the result
     * still goes on to super. Any other request code goes straight to super.
     */
    @Override
    public boolean handlePermissionResult(int requestCode, boolean isAccepted) {
        //检查动态权限是否有被禁用
        if (requestCode == LocationFactory.LOCATION_CODE) {
            if (isAccepted) {
                openLocation(context, locationJSMethod);
                return true;
            } else {
                Toast.makeText(WV23_.this, "定位权限被拒绝！", Toast.LENGTH_LONG).show();
                WV_AndroidCallJS.androidCallJSCustom1(WV23_.this, "open_location_BD", mWebView, locationJSMethod, "ERROR");
            }
        }
        return super.handlePermissionResult(requestCode, isAccepted);
    }

    /**
     * Opens the "now_user_sp" preferences wrapper.
     */
    private void para() {
        spUtils = new SPUtils(this,
                "now_user_sp");
    }

    /**
     * getStringExtra yields null for a missing key, so a missing URL reaches the empty-url branch
     * in onCreate. isCache uses Boolean.valueOf: "true" in any letter case gives true, while "1",
     * "yes" or a missing extra give false.
     */
    private void getReceivedData() {
        //接收其他intent的信息
        Intent intent = this.getIntent();
        try {
            url = intent.getStringExtra("URL");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(WV23_.this, "链接有问题", Toast.LENGTH_LONG).show();
            finish();
        }
        try {
            JSname = intent.getStringExtra("JSname");
            isCache = Boolean.valueOf(intent.getStringExtra("isCache"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Views must be bound before onCreate wires the buttons and before Setting() configures
     * mWebView.
     */
    private void InitViews() {

        ProgressBar_rl = (RelativeLayout) findViewById(R.id.web_view2_web_view_ProgressBar_rl);
        error_rl = (RelativeLayout) findViewById(R.id.web_view2_web_view_error_rl);

        refresh_bt = (Button) findViewById(R.id.web_view2_web_view_refresh_bt);
        cha_bt = (Button) findViewById(R.id.web_view2_cha_bt);

        mWebView = (WebView) findViewById(R.id.web_view2_web_view_webView1);
        set_ip_port = (TextView) findViewById(R.id.web_view2_set_ip_port);
        SetOpenIPPortListener.setOpenIPPortListenerControl(this, set_ip_port);

        relativeLayout = (RelativeLayout) findViewById(R.id.content);

        divider = bindViewId(R.id.divider);
        contToolBar = bindViewId(R.id.contToolBar);
        customTitle = (TextView) bindViewId(R.id.customTitle);

    }

    /**
     * Settings and the chrome client are installed before webViewloadUrl, so the first load
     * already uses them, including the isCache flag.
     */
    private void Setting() {

        WV_WebViewSettings.webViewSettings(this, mWebView, ProgressBar_rl, error_rl, "", isCache);
        WV_MyWebChromeClient wv_myWebChromeClient = new WV_MyWebChromeClient(this, mWebView, ProgressBar_rl, error_rl, "");
        mWebView.setWebChromeClient(wv_myWebChromeClient);

        WV_WebViewSettings.webViewloadUrl(this, mWebView, url);
    }

    /**
     * Logs the download details and hands the URL to whichever app handles ACTION_VIEW, so the
     * download leaves this screen.
     */
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {
        DebugFlags.logE("url=" + url);
        DebugFlags.logE("userAgent=" + userAgent);
        DebugFlags.logE("contentDisposition=" + contentDisposition);
        DebugFlags.logE("mimetype=" + mimetype);
        DebugFlags.logE("contentLength=" + contentLength);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * @param custom 为"1"时延迟关闭，否则回退
     */
    private void backJudge(String custom) {
        // Only the exact string "1" closes the activity, after a 500 ms delay. null, "0" or any
        // other value asks WV_WebViewSettings.WebViewGoBack to navigate back.
        if (null != custom && custom.equals("1")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 500);
        } else {
            // 返回键
            WV_WebViewSettings.WebViewGoBack(this, mWebView);
        }
    }

    /**
     * The back key always goes to backJudge("0") and super is skipped for it, so the activity's
     * default back handling never runs and WebViewGoBack alone decides what back does. Other keys
     * keep their normal behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backJudge("0");
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * 在生命周期onDestroy方法中销毁
     */
    @Override
    protected void onDestroy() {
        // Teardown order: leave the stack, release sInstance, destroy the WebView, then unregister
        // the receiver. The exception from unregistering a receiver that is not registered is
        // caught, and super.onDestroy runs last.
        StackManager.deleteActivityStack(this);
        if (WV23_.sInstance == this) {
            WV23_.sInstance = null;
        }
        WV_WebViewSettings.destroyWebView(this, mWebView);
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    //上传URI的回调,请求码1时使用mUploadMessage;请求码2时使用UploadMsg2
    private ValueCallback<Uri> mUploadMessage;
    /**
     * One-shot file-chooser callback for request code 2; it is public so code outside this class
     * can set it, and it is nulled after delivery so a second result is ignored.
     */
    public ValueCallback<Uri[]> UploadMsg2;

    /**
     * Request code 1 delivers a single Uri, or null on cancel or missing data, then drops the
     * callback. Code 2 is delegated with any exception logged. LOCATION_CODE means the user came
     * back from location settings, and locating starts only if GPS is now on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (1 == requestCode) {//<21
            if (mUploadMessage == null) {
                return;
            }
            Uri result = null;
            if (intent != null && resultCode == RESULT_OK) {
                result = intent.getData();
            }
            DebugFlags.logE("onActivityResult111");
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (2 == requestCode) {//>=21
            try {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } catch (Exception e) {
                e.printStackTrace();
                DebugFlags.logE("onActivityResult222报错！！！");
            }
        } else if (requestCode == LocationFactory.LOCATION_CODE) {
            // locationFactory was set by openLocation before the settings dialog could open, so
            // this branch relies on that order.
            if (locationFactory.isOpenGPS()) {
                excuteLocation(locationFactory);
            }
        }

    }

    /**
     * Builds the result array from ClipData when several files were picked. A non-null data string
     * replaces it with a one-element array; for example, three picked files with no data string
     * give three Uris. On cancel, null is delivered, which still completes the request.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != 2 || this.UploadMsg2 == null) {
            return;
        }

        Uri[] results = null;

        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {

                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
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
        UploadMsg2 = null;
    }

    /**
     * Both actions reach mReceiver, but only "JavaScriptinterface_BD" is acted on; "CANCLE" passes
     * through without effect.
     */
    private IntentFilter mIntentFilter() {
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("CANCLE");
        intentfilter.addAction("JavaScriptinterface_BD");
        return intentfilter;
    }

    /**
     * Every registered instance receives each broadcast. LA_URL_BD and setJSInfor_BD apply to all
     * of them, while other flags filter on a class name carried in the extras (thizz, content or
     * specialClass) or built into the flag itself.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Any other action, including "CANCLE", is ignored.
            if (intent.getAction().equals("JavaScriptinterface_BD")) {
                String flag = intent.getExtras().getString("Flag");

                // Loads the given URL into this WebView with the overlay shown; a null URL only
                // shows a toast and hides the overlay.
                if (null != flag && flag.equals("LA_URL_BD")) {
                    String url = intent.getExtras().getString("url");
                    DebugFlags.logE("登录界面广播接收url:" + url);
                    if (null != url && null != mWebView) {
                        ProgressBar_rl.setVisibility(View.VISIBLE);
                        mWebView.loadUrl(url);
                    } else {
                        Toast.makeText(WV23_.this, "加载失败", Toast.LENGTH_LONG).show();
                        ProgressBar_rl.setVisibility(View.GONE);
                    }
                } else if (flag != null && flag.equals("Finish_BD")) {
                    String content = intent.getExtras().getString("content");
                    String Force = intent.getExtras().getString("Force");
                    DebugFlags.logD("当前类去掉后面：" + WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + ",收到内容" + content);
                    // Acts only when content contains this class's name as processed by
                    // dealClassEnd. Force "1" then closes after a delay, and anything else
                    // navigates back.
                    if (content != null && content.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())) != -1) {
                        backJudge(Force);
                    }
                } else if (flag != null && flag.equals("setJSInfor_BD")) {
                    String content = intent.getExtras().getString("content");
                    try {
                        // optString returns an empty string for a missing key, so a missing name
                        // or content ends in the toast. For example,
                        // {"JSMethodName":"f","JSMethodContent":"x"} calls f with "x".
                        JSONObject mjson = new JSONObject(content);
                        String JSMethodName = mjson.optString("JSMethodName");
                        String JSMethodContent = mjson.optString("JSMethodContent");
                        if (JSMethodName != null && JSMethodName.length() > 0 && JSMethodContent != null && JSMethodContent.length() > 0) {
                            WV_AndroidCallJS.androidCallJSCustom1(WV23_.this, "Up_Load_BD", mWebView, JSMethodName, JSMethodContent);
                        } else {
                            Toast.makeText(context, "解析数据为空！", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
                    }
                } else if (flag != null && flag.equals("setJSInforSpecial_BD")) {
                    String content = intent.getExtras().getString("content");
                    String specialClass = intent.getExtras().getString("specialClass");
                    // Same parsing as setJSInfor_BD, but only when specialClass contains this
                    // class's dealClassEnd name.
                    if (specialClass != null && specialClass.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())) != -1) {
                        try {
                            JSONObject mjson = new JSONObject(content);
                            String JSMethodName = mjson.optString("JSMethodName");
                            String JSMethodContent = mjson.optString("JSMethodContent");
                            if (JSMethodName != null && JSMethodName.length() > 0 && JSMethodContent != null && JSMethodContent.length() > 0) {
                                WV_AndroidCallJS.androidCallJSCustom1(WV23_.this, "Up_Load_BD", mWebView, JSMethodName, JSMethodContent);
                            } else {
                                Toast.makeText(context, "解析数据为空！", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (flag != null && flag.equals(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + "onResumBackName_BD")) {
                    DebugFlags.logD(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + "类接收JS发过来,onResumBackName");
                    String onResumBackName = intent.getExtras().getString("onResumBackName");
                    WV23_.this.onResumBackName = onResumBackName;
                } else if (flag != null && flag.equals("SEARCH_VIEW_SHOW")) {
                    String content = intent.getExtras().getString("content");
                    String jsCallback = intent.getExtras().getString("jsCallback");
                    String thizz = intent.getExtras().getString("thizz");

                    String name = WV23_.this.getClass().getName();
                    // thizz must equal the full class name exactly; a shortened name does not
                    // match.
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(name)) {
                        appSearchView(content, jsCallback);
                    } else {
                        DebugFlags.logE("SEARCH_VIEW_SHOW IS ERROR!");
                    }

                } else if (flag != null && flag.equals("open_location_BD")) {
                    // The callback is stored before the thizz check, so even a non-matching
                    // broadcast replaces it. Permission handling and every later location result
                    // read this field.
                    WV23_.this.locationJSMethod = intent.getExtras().getString("jsCallback");
                    String thizz = intent.getExtras().getString("thizz");
                    String typeName = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(typeName)) {
                        requestDangerousPermissions(CommonData.LOCATION_PERMISSIONS, LocationFactory.LOCATION_CODE);
                    } else {
                        DebugFlags.logE("OPEN_LOCATION_BD IS ERROR!");
                    }

                } else if (flag != null && flag.equals("TOOLBAR_VIEW_SHOW")) {
                    String content = intent.getExtras().getString("content");
                    String type = intent.getExtras().getString("type");
                    String thizz = intent.getExtras().getString("thizz");

                    String typeName = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(typeName)) {
                        contToolBar.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                        // The container is shown first; if the content parses to null,
                        // setToolBar1/setToolBar2 hide it again.
                        addToolBar(content, type);
                    } else {
                        DebugFlags.logE("TOOLBAR_VIEW_SHOW IS ERROR!");
                    }
                } else if (flag != null && flag.equals("sliding_show")) {
                    String sliding = intent.getExtras().getString("sliding");
                    String thizz = intent.getExtras().getString("thizz");

                    String typeName = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(typeName)) {
                        // Boolean.valueOf makes "TRUE" or "true" enable sliding, and any other
                        // text, or a missing value, disable it.
                        Boolean isCanSliding = Boolean.valueOf(sliding);
                        DebugFlags.logE("SLIDING_SHOW: " + isCanSliding);
                        setEnableSliding(isCanSliding);
                    } else {
                        DebugFlags.logE("SLIDING_SHOW IS ERROR!");
                    }
                } else if (flag != null && flag.equals("DOWNLOAD_OFFLINE_RESOURCE")) {
                    String updateUrl = intent.getExtras().getString("updateUrl");
                    String callBackJS = intent.getExtras().getString("callBackJS");
                    String progress = intent.getExtras().getString("progress");
                    String thizz = intent.getExtras().getString("thizz");

                    String typeName = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(typeName)) {
                        // The WebView is passed along so CheckHtmlUpdate can report back to
                        // callBackJS on the page.
                        CheckHtmlUpdate.CheckAssetsIsCopyToSDCard(context, updateUrl, callBackJS, progress, mWebView);
                    } else {
                        DebugFlags.logE("DOWNLOAD_OFFLINE_RESOURCE IS ERROR!");
                    }
                }
            }
        }
    };
    /**
     * Created with no Looper argument while the activity is constructed, so messages run on the
     * main thread, where touching mWebView and the views is allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 counts as a timeout only if the page has not reached 100% progress; a
            // finished page is left alone.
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


    /**
     * 加载错误的网络
     */
    private void loadError() {
        // Shows the error panel with a toast and hides the loading overlay; refresh_bt is the way
        // back.
        DebugFlags.logE("执行loadError()！");
        error_rl.setVisibility(View.VISIBLE);
        Toast.makeText(WV23_.this, "加载失败！", Toast.LENGTH_SHORT).show();
        ProgressBar_rl.setVisibility(View.GONE);
    }


    /**
     * @param content    SearchBean的json
     * @param jsCallback
     */
    private void appSearchView(String content, final String jsCallback) {

        // Both the JSON and the callback name are required; otherwise nothing is shown. The JSON
        // is parsed into SearchBean with Gson, and any previous SearchView is removed first so
        // repeated broadcasts replace rather than stack.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(jsCallback)) {
            return;
        }
        Gson gson = new Gson();
        SearchBean searchBean = gson.fromJson(content, SearchBean.class);
        DebugFlags.logE("appSearchView:  " + content + "--------callback: " + jsCallback);
        DebugFlags.logD("xian cheng 是: " + Thread.currentThread().getName());

        if (searchView != null) {
            relativeLayout.removeView(searchView);
        }
        searchView = new SearchView(context);
        // Position strings are parsed as floats and default to 0; for example x "0", y "100"
        // places the view 100 px from the top of its parent.
        searchView.setX(null != searchBean.getX() ? Float.valueOf(searchBean.getX()) : 0);
        searchView.setY(null != searchBean.getY() ? Float.valueOf(searchBean.getY()) : 0);
        searchView.setQueryHint(TextUtils.isEmpty(searchBean.getPlaceholder()) ? "" : searchBean.getPlaceholder());
        searchView.setIconifiedByDefault(false);
        // Only an autofocus value of "true" (any case) expands the field and requests focus.
        if (!TextUtils.isEmpty(searchBean.getAutofocus()) && Boolean.valueOf(searchBean.getAutofocus())) {
            searchView.setFocusable(true);
            searchView.requestFocusFromTouch();
            searchView.setIconified(false);
        }
        searchView.setPadding(-10, 0, 0, 0);

        //设置SearchView 大小  宽，高
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
        // Width and height strings are integer pixels, with defaults of MATCH_PARENT and 40. For
        // example, width "600" with no height gives a 600 x 40 px view.
        layoutParams.width = null != searchBean.getWidth() ? Integer.valueOf(searchBean.getWidth()) : LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = null != searchBean.getHeight() ? Integer.valueOf(searchBean.getHeight()) : 40;
        searchView.setLayoutParams(layoutParams);

        //设置 searchView的背景色
        if (!TextUtils.isEmpty(searchBean.getBackgroundColor())) {
            // Only values containing '#' go to Color.parseColor, so "#FF0000" gives red and "red"
            // falls back to white. With no value the default background stays.
            if (searchBean.getBackgroundColor().indexOf("#") != -1) {
                int mcolor = !TextUtils.isEmpty(searchBean.getBackgroundColor()) ? Color.parseColor(searchBean.getBackgroundColor()) : Color.WHITE;
                searchView.setBackgroundColor(mcolor);
            } else {
                //这里只要给的是非#RGB的值，都默认设为白色
                searchView.setBackgroundColor(Color.WHITE);
            }
        }
        //最后  改变searchView字体大小，颜色
        int editQueryId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView editQuery = (TextView) searchView.findViewById(editQueryId);
        editQuery.setTextColor(TextUtils.isEmpty(searchBean.getColor()) ? Color.GRAY : Color.parseColor(searchBean.getColor()));
        editQuery.setHintTextColor(Color.parseColor("#CCCCCC"));
        editQuery.setTextSize(TextUtils.isEmpty(searchBean.getFontSize()) ? 16 : Float.valueOf(searchBean.getFontSize()));
        //设置输入框左内边距
        editQuery.setPadding(5, 0, 0, 0);
        //把searchView 添加到父布局的第3个位置
        relativeLayout.addView(searchView, 3);
        //去掉searchView 下划线
        takeOutUnderLine(searchView);

        // Wiring happens after the view is inserted at child index 3, which needs relativeLayout
        // to already hold at least three children.
        settingEvent(searchView, jsCallback);


    }

    /**
     * @param searchView
     * @param jsCallback search回调到JS
     */
    private void settingEvent(final SearchView searchView, final String jsCallback) {
        // Without a callback name no listener is attached, so typing reaches nothing.
        if (null == searchView || TextUtils.isEmpty(jsCallback)) {
            Toast.makeText(context, "回调的js方法不存在...", Toast.LENGTH_SHORT).show();
            return;
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            //搜索框内容提交时的监听
            @Override
            public boolean onQueryTextSubmit(String query) {
                DebugFlags.logD("onQueryTextSubmit,query：" + query);
                // An empty submit shows a hint, but the callback below still fires with the empty
                // query.
                if (TextUtils.isEmpty(query)) {
                    Toast.makeText(context, "请输入要搜索的内容...", Toast.LENGTH_SHORT).show();
                }
                searchView.setFocusable(false);
                //清空焦点，收回输入法
                searchView.clearFocus();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, jsCallback, query);
                // Returning true marks the submit as handled, so SearchView takes no default
                // search action.
                return true;
            }

            //搜索内容改变时的监听
            @Override
            public boolean onQueryTextChange(String newText) {

                // Only a cleared field is reported, with empty content. Other text changes are
                // just logged, and returning false leaves default handling in place.
                if (TextUtils.isEmpty(newText)) {
                    //内容被清空时以空内容回调JS
                    WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, jsCallback, "");
                }
                DebugFlags.logD("onQueryTextChange,newText：" + newText);
                return false;
            }
        });

    }

    /**
     * 去除searchView的下划线
     *
     * @param searchView
     */
    private void takeOutUnderLine(SearchView searchView) {
        // Reaches SearchView's private mSearchPlate field by reflection and makes its background
        // transparent. If the field does not exist on this platform version, the exception is
        // caught and the underline stays.
        if (null == searchView) {
            return;
        }
        try {
            Field mSearchPlate = searchView.getClass().getDeclaredField("mSearchPlate");
            mSearchPlate.setAccessible(true);
            View mSearchPlateView = (View) mSearchPlate.get(searchView);
            // 设置背景
            mSearchPlateView.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 定位功能
     */
    private LocationFactory locationFactory;
    /**
     * JS function that receives location results, "ERROR" on permission denial, and every location
     * update.
     */
    private String locationJSMethod;


    /**
     * Gets the shared LocationFactory and initialises it with this context before starting, so the
     * factory is stored in locationFactory for the return from settings.
     */
    private void openLocation(Context context, String jsCallback) {
        locationFactory = LocationFactory.getInstance();
        locationFactory.initSetting(context);
        startLocation(locationFactory);
    }

    /**
     * 自定义定位回调
     *
     * @param location
     */
    public void callBackJS(Location location, String jsCallback) {
        // Success is "1" unless location is null or both coordinates are exactly 0. For example,
        // longitude 116.4 and latitude 39.9 give "1"; (0, 0) gives "0" with the zeros included;
        // null gives "0" with no coordinates set. The bean is sent to the page as Gson JSON.
        LocationBean locationBean = new LocationBean();
        if (null != location) {
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            if ((longitude != 0) || (latitude != 0)) {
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
        WV_AndroidCallJS.androidCallJSCustom1(context, "open_location_BD", mWebView, jsCallback, locationJson);

    }

    private void startLocation(final LocationFactory locationFactory) {
        // With GPS off, a dialog offers location settings. Returning from there reaches
        // onActivityResult with LOCATION_CODE, while cancelling sends the page no callback at all.
        if (locationFactory.isOpenGPS()) {
            //当前gps可用
            excuteLocation(locationFactory);
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialog);
            alertDialogBuilder.setIcon(getDrawable(R.mipmap.ic_launcher_round));
            alertDialogBuilder.setTitle("GPS定位服务");
            alertDialogBuilder.setMessage("GPS未打开，你是否打开?");
            alertDialogBuilder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, LocationFactory.LOCATION_CODE);
                        }
                    });
            alertDialogBuilder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialogBuilder.show();
        }

    }

    /**
     * Both the one-off result and every later change go to callBackJS, which reads
     * locationJSMethod at the time each result arrives, so the page may be called many times.
     */
    private void excuteLocation(LocationFactory locationFactory) {
        locationFactory.startLocation(new LocationFactory.OnLocationResultListener() {
            @Override
            public void onLocationResult(Location location) {
                WV23_.this.callBackJS(location, locationJSMethod);
            }

            @Override
            public void OnLocationChange(Location location) {
                WV23_.this.callBackJS(location, locationJSMethod);
            }
        });
    }


    /**
     * 保存菜单，供添加ToolBar按钮使用
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is stored for setToolBar1/setToolBar2, which add their items to it.
        this.menu = menu;
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For either bean, the home button calls the bean's callJsMethod and consumes the click. For
     * list beans, every entry whose itemId matches is called with that id as text (id 3 gives "3")
     * and the click continues to super. Only buttonBean1 consumes and returns.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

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
                    if (buttonListBean != null && item.getItemId() == buttonListBean.getItemId()) {
                        String callJsMethod = buttonListBean.getCallJsMethod();
                        WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, buttonListBean.getItemId() + "");
                    }
                }
            }

        }


        if (toolBarTwoBean != null) {
            if (item.getItemId() == android.R.id.home) {
                String callJsMethod = toolBarTwoBean.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, "点击系统返回按键...");
                return true;
            }
            ToolBarTwoBean.ButtonBean1Bean buttonBean1 = toolBarTwoBean.getButtonBean1();
            if (buttonBean1 != null && item.getItemId() == buttonBean1.getItemId()) {
                String callJsMethod = buttonBean1.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, buttonBean1.getItemId() + "");
                return true;
            } else {
                ToolBarTwoBean.ButtonBean2Bean buttonBean2 = toolBarTwoBean.getButtonBean2();
                if (buttonBean2 != null) {
                    List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanList = buttonBean2.getButtonBeanList();
                    if (buttonBeanList != null && buttonBeanList.size() > 0) {
                        for (int i = 0; i < buttonBeanList.size(); i++) {
                            ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean buttonBeanListBean = buttonBeanList.get(i);
                            if (buttonBeanListBean != null && item.getItemId() == buttonBeanListBean.getItemId()) {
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


    /**
     * An empty type or "0" selects the ToolBarTwoBean layout; any other value, for example "1",
     * selects ToolBarBean. The other bean is cleared so click dispatch sees only one.
     */
    private void addToolBar(String content, String type) {
        Gson gson = new Gson();
        //type为空或"0"时使用ToolBarTwoBean布局，否则使用ToolBarBean布局
        if (TextUtils.isEmpty(type) || "0".equals(type)) {
            toolBarBean = null;
            toolBarTwoBean = gson.fromJson(content, ToolBarTwoBean.class);
            setToolBar2(toolBarTwoBean);
        } else {
            toolBarTwoBean = null;
            toolBarBean = gson.fromJson(content, ToolBarBean.class);
            setToolBar1(toolBarBean);
        }

    }

    /**
     * Clears the earlier Menu.NONE items (group 0) and adds one item per button with order i. The
     * first two show if there is room and the rest go to overflow; for example, four buttons give
     * two in the bar and two in overflow. With no buttons, 80 px of right padding is added to the
     * title.
     */
    private void setToolBar1(ToolBarBean toolBarBean) {
        if (toolBarBean == null) {
            contToolBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }
        menu.removeGroup(0);
        List<ToolBarBean.ButtonListBean> buttonList = toolBarBean.getButtonList();

        if (buttonList == null || buttonList.size() <= 0) {
            customTitle.setPadding(0, 0, 80, 0);
        } else {
            customTitle.setPadding(0, 0, 0, 0);
            //这边的order是和菜单的显示顺序有关的,不是itemId,所以设置成i来控制顺序
            for (int i = 0; i < buttonList.size(); i++) {
                buttonBean = buttonList.get(i);
                MenuItem item = menu.add(Menu.NONE, buttonBean.getItemId(), i, buttonBean.getTitle());
                if (!TextUtils.isEmpty(buttonBean.getIcon())) {
                    item.setIcon(getResources().getIdentifier(buttonBean.getIcon(), "mipmap", context.getPackageName()));
                }
                //只有前两个会放在外面
                //SHOW_AS_ACTION_ALWAYS   一直都会显示到界面上
                //SHOW_AS_ACTION_IF_ROOM  根据屏幕大小来判断是否会显示,放不下才放入到更多里面去
                //SHOW_AS_ACTION_NEVER  设置了它之后我们只能在更多选项里面看到
                if (i > 1) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                } else {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }
            }
        }

        // Colours go through Color.parseColor, e.g. "#FFFFFF". The background colour is applied to
        // both the toolbar and the status bar.
        customTitle.setText(TextUtils.isEmpty(toolBarBean.getTitle()) ? "" : toolBarBean.getTitle());
        customTitle.setTextColor(TextUtils.isEmpty(toolBarBean.getTextColor()) ? Color.WHITE : Color.parseColor(toolBarBean.getTextColor()));

        if (!TextUtils.isEmpty(toolBarBean.getBackgroundColor())) {
            setToolBarBGColor(Color.parseColor(toolBarBean.getBackgroundColor()));
            setStatusBarColor(Color.parseColor(toolBarBean.getBackgroundColor()));
        }

        if (!TextUtils.isEmpty(toolBarBean.getBackIcon())) {
            // Icons are looked up by mipmap name; an id of 0 means the resource was not found, and
            // the back icon is then left unchanged.
            int backIconId = getResources().getIdentifier(toolBarBean.getBackIcon(), "mipmap", context.getPackageName());
            if (backIconId > 0) {
                setActionBarIcon(backIconId);
            }
        }


    }

    /**
     * Rebuilds the menu as group 0: buttonBean1 at order 0, shown if there is room. buttonBean2
     * with a list gets its own overflow icon and list items at orders i+1 that only appear in
     * overflow; without a list it becomes one always-visible item at order 2.
     */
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
            MenuItem item = menu.add(Menu.NONE, buttonBean1.getItemId(), 0, buttonBean1.getTitle());
            if (!TextUtils.isEmpty(buttonBean1.getIcon())) {
                item.setIcon(getResources().getIdentifier(buttonBean1.getIcon(), "mipmap", context.getPackageName()));
            }
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        } else {
            customTitle.setPadding(0, 0, 80, 0);
        }

        ToolBarTwoBean.ButtonBean2Bean buttonBean2 = toolBarTwoBean.getButtonBean2();

        if (buttonBean2 != null) {
            // The title padding is decided by buttonBean2 because it runs last: with buttonBean1
            // present and buttonBean2 null, the final right padding is 80.
            customTitle.setPadding(0, 0, 0, 0);
            List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanList = buttonBean2.getButtonBeanList();
            if (buttonBeanList != null && buttonBeanList.size() > 0) {
                if (!TextUtils.isEmpty(buttonBean2.getIcon()) && getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()) > 0) {
                    setToolBarOverFlowIcon(
                            ContextCompat.getDrawable(this, getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()))
                    );
                }
                for (int i = 0; i < buttonBeanList.size(); i++) {
                    ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean buttonBeanListBean = buttonBeanList.get(i);
                    MenuItem listItem = menu.add(Menu.NONE, buttonBeanListBean.getItemId(), i + 1, buttonBeanListBean.getTitle());
                    if (!TextUtils.isEmpty(buttonBeanListBean.getIcon())) {
                        listItem.setIcon(getResources().getIdentifier(buttonBeanListBean.getIcon(), "mipmap", context.getPackageName()));
                    }
                    listItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }
            } else {
                //没有按钮列表时，显示成普通按钮形式
                MenuItem item = menu.add(Menu.NONE, buttonBean2.getItemId(), 2, buttonBean2.getTitle());
                if (!TextUtils.isEmpty(buttonBean2.getIcon())) {
                    item.setIcon(getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()));
                }
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

        } else {
            customTitle.setPadding(0, 0, 80, 0);
        }
        // Title, colours and back icon follow the same rules as setToolBar1.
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
