/*
 * Hosts a WebView page whose address comes from the launching Intent's "URL" extra, and lets that
 * page drive native features through local broadcasts. onCreate binds the views, registers
 * mReceiver, reads the extras, and then either loads the page or finishes when the address is
 * empty. mReceiver dispatches on the "Flag" extra to load another address, go back or close, call
 * a named JS function, build a SearchView or toolbar from JSON, toggle sliding, fetch offline
 * resources or start location; most branches act only when the "thizz" extra names this class.
 * Results go back to the page through WV_AndroidCallJS.androidCallJSCustom1, and file-chooser
 * results return through the ValueCallback fields in onActivityResult. Toolbar JSON is kept in
 * toolBarBean or toolBarTwoBean, and onOptionsItemSelected maps menu item ids back to the JS
 * method names stored there.
 */
package com.velriria.inanming.activity;

import android.annotation.TargetApi;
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
import android.view.ViewGroup;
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
 * 文件功能：打开网页，也可以传递要打开的网址
 */

public class WV18_ extends SlindingActivity {

    /**
     * Static handle to the latest created instance; onDestroy clears it only while it still points
     * at that instance, so destroying an older page cannot wipe a newer one.
     */
    public static WV18_ sInstance;
    PushAgent mPushAgent;
    WebView mWebView;
    TextView set_ip_port;

    RelativeLayout ProgressBar_rl;
    RelativeLayout error_rl;

    ImageView new_work_details_headerback;

    Button refresh_bt, cha_bt;

    Timer timer;
    TimerTask tt;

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
     * Single-Uri chooser callback answered under request code 1; it is set to null after one
     * answer, so it is never answered twice.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Multi-Uri chooser callback answered under request code 2 in onActivityResultAboveL and
     * cleared afterwards; it is public, so code outside this class can set it.
     */
    public ValueCallback<Uri[]> UploadMsg2;

    /**
     * Set by a broadcast whose Flag is this class's processed name plus "onResumBackName_BD"; a
     * null or empty value turns off the call in onResume.
     */
    private String onResumBackName = "";//回到本界面时要调用的JS方法名

    /**
     * Parsed with Boolean.valueOf, so only the extra "true" (any case) enables caching; a missing
     * extra gives false.
     */
    private boolean isCache;

    private SearchView searchView;
    private RelativeLayout relativeLayout;
    private ToolBarBean toolBarBean;
    private ToolBarTwoBean toolBarTwoBean;
    private ToolBarBean.ButtonListBean buttonBean;
    private View contToolBar,divider;
    private TextView customTitle;
    private Menu menu;
    private SPUtils spUtils;//用于保存、获取数据

    /**
     * Captured when the object is built and used as the Context for toasts, dialogs and JS calls;
     * inside mReceiver the onReceive parameter of the same name hides this field.
     */
    private Context context=WV18_.this;
    private LocationFactory locationFactory;
    /**
     * JS callback name stored from the open_location_BD broadcast; it is kept in a field because
     * the permission result and the location fixes arrive later, in other callbacks.
     */
    private String locationJSMethod;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view2);

        mPushAgent = PushAgent.getInstance(this);
        //开启应用统计功能
        mPushAgent.onAppStart();

        Utils.initSystemBar(WV18_.this, R.color.sky_blue1);

        sInstance = this;

        // Views must be bound before the receiver is registered and before Setting runs, because
        // both use ProgressBar_rl, error_rl and mWebView.
        InitViews();
        // Registered before the page loads, so broadcasts sent while it loads are handled;
        // onDestroy unregisters it.
        registerReceiver(mReceiver, mIntentFilter());
        para();
        // Fills url, JSname and isCache; it runs before the check below, which relies on url.
        getReceivedData();

        // A missing extra leaves url null, which this test treats the same as an empty string.
        if (url != null && url.length() != 0) {
            //开始加载内部页面
            WV_WebViewSettings.synCookies(this, url);
            Setting();
        } else {
            DebugFlags.logE(getClass().getName() + "中url为空，不再加载webview，关闭类");
            this.finish();
        }

        // 修改状态栏颜色
        setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        //在toolbar位置显示返回键
        setSupportActionBar();
        setSupportArrowActionBar(true);


        // Retry hides the error layout and reloads the field url, the address from the Intent,
        // even if a broadcast has since loaded another page.
        refresh_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                error_rl.setVisibility(View.GONE);
                WV_WebViewSettings.webViewloadUrl(WV18_.this, mWebView, url);
            }
        });
        cha_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Records this activity under JSname with StackManager; onDestroy removes it again.
        StackManager.updateActivityStack(this, JSname, mWebView);

        // The stored JS function runs only while MyApplication.mFinalCount is exactly 1 and a name
        // has been stored; it is called with an empty argument.
        if ((MyApplication.mFinalCount == 1) && (onResumBackName != null) && (onResumBackName.length() > 0) && (mWebView != null)) {
            //JS方法，手机返回运行
            WV_AndroidCallJS.androidCallJSCustom1(this, "Up_Load_BD", mWebView, onResumBackName, "");
        }
    }

    @Override
    public boolean handlePermissionResult(int requestCode, boolean isSuccess) {
        // Only the location request code is handled here; other codes go straight to the
        // superclass.
        if (requestCode == LocationFactory.LOCATION_CODE) {
            if (isSuccess){
                // On a grant, location starts and true is returned, so the superclass never sees
                // the result.
                openLocation(context,locationJSMethod);
                return true;
            }else {
                Toast.makeText(WV18_.this,"定位权限被拒绝！",Toast.LENGTH_LONG).show();
                // On denial the page callback receives the string "ERROR", and control then falls
                // through to the superclass.
                WV_AndroidCallJS.androidCallJSCustom1(this, "open_location_BD", mWebView, locationJSMethod, "ERROR");
            }
        }
        return super.handlePermissionResult(requestCode, isSuccess);
    }

    private void para() {
        // Opens the "now_user_sp" store through SPUtils.
        spUtils = new SPUtils(this, "now_user_sp");

    }

    private void getReceivedData() {
        Intent i = getIntent();
        // getStringExtra returns null for a missing key instead of throwing; onCreate then
        // finishes on the null url.
        try {
            url = i.getStringExtra("URL");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(WV18_.this, "链接有问题", Toast.LENGTH_LONG).show();
            this.finish();
        }

        try {
            JSname = i.getStringExtra("JSname");
            // isCache is read as a string extra and converted, not read as a boolean extra.
            isCache = Boolean.valueOf(i.getStringExtra("isCache"));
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
        set_ip_port = ((TextView) findViewById(R.id.web_view2_set_ip_port));
        // Hands the set_ip_port text view to SetOpenIPPortListener, which attaches its own
        // listener.
        SetOpenIPPortListener.setOpenIPPortListenerControl(WV18_.this, set_ip_port);
        // Container that appSearchView adds its SearchView into.
        relativeLayout=(RelativeLayout)findViewById(R.id.content);
        divider=bindViewId(R.id.divider);
        contToolBar=bindViewId(R.id.contToolBar);
        customTitle=(TextView) bindViewId(R.id.customTitle);
    }

    /**
     * Must run after getReceivedData, because it reads isCache and url; the steps run in this
     * order so the clients are installed before the first load.
     */
    private void Setting() {

        //1、webview的初始设置
        WV_WebViewSettings.webViewSettings(this, mWebView, ProgressBar_rl, error_rl, "", isCache);
        //2、进度条，需要与webview的属性共用
        mWebView.setWebChromeClient(new WV_MyWebChromeClient(this, mWebView, ProgressBar_rl, error_rl, ""));

        //3、挂载地址
        WV_WebViewSettings.webViewloadUrl(this, mWebView, url);
    }

    /**
     * Logs the download details and hands the address to whichever app handles ACTION_VIEW for it;
     * startActivity throws ActivityNotFoundException when no app does.
     */
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        DebugFlags.logE("url=" + url);
        DebugFlags.logE("userAgent=" + userAgent);
        DebugFlags.logE("contentDisposition=" + contentDisposition);
        DebugFlags.logE("mimetype=" + mimetype);
        DebugFlags.logE("contentLength=" + contentLength);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * 执行返回操作
     *
     * @param type 为"1"时关闭本界面，否则网页后退
     */
    private void backJudge(String type) {
        // Only the exact string "1" closes the page; null or any other value sends the WebView
        // back instead.
        if ((type != null) && (type.equals("1"))) {  //如果传过来的状态为1，就关闭自己

            // The finish is posted 500 ms later on a Handler bound to the calling thread's looper,
            // not run at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    WV18_.this.finish();
                }
            }, 500);

        } else {   //否则让网页返回上一个界面
            WV_WebViewSettings.WebViewGoBack(this, mWebView);
        }
    }


    //按手机上的“返回键”，返回上一页
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key always goes to web history through backJudge("0"), never straight to
        // finish, and returns false; whether the page closes is up to WebViewGoBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backJudge("0");
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {

        // The static is cleared only if it still points at this instance.
        if (sInstance == this) {
            sInstance = null;
        }
        StackManager.deleteActivityStack(this);
        WV_WebViewSettings.destroyWebView(this, mWebView);

        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // call is wrapped to let destruction carry on.
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // super.onDestroy runs last, after the WebView and the receiver are released.
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Request code 1 is the single-file chooser; a cancel or a null Intent still answers the
        // callback, with null.
        if (1 == requestCode) {

            if (null == mUploadMessage)
                return;

            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();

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
        } else if (LocationFactory.LOCATION_CODE == requestCode) {
            if (locationFactory.isOpenGPS()) {
                excuteLocation(locationFactory);
            }
        }

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Ignores calls for other codes or when no callback is waiting.
        if (requestCode != 2 || UploadMsg2 == null)
            return;

        Uri[] results = null;

        // A non-OK result leaves results null, and the callback is answered with null.
        if (resultCode == RESULT_OK) {

            if (intent != null) {
                String dataString = intent.getDataString();

                android.content.ClipData clipData = intent.getClipData();
                // Several picked files arrive as ClipData items; for three picks the array holds
                // three Uris.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        android.content.ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A non-null data string replaces any ClipData array with a one-element array, so
                // the single-Uri form wins when both are present.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // The callback is always answered once and then cleared.
        UploadMsg2.onReceiveValue(results);
        UploadMsg2 = null;
    }

    private IntentFilter mIntentFilter() {
        IntentFilter myIntentFilter = new IntentFilter();
        // Both actions are registered, but the shown onReceive acts only on
        // "JavaScriptinterface_BD".
        myIntentFilter.addAction("CANCLE");
        myIntentFilter.addAction("JavaScriptinterface_BD");
        return myIntentFilter;
    }

    /**
     * Dispatches on the "Flag" extra; each Flag string picks exactly one branch, and unknown flags
     * are ignored.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("JavaScriptinterface_BD")) {

                String Flag = intent.getExtras().getString("Flag");

                //加载指定的url
                if ((Flag != null) && (Flag.equals("LA_URL_BD"))) {
                    // This local url hides the field, so the retry button still reloads the
                    // address from the Intent, not this one.
                    String url = intent.getExtras().getString("url");
                    DebugFlags.logE("登录界面广播接收url:" + url);
                    if ((url == null) || (mWebView == null)) {
                        Toast.makeText(WV18_.this, "加载失败", Toast.LENGTH_LONG).show();
                        ProgressBar_rl.setVisibility(View.GONE);

                    } else {
                        ProgressBar_rl.setVisibility(View.VISIBLE);
                        // Calls loadUrl directly rather than WV_WebViewSettings.webViewloadUrl,
                        // and shows the progress layout first.
                        mWebView.loadUrl(url);

                    }
                }
                //关闭本界面或让网页后退
                else if ((Flag != null) && (Flag.equals("Finish_BD"))) {
                    String content = intent.getExtras().getString("content");
                    String Force = intent.getExtras().getString("Force");

                    DebugFlags.logD("当前类去掉后面：" + WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + ",收到内容" + content);
                    // Matches when content contains this class's name as returned by dealClassEnd,
                    // so one broadcast can close or rewind several pages by listing their names;
                    // Force then picks close ("1") or back.
                    if ((content != null) && (content.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()))) != -1) {
                        backJudge(Force);
                    }
                }
                //JS调用一般的方法
                else if ((Flag != null) && (Flag.equals("setJSInfor_BD"))) {

                    String content = intent.getExtras().getString("content");

                    JSONObject jsonObject;
                    try {
                        // optString returns "" for a missing key, so the emptiness test below also
                        // catches absent keys; invalid JSON is caught and shown as a toast.
                        jsonObject = new JSONObject(content);
                        String JSMethodName = jsonObject.optString("JSMethodName");
                        String JSMethodContent = jsonObject.optString("JSMethodContent");

                        if ((JSMethodName == null) || (JSMethodName.length() <= 0) ||
                                (JSMethodContent == null) || (JSMethodContent.length() <= 0)) {
                            Toast.makeText(context, "解析数据为空！", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // No target check is made here, so every live receiver of this class that
                        // gets this flag runs the JS call.
                        WV_AndroidCallJS.androidCallJSCustom1(WV18_.this, "Up_Load_BD", mWebView, JSMethodName, JSMethodContent);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
                    }
                }
                //JS调用一般的方法，针对特别的标签
                else if ((Flag != null) && (Flag.equals("setJSInforSpecial_BD"))) {

                    String content = intent.getExtras().getString("content");
                    //需要出现此效果的
                    String specialClass = intent.getExtras().getString("specialClass");
                    // Same handling as setJSInfor_BD, but only when specialClass contains this
                    // class's processed name.
                    if ((specialClass != null) && (specialClass.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()))) != -1) {

                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(content);
                            String JSMethodName = jsonObject.optString("JSMethodName");
                            String JSMethodContent = jsonObject.optString("JSMethodContent");

                            if ((JSMethodName == null) || (JSMethodName.length() <= 0) ||
                                    (JSMethodContent == null) || (JSMethodContent.length() <= 0)) {
                                Toast.makeText(context, "解析数据为空！", Toast.LENGTH_LONG).show();
                                return;
                            }

                            WV_AndroidCallJS.androidCallJSCustom1(WV18_.this, "Up_Load_BD", mWebView, JSMethodName, JSMethodContent);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
                        }
                    }

                }
                //保存重新回到此界面时要运行的网页JS方法名
                else if ((Flag != null) && (Flag.equals(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + "onResumBackName_BD"))) {
                    DebugFlags.logD(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + "类接收JS发过来,onResumBackName");
                    String onResumBackName = intent.getExtras().getString("onResumBackName");
                    WV18_.this.onResumBackName = onResumBackName;

                    //显示导航栏的搜索按钮
                } else if ((Flag != null) && (Flag.equals("SEARCH_VIEW_SHOW"))) {
                    String content = intent.getExtras().getString("content");
                    String jsCallback = intent.getExtras().getString("jsCallback");
                    String thizz = intent.getExtras().getString("thizz");
                    String activityName = WV18_.this.getClass().getName();
                    // Here the match is exact equality with the full class name from getName, not
                    // a substring test on the processed name.
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(activityName)) {
                        appSearchView(content, jsCallback);
                    } else {
                        DebugFlags.logE("SEARCH_VIEW_SHOW IS ERROR!");
                        return;
                    }

                    //开启定位
                } else if ((Flag != null) && (Flag.equals("open_location_BD"))) {
                    // The callback name is stored before the thizz check, so a broadcast aimed at
                    // another class still overwrites it.
                    locationJSMethod = intent.getExtras().getString("jsCallback");
                    String thizz = intent.getExtras().getString("thizz");
                    String activityName = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(activityName)) {
                        // The location permission request is answered in handlePermissionResult,
                        // which starts location or reports "ERROR".
                        requestDangerousPermissions(CommonData.LOCATION_PERMISSIONS, LocationFactory.LOCATION_CODE);
                    } else {
                        DebugFlags.logE("OPEN_LOCATION_BD IS ERROR!");
                        return;
                    }

                    //动态显示toolBar
                } else if ((Flag != null) && (Flag.equals("TOOLBAR_VIEW_SHOW"))) {
                    String content = intent.getExtras().getString("content");
                    String type = intent.getExtras().getString("type");
                    String thizz = intent.getExtras().getString("thizz");
                    String activityName = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(activityName)) {
                        // The container is shown before parsing, and setToolBar1 or setToolBar2
                        // hide it again when the JSON parses to null.
                        contToolBar.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                        addToolBar(content,type);
                    } else {
                        DebugFlags.logE("TOOLBAR_VIEW_SHOW IS ERROR!");
                        return;
                    }
                    //侧滑开启或关闭
                } else if ((Flag != null) && (Flag.equals("sliding_show"))) {
                    String sliding = intent.getExtras().getString("sliding");
                    String thizz = intent.getExtras().getString("thizz");
                    String activityName = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(activityName)) {
                        DebugFlags.logE("SLIDING_SHOW: " + Boolean.valueOf(sliding));
                        // Boolean.valueOf turns only "true" (any case) into true; a missing or
                        // other value turns sliding off.
                        setEnableSliding(Boolean.valueOf(sliding));
                    } else {
                        DebugFlags.logE("SLIDING_SHOW IS ERROR!");
                        return;
                    }

                    //下载离线资源
                } else if ((Flag != null) && (Flag.equals("DOWNLOAD_OFFLINE_RESOURCE"))) {
                    String updateUrl = intent.getExtras().getString("updateUrl");
                    String callBackJS = intent.getExtras().getString("callBackJS");
                    String progress = intent.getExtras().getString("progress");
                    String thizz = intent.getExtras().getString("thizz");
                    String activityName = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(activityName)) {
                        // The update address, JS callback, progress setting and WebView are passed
                        // on to CheckHtmlUpdate.
                        CheckHtmlUpdate.CheckAssetsIsCopyToSDCard(context,updateUrl, callBackJS,progress,mWebView);
                    } else {
                        DebugFlags.logE("DOWNLOAD_OFFLINE_RESOURCE IS ERROR!");
                        return;
                    }

                }

            }

        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 treats a page still under 100 percent progress as a failed load: it stops
            // the timer and shows the error layout.
            switch (msg.what) {
                case 1:

                    if (mWebView.getProgress() < 100) {
                        timer.cancel();
                        timer.purge();
                        loadError();
                    }

                    break;
            }

            super.handleMessage(msg);
        }
    };

    private void loadError() {
        DebugFlags.logE("执行loadError()！");
        error_rl.setVisibility(View.VISIBLE);
        Toast.makeText(WV18_.this, "加载失败！", Toast.LENGTH_SHORT).show();
        ProgressBar_rl.setVisibility(View.GONE);
    }

    private void appSearchView(String content, final String jsCallback) {
        // Both the JSON and the callback name are required; when either is empty, nothing is
        // built.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(jsCallback)) {
            return;
        }
        SearchBean searchBean = new Gson().fromJson(content, SearchBean.class);
        DebugFlags.logE("appSearchView:  " + content + "--------callback: " + jsCallback);
        DebugFlags.logD("xian cheng 是: " + Thread.currentThread().getName());
        // Any earlier SearchView is removed first, so at most one is shown at a time.
        if (searchView != null) {
            relativeLayout.removeView(searchView);
        }
        searchView = new SearchView(context);
        // X and Y come as numeric strings and are parsed to floats, with 0 when absent; text that
        // is not a number throws NumberFormatException.
        searchView.setX(searchBean.getX() != null ? Float.valueOf(searchBean.getX()) : 0);
        searchView.setY(searchBean.getY() != null ? Float.valueOf(searchBean.getY()) : 0);
        searchView.setQueryHint(TextUtils.isEmpty(searchBean.getPlaceholder()) ? "" : searchBean.getPlaceholder());
        // Keeps the view expanded as a text field rather than collapsed to an icon.
        searchView.setIconifiedByDefault(false); // 展开状态
        // Only the autofocus value "true" requests focus and opens input.
        if (!TextUtils.isEmpty(searchBean.getAutofocus()) && Boolean.valueOf(searchBean.getAutofocus())) {
            searchView.setFocusable(true);
            searchView.requestFocusFromTouch();
            searchView.setIconified(false);// 调用输入
        }
        searchView.setPadding(-10, 0, 0, 0);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
        // Sizes are set in pixels; width defaults to MATCH_PARENT and height to 40 when absent.
        layoutParams.width = searchBean.getWidth() != null ? Integer.valueOf(searchBean.getWidth()) : ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = searchBean.getHeight() != null ? Integer.valueOf(searchBean.getHeight()) : 40;
        searchView.setLayoutParams(layoutParams);
        if (!TextUtils.isEmpty(searchBean.getBackgroundColor())) {
            // A colour is applied only when the string contains '#'; any other non-empty value
            // gives white, and an empty value keeps the default background.
            if (searchBean.getBackgroundColor().indexOf("#") != -1) {
                searchView.setBackgroundColor(!TextUtils.isEmpty(searchBean.getBackgroundColor()) ? Color.parseColor(searchBean.getBackgroundColor()) : Color.WHITE);
            } else {
                searchView.setBackgroundColor(Color.WHITE);
            }

        }
        // The inner query TextView is looked up by the framework id name
        // "android:id/search_src_text".
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(id);
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse, here and
        // in the toolbar setters.
        textView.setTextColor(TextUtils.isEmpty(searchBean.getColor()) ? Color.GRAY : Color.parseColor(searchBean.getColor()));
        textView.setHintTextColor(Color.parseColor("#CCCCCC")); // 设置提示文字颜色
        textView.setTextSize(TextUtils.isEmpty(searchBean.getFontSize()) ? 16 : Float.valueOf(searchBean.getFontSize()));
        textView.setPadding(5, 0, 0, 0);
        // Added at child index 3, so the container must already hold at least three children.
        relativeLayout.addView(searchView, 3);
        takeOutUnderLine(searchView);
        settingEvent(searchView,jsCallback);

    }
    private void settingEvent(final SearchView searchView, final String callback) {

        // Without a callback name no listener is installed, and a toast is shown instead.
        if (searchView==null || TextUtils.isEmpty(callback)){
            Toast.makeText(context,"回调的js方法不存在...",Toast.LENGTH_SHORT).show();
            return;
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                DebugFlags.logD("onQueryTextSubmit,query："+query);
                // An empty query only shows a toast; the JS callback below is still called with
                // it.
                if (TextUtils.isEmpty(query)){
                    Toast.makeText(context,"请输入要搜索的内容...",Toast.LENGTH_SHORT).show();
                }
                // Focus is dropped so the keyboard no longer targets the field after a submit.
                searchView.setFocusable(false);
                searchView.clearFocus();// 失去焦点
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callback, query);
                // Returning true marks the submit as handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only clearing the field reaches the page, which then receives an empty string;
                // other edits are only logged.
                if (TextUtils.isEmpty(newText)){
                    WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callback, "");
                }
                DebugFlags.logD("onQueryTextChange,newText："+newText);
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });
    }

    private void takeOutUnderLine(SearchView searchView) {
        if (searchView != null) {
            try {
                // Reads the private field "mSearchPlate" of the view's runtime class by
                // reflection; if that field is not found, the exception is caught and the
                // underline stays.
                Field field = searchView.getClass().getDeclaredField("mSearchPlate");
                field.setAccessible(true);
                View mView = (View) field.get(searchView);
                mView.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Results go to the page through the field locationJSMethod, set by the open_location_BD
     * broadcast.
     */
    private void openLocation(Context context,String jsCallback) {
        locationFactory = LocationFactory.getInstance();
        locationFactory.initSetting(context);
        startLocation(locationFactory);
    }

    public void callBackJS(Location location,String jsCallback) {
        LocationBean locationBean = new LocationBean();
        if (location != null) {
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            // A fix counts as success "1" when either coordinate is non-zero, so longitude 116.4
            // with latitude 0 succeeds; exactly (0, 0) still sends its coordinates but with
            // success "0".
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
        String locationJson = new Gson().toJson(locationBean);
        DebugFlags.logD("callBackJS   locationJson: " + locationJson);
        // The bean is serialised with Gson and sent to the page callback under the
        // "open_location_BD" tag.
        WV_AndroidCallJS.androidCallJSCustom1(context, "open_location_BD", mWebView, jsCallback, locationJson);
    }


    private void startLocation(LocationFactory locationFactory) {

        // When GPS is off, a dialog offers the settings screen; on return, onActivityResult checks
        // GPS again under LOCATION_CODE.
        if (locationFactory.isOpenGPS()) {  //确认打开GPS
            // 开始定位
            excuteLocation(locationFactory);

        } else {  // 去打开GPS

            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
            // getDrawable(int) on a Context requires API 21 or higher.
            builder.setIcon(getDrawable(R.mipmap.ic_launcher_round));
            builder.setTitle("GPS定位服务");
            builder.setMessage("GPS未打开，你是否打开?");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    Intent settingsIntent = new
                            Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(settingsIntent,LocationFactory.LOCATION_CODE);

                }
            });

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Cancel only closes the dialog, and the page receives no location callback.
                    dialogInterface.dismiss();
                }
            });
            builder.show();
        }
    }

    // 执行定位
    private void excuteLocation(LocationFactory locationFactory) {

        // Both the first result and every later change call the page, so its callback can run many
        // times.
        locationFactory.startLocation(new LocationFactory.OnLocationResultListener() {
            @Override
            public void onLocationResult(Location location) {

                callBackJS(location, locationJSMethod);

            }

            @Override
            public void OnLocationChange(Location location) {
                callBackJS(location, locationJSMethod);
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // setToolBar1 and setToolBar2 use this cached menu, so a toolbar broadcast must arrive
        // after the options menu has been prepared.
        this.menu = menu;
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //普通toolBar监听
        if (toolBarBean!=null) {
            // While a JSON toolbar is active, the home arrow calls the page's method instead of
            // finishing the activity.
            if (item.getItemId() == android.R.id.home) {
                String callJsMethod = toolBarBean.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, "点击系统返回按键...");
                return true;
            }

            List<ToolBarBean.ButtonListBean> buttonList = toolBarBean.getButtonList();
            if (buttonList != null && buttonList.size() > 0) {
                for (int i = 0; i < buttonList.size(); i++) {
                    ToolBarBean.ButtonListBean buttonListBean = buttonList.get(i);
                    // A matching item sends its id as text, so id 5 sends "5"; the loop does not
                    // return, and the method ends in the superclass call.
                    if (buttonListBean != null && item.getItemId() == buttonListBean.getItemId()) {
                        String callJsMethod = buttonListBean.getCallJsMethod();
                        WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, buttonListBean.getItemId() + "");
                    }

                }
            }


        }
        //两个按钮 自定义toolBar监听
        if (toolBarTwoBean!=null) {
            if (item.getItemId() == android.R.id.home) {
                String callJsMethod = toolBarTwoBean.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, "点击系统返回按键...");
                return true;
            }
            ToolBarTwoBean.ButtonBean1Bean buttonBean1 = toolBarTwoBean.getButtonBean1();

            // The first custom button returns true once handled, unlike the list items.
            if (buttonBean1!=null && item.getItemId() == buttonBean1.getItemId()) {
                String callJsMethod = buttonBean1.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, buttonBean1.getItemId() + "");
                return true;
            }
            ToolBarTwoBean.ButtonBean2Bean buttonBean2 = toolBarTwoBean.getButtonBean2();
            if(buttonBean2!=null) {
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

        return super.onOptionsItemSelected(item);
    }

    private void addToolBar(String content,String type) {

        Gson gson = new Gson();

        //type为空或"0"时使用两个按钮的toolBar
        if (type == null || TextUtils.isEmpty(type) || "0".equals(type)) {
            toolBarBean = null;
            // Gson returns null for null or empty JSON, and setToolBar2 then hides the toolbar.
            toolBarTwoBean = gson.fromJson(content,ToolBarTwoBean.class);
            setToolBar2(toolBarTwoBean);
        }else {
            toolBarTwoBean = null;
            toolBarBean = gson.fromJson(content, ToolBarBean.class);
            setToolBar1(toolBarBean);
        }

    }

    private void setToolBar1(ToolBarBean toolBarBeen) {
        if (toolBarBeen == null) {
            contToolBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }
        // Every JSON item goes into group 0, so removing that group clears the previous toolbar
        // before rebuilding.
        menu.removeGroup(0);
        List<ToolBarBean.ButtonListBean> buttonList = toolBarBeen.getButtonList();
        if (buttonList != null && buttonList.size() > 0) {
            customTitle.setPadding(0, 0, 0, 0);
            for (int i = 0; i < buttonList.size(); i++) {
                buttonBean = buttonList.get(i);
                MenuItem item = menu.add(0, buttonBean.getItemId(), i, buttonBean.getTitle());
                if (!TextUtils.isEmpty(buttonBean.getIcon())) {
                    // Icons are looked up by name among this package's mipmap resources.
                    item.setIcon(getResources().getIdentifier(buttonBean.getIcon(), "mipmap", context.getPackageName()));
                }
                // The first two items (i = 0 and 1) show if there is room, and the rest go to
                // overflow; four buttons give two visible and two in overflow.
                if (i>1) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }else {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }
            }
        }else {
            // With no buttons, the title gets 80 pixels of right padding.
            customTitle.setPadding(0, 0, 80, 0);
        }
        customTitle.setText(TextUtils.isEmpty(toolBarBeen.getTitle()) ? "" : toolBarBeen.getTitle());
        customTitle.setTextColor(TextUtils.isEmpty(toolBarBeen.getTextColor()) ? Color.WHITE : Color.parseColor(toolBarBeen.getTextColor()));
        if (!TextUtils.isEmpty(toolBarBeen.getBackgroundColor())) {
            setToolBarBGColor(Color.parseColor(toolBarBeen.getBackgroundColor()));
            // The background colour is applied to both the toolbar and the status bar.
            setStatusBarColor(Color.parseColor(toolBarBeen.getBackgroundColor()));
        }
        if (!TextUtils.isEmpty(toolBarBeen.getBackIcon())) {
            int icon = getResources().getIdentifier(toolBarBeen.getBackIcon(), "mipmap", context.getPackageName());
            // getIdentifier returns 0 for an unknown name, so the back icon changes only when the
            // resource exists.
            if (icon > 0){
                setActionBarIcon(icon);
            }
        }
    }

    private void setToolBar2(ToolBarTwoBean toolBarBeen) {
        if (toolBarBeen == null) {
            contToolBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }
        // The previous group-0 items are cleared before the two buttons are added.
        menu.removeGroup(0);
        ToolBarTwoBean.ButtonBean1Bean buttonBean1 = toolBarBeen.getButtonBean1();
        if (buttonBean1!=null) {
            customTitle.setPadding(0, 0, 0, 0);
            MenuItem item1 = menu.add(0, buttonBean1.getItemId(), 0, buttonBean1.getTitle());
            if (!TextUtils.isEmpty(buttonBean1.getIcon())) {
                item1.setIcon(getResources().getIdentifier(buttonBean1.getIcon(), "mipmap", context.getPackageName()));
            }
            item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }else {
            customTitle.setPadding(0, 0, 80, 0);
        }
        ToolBarTwoBean.ButtonBean2Bean buttonBean2 = toolBarBeen.getButtonBean2();
        if (buttonBean2!=null) {
            // The final padding depends on buttonBean2 alone: with button 1 present but button 2
            // absent, the title ends with 80 pixels of right padding.
            customTitle.setPadding(0, 0, 0, 0);
            List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanList = buttonBean2.getButtonBeanList();
            if (buttonBeanList != null && buttonBeanList.size() > 0) {
                // When button 2 has a list, its icon replaces the overflow icon, provided the
                // mipmap exists.
                if (!TextUtils.isEmpty(buttonBean2.getIcon()) && getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()) > 0) {
                    setToolBarOverFlowIcon(ContextCompat.getDrawable(this, getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName())));
                }

                for (int i = 0; i < buttonBeanList.size(); i++) {
                    ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean buttonListBean = buttonBeanList.get(i);
                    // List entries take orders from 1 upward and always sit in overflow, after
                    // button 1 at order 0.
                    MenuItem item2 = menu.add(0, buttonListBean.getItemId(), i + 1, buttonListBean.getTitle());
                    if (!TextUtils.isEmpty(buttonListBean.getIcon())) {
                        item2.setIcon(getResources().getIdentifier(buttonListBean.getIcon(), "mipmap", context.getPackageName()));
                    }
                    item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }
            }else {
                // Without a list, button 2 becomes a single item at order 2 that is always shown.
                MenuItem item2 = menu.add(0, buttonBean2.getItemId(), 2, buttonBean2.getTitle());
                if (!TextUtils.isEmpty(buttonBean2.getIcon())) {
                    item2.setIcon(getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()));
                }
                item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

        }else {
            customTitle.setPadding(0, 0, 80, 0);
        }
        customTitle.setText(TextUtils.isEmpty(toolBarBeen.getTitle()) ? "" : toolBarBeen.getTitle());
        customTitle.setTextColor(TextUtils.isEmpty(toolBarBeen.getTextColor()) ? Color.WHITE : Color.parseColor(toolBarBeen.getTextColor()));
        if (!TextUtils.isEmpty(toolBarBeen.getBackgroundColor())) {
            setToolBarBGColor(Color.parseColor(toolBarBeen.getBackgroundColor()));
            setStatusBarColor(Color.parseColor(toolBarBeen.getBackgroundColor()));
        }
        if (!TextUtils.isEmpty(toolBarBeen.getBackIcon())) {
            int icon = getResources().getIdentifier(toolBarBeen.getBackIcon(), "mipmap", context.getPackageName());
            if (icon > 0){
                setActionBarIcon(icon);
            }
        }
    }

}
