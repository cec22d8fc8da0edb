/*
 * Hosts a WebView that loads the page named by the launching Intent and acts as the native end of
 * a JavaScript bridge. Broadcasts with action "JavaScriptinterface_BD" carry a "Flag" extra that
 * picks an action: load a URL, close or go back, run a named JS function, show a native search
 * box, get the location, build the toolbar menu, switch sliding, or fetch offline resources. Most
 * flags act only when a "thizz", "specialClass" or "content" extra names this class. Results go
 * back to the page through WV_AndroidCallJS.androidCallJSCustom1. onCreate must set up the views
 * before the WebView settings and the first load, and the receiver it registers is released in
 * onDestroy.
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
 * The helpers used here but not declared in this class (setSupportActionBar, bindViewId,
 * requestDangerousPermissions, setEnableSliding, setToolBarBGColor, setToolBarOverFlowIcon,
 * setActionBarIcon, handlePermissionResult) come from SlindingActivity.
 */
public class WV12_ extends SlindingActivity {
    /**
     * Points at the most recently created instance; onDestroy clears it only while it still points
     * at the instance being destroyed, so closing an older page does not wipe a newer one's
     * reference.
     */
    public static WV12_ sInstance;
    /**
     * Inside mReceiver the name "context" means onReceive's parameter, which hides this field; the
     * other inner classes and methods use this field.
     */
    private Context context = this;
    WebView mWebView;
    RelativeLayout ProgressBar_rl, error_rl;
    TextView set_ip_port;
    Button cha_bt, refresh_bt;
    ImageView new_work_details_headerback;
    // 构建接受的参数
    String Account = "";
    String Password = "";
    String url = "";
    String JSname = "";
    /**
     * JS function name set by the "<class>onResumBackName_BD" broadcast; onResume calls it with
     * empty content, so it stays empty and unused until that broadcast arrives.
     */
    private String onResumBackName = "";
    private String LocalVersion = "";
    private String version = "";
    private String versionState = "";
    private String versionURL = "";
    private String versionDescription = "";
    /**
     * Single-Uri file chooser callback answered in onActivityResult for request code 1, then set
     * to null so it is answered at most once.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Multi-Uri file chooser callback answered in onActivityResultAboveL for request code 2, then
     * set to null.
     */
    public ValueCallback<Uri[]> UploadMsg2;
    private RelativeLayout relativeLayout;
    private SearchView searchView;
    private View divider, contToolBar;
    private TextView customTitle;
    private Menu menu;
    private ToolBarBean toolBarBean;
    private ToolBarTwoBean toolBarTwoBean;
    private ToolBarBean.ButtonListBean buttonBean;

    /**
     * 是否使用缓存
     */
    private boolean isCache;

    /**
     * Assigned only in openLocation; the LOCATION_CODE branch of onActivityResult reads it, which
     * relies on the settings screen having been opened from startLocation after openLocation ran.
     */
    private LocationFactory locationFactory;
    /**
     * JS callback for location results, stored by the "open_location_BD" broadcast; excuteLocation
     * reads this field each time a result arrives, so a later broadcast redirects the reports that
     * follow.
     */
    private String locationJSMethod;
    /**
     * Preference store bound to the "now_user_sp" file, created in para().
     */
    private SPUtils spUtils;
    /**
     * Read by the handler's message 1 branch, which cancels and purges it before showing the load
     * error.
     */
    Timer timer;
    TimerTask tt;
    PushAgent mPushAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view2);

        // Reports the app start to the push service before any view work.
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();

        Utils.initSystemBar(this, R.color.sky_blue1);

        // Set before the views and page are created, so code that reaches the page through
        // sInstance finds this instance during loading.
        sInstance = this;

        // Must run before Setting(), which passes mWebView, ProgressBar_rl and error_rl on to the
        // WebView helpers.
        InitViews();
        // 构造参数
        para();
        // 得到接受的参数
        getReceivedData();

        // 设置webview
        if (url != null && url.length() != 0) {
            // Cookies are written for the target URL before the first load so the first request
            // already carries them.
            WV_WebViewSettings.synCookies(this, url);
            Setting();
        } else {
            // With no URL the page is never loaded; finish() only schedules the close, so the
            // toolbar setup, click listeners and receiver registration below still run, and
            // onDestroy later unregisters the receiver.
            DebugFlags.logE(getClass().getName() + "中url为空，不再加载webview，关闭类");
            finish();
        }

        // Status bar and action bar are set up here, before any TOOLBAR_VIEW_SHOW broadcast can
        // recolour them.
        setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setSupportActionBar();
        setSupportArrowActionBar(true);

        // Retry hides the error layout and reloads the URL from the launching Intent, not a URL
        // loaded later through the LA_URL_BD broadcast.
        refresh_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                error_rl.setVisibility(View.GONE);
                WV_WebViewSettings.webViewloadUrl(WV12_.this, mWebView, url);
            }
        });

        // This button only closes the activity.
        cha_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Listens for the "CANCLE" and "JavaScriptinterface_BD" actions for the whole life of the
        // activity; paired with unregisterReceiver in onDestroy.
        registerReceiver(mReceiver, mIntentFilter());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes this page's entry in the activity stack, keyed with the JSname extra and the
        // WebView, on every resume.
        StackManager.updateActivityStack(this, JSname, mWebView);

        // The stored JS function is called only when MyApplication.mFinalCount equals 1, a name
        // has been received, and the WebView exists.
        if (MyApplication.mFinalCount == 1) {
            if (onResumBackName != null && onResumBackName.length() > 0) {
                if (mWebView != null) {
                    WV_AndroidCallJS.androidCallJSCustom1(this, "Up_Load_BD", mWebView, onResumBackName, "");
                }
            }
        }
    }

    @Override
    public boolean handlePermissionResult(int requestCode, boolean allGranted) {
        // For the location request code: granted starts locating and returns true; denied shows a
        // toast, sends "ERROR" to the stored JS callback, then falls through to super. Other
        // request codes go straight to super.
        if (requestCode == LocationFactory.LOCATION_CODE) {
            if (allGranted) {
                // 开启定位
                openLocation(context, locationJSMethod);
                return true;
            }
            Toast.makeText(this, "定位权限被拒绝！", Toast.LENGTH_LONG).show();
            WV_AndroidCallJS.androidCallJSCustom1(this, "open_location_BD", mWebView, locationJSMethod, "ERROR");
        }
        return super.handlePermissionResult(requestCode, allGranted);
    }

    // 初始化SP
    private void para() {
        // "now_user_sp" is the preference file name that SPUtils opens.
        spUtils = new SPUtils(this, "now_user_sp");
    }

    // 得到传过来的值
    private void getReceivedData() {
        // getStringExtra returns null for a missing extra rather than throwing, so a missing "URL"
        // leaves url null and onCreate's empty check closes the page.
        Intent intent = getIntent();
        try {
            url = intent.getStringExtra("URL");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "链接有问题", Toast.LENGTH_LONG).show();
            finish();
        }

        try {
            JSname = intent.getStringExtra("JSname");
            // Boolean.valueOf(String) is true only for "true" in any letter case; a missing extra
            // (null) or any other text gives false.
            isCache = Boolean.valueOf(intent.getStringExtra("isCache"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void InitViews() {
        // 需要加载的
        ProgressBar_rl = (RelativeLayout) this
                .findViewById(R.id.web_view2_web_view_ProgressBar_rl);
        // 出错的
        error_rl = (RelativeLayout) this
                .findViewById(R.id.web_view2_web_view_error_rl);
        // The retry button belongs to the error layout and is wired in onCreate.
        refresh_bt = (Button) this
                .findViewById(R.id.web_view2_web_view_refresh_bt);
        // 主UI
        cha_bt = (Button) this.findViewById(R.id.web_view2_cha_bt);
        // The single WebView used by every bridge call in this class.
        mWebView = (WebView) this.findViewById(R.id.web_view2_web_view_webView1);
        // Passed with the activity to SetOpenIPPortListener, which attaches the server IP and port
        // control to it.
        set_ip_port = (TextView) this.findViewById(R.id.web_view2_set_ip_port);
        // 用于加载服务器IP地址
        SetOpenIPPortListener.setOpenIPPortListenerControl(this, set_ip_port);
        // Parent layout for the search box that appSearchView inserts at child index 3.
        relativeLayout = (RelativeLayout) findViewById(R.id.content);
        // The divider, toolbar container and title are made visible, filled and hidden again by
        // the TOOLBAR_VIEW_SHOW flow.
        divider = bindViewId(R.id.divider);
        contToolBar = bindViewId(R.id.contToolBar);
        customTitle = (TextView) bindViewId(R.id.customTitle);
    }

    private void Setting() {
        // The progress and error layouts are handed to the settings helper and the chrome client
        // so they can show and hide them; the empty string is passed as given.
        WV_WebViewSettings.webViewSettings(this, mWebView, ProgressBar_rl,
                error_rl, "", isCache);
        // The chrome client is set before loadUrl so progress and file chooser events from the
        // first load reach it.
        mWebView.setWebChromeClient(new WV_MyWebChromeClient(this, mWebView,
                ProgressBar_rl, error_rl, ""));
        // 加载地址
        WV_WebViewSettings.webViewloadUrl(this, mWebView, url);
    }

    /**
     * Logs every download parameter but uses only the URL, which it passes to the system in an
     * ACTION_VIEW intent for another app to open.
     */
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype,
                                long contentLength) {
        DebugFlags.logE("url=" + url);
        DebugFlags.logE("userAgent=" + userAgent);
        DebugFlags.logE("contentDisposition=" + contentDisposition);
        DebugFlags.logE("mimetype=" + mimetype);
        DebugFlags.logE("contentLength=" + contentLength);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    //回退判断，force如果为1,直接finish掉
    private void backJudge(String force) {
        // Only the exact string "1" closes the page, after 500 ms on the main thread; null, "0" or
        // any other value goes back in the WebView history instead.
        if (force != null && force.equals("1")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 500);
        } else {
            WV_WebViewSettings.WebViewGoBack(this, mWebView);
        }

    }

    // 控制回退
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key always goes to backJudge("0") and super.onKeyDown is skipped for it, so the
        // activity's own back handling is not started here; going back or closing is left to
        // WV_WebViewSettings.WebViewGoBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backJudge("0");
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if no newer instance has replaced it.
        if (sInstance == this) {
            sInstance = null;
        }
        // Removes this page from the activity stack before the WebView is destroyed.
        StackManager.deleteActivityStack(this);
        WV_WebViewSettings.destroyWebView(this, mWebView);
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch keeps super.onDestroy reachable.
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Each branch is chosen by the "Flag" extra; the "CANCLE" action is also delivered here but
     * matches no branch, since only "JavaScriptinterface_BD" is handled.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("JavaScriptinterface_BD")) {
                String flag = intent.getExtras().getString("Flag");
                // LA_URL_BD checks no target class, so every live instance of this activity that
                // receives it loads the URL; a null URL only shows a toast and hides the progress
                // layout.
                if (flag != null && flag.equals("LA_URL_BD")) {
                    String url = intent.getExtras().getString("url");
                    DebugFlags.logE("登录界面广播接收url:" + url);
                    if (url != null && mWebView != null) {
                        ProgressBar_rl.setVisibility(View.VISIBLE);
                        mWebView.loadUrl(url);
                    } else {
                        Toast.makeText(WV12_.this, "加载失败", Toast.LENGTH_LONG).show();
                        ProgressBar_rl.setVisibility(View.GONE);
                    }
                } else if (flag != null && flag.equals("Finish_BD")) {
                    String content = intent.getExtras().getString("content");
                    String Force = intent.getExtras().getString("Force");
                    DebugFlags.logD("当前类去掉后面：" + WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + ",收到内容" + content);
                    // The match is a substring test: the page acts when the "content" extra
                    // contains this class's trimmed name as processed by
                    // WV_JavaScriptinterface.dealClassEnd; "Force" then picks finishing or going
                    // back as in backJudge.
                    if (content != null && content.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())) != -1) {
                        backJudge(Force);
                    }
                } else if (flag != null && flag.equals("setJSInfor_BD")) {
                    String text = intent.getExtras().getString("content");
                    //解析出来，得到执行方法
                    try {
                        // "content" is JSON with "JSMethodName" and "JSMethodContent"; optString
                        // returns "" for a missing key, so a missing or empty field ends in the
                        // empty-data toast, and malformed JSON ends in the parse-error toast.
                        JSONObject jsonObject = new JSONObject(text);
                        String methodName = jsonObject.optString("JSMethodName");
                        String methodContent = jsonObject.optString("JSMethodContent");
                        if (methodName == null || methodName.length() <= 0 || methodContent == null || methodContent.length() <= 0) {
                            Toast.makeText(context, "解析数据为空！", Toast.LENGTH_LONG).show();
                        } else {
                            // The parsed function is called with the parsed content, for example
                            // {"JSMethodName":"f","JSMethodContent":"x"} calls f with "x".
                            WV_AndroidCallJS.androidCallJSCustom1(WV12_.this, "Up_Load_BD", mWebView, methodName, methodContent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
                    }
                } else if (flag != null && flag.equals("setJSInforSpecial_BD")) {
                    String text = intent.getExtras().getString("content");
                    String specialClass = intent.getExtras().getString("specialClass");
                    // The special form runs the same JSON call only when "specialClass" contains
                    // this class's processed name; a null or non-matching value is ignored in
                    // silence.
                    if (specialClass == null || specialClass.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())) == -1) {
                    } else {
                        //解析出来，得到执行方法
                        try {
                            JSONObject jsonObject = new JSONObject(text);
                            String methodName = jsonObject.optString("JSMethodName");
                            String methodContent = jsonObject.optString("JSMethodContent");
                            if (methodName == null || methodName.length() <= 0 || methodContent == null || methodContent.length() <= 0) {
                                Toast.makeText(context, "解析数据为空！", Toast.LENGTH_LONG).show();
                            } else {
                                WV_AndroidCallJS.androidCallJSCustom1(WV12_.this, "Up_Load_BD", mWebView, methodName, methodContent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (flag != null && flag.equals(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + "onResumBackName_BD")) {
                    // The flag itself carries the class name, so only a broadcast addressed to
                    // this class reaches this branch.
                    DebugFlags.logD(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + "类接收JS发过来,onResumBackName");
                    String onResumBackName = intent.getExtras().getString("onResumBackName");
                    // Stored for onResume, which calls the function the next time the page resumes
                    // under its count condition.
                    WV12_.this.onResumBackName = onResumBackName;
                } else if (!TextUtils.isEmpty(flag) && flag.equals("SEARCH_VIEW_SHOW")) {
                    String content = intent.getExtras().getString("content");
                    String callback = intent.getExtras().getString("jsCallback");
                    String theClass = intent.getExtras().getString("thizz");
                    // This branch compares "thizz" with this activity's own full class name, while
                    // the branches below compare it with the class name of onReceive's context
                    // parameter.
                    String name = WV12_.this.getClass().getName();
                    if (!TextUtils.isEmpty(theClass) && theClass.equals(name)) {
                        appSearchView(content, callback);
                    } else {
                        DebugFlags.logE("SEARCH_VIEW_SHOW IS ERROR!");
                    }

                } else if (flag != null && flag.equals("open_location_BD")) {
                    // The callback name is stored before the class check and before the permission
                    // request, because the result arrives later in handlePermissionResult, which
                    // reads this field.
                    locationJSMethod = intent.getExtras().getString("jsCallback");
                    String thizz = intent.getExtras().getString("thizz");
                    String name = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(name)) {
                        // The permission outcome comes back through handlePermissionResult with
                        // LocationFactory.LOCATION_CODE.
                        requestDangerousPermissions(CommonData.LOCATION_PERMISSIONS, LocationFactory.LOCATION_CODE);
                    } else {
                        DebugFlags.logE("OPEN_LOCATION_BD IS ERROR!");
                    }
                } else if (flag != null && flag.equals("TOOLBAR_VIEW_SHOW")) {
                    String content = intent.getExtras().getString("content");
                    String type = intent.getExtras().getString("type");
                    String thizz = intent.getExtras().getString("thizz");
                    String name = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(name)) {
                        // The containers are shown first; if the JSON parses to null, setToolBar1
                        // or setToolBar2 hides them again.
                        contToolBar.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                        addToolBar(content, type);
                    } else {
                        DebugFlags.logE("TOOLBAR_VIEW_SHOW IS ERROR!");
                    }
                } else if (!TextUtils.isEmpty(flag) && flag.equals("sliding_show")) {
                    String sliding = intent.getExtras().getString("sliding");
                    String thizz = intent.getExtras().getString("thizz");
                    String name = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(name)) {
                        // Only "true" in any letter case enables sliding; null or any other text
                        // disables it.
                        Boolean slid = Boolean.valueOf(sliding);
                        DebugFlags.logE("SLIDING_SHOW: " + slid);
                        setEnableSliding(slid);
                    } else {
                        DebugFlags.logE("SLIDING_SHOW IS ERROR!");
                    }
                } else if (!TextUtils.isEmpty(flag) && flag.equals("DOWNLOAD_OFFLINE_RESOURCE")) {
                    String updateUrl = intent.getExtras().getString("updateUrl");
                    String callbackJS = intent.getExtras().getString("callBackJS");
                    String progress = intent.getExtras().getString("progress");
                    String thizz = intent.getExtras().getString("thizz");
                    String name = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(name)) {
                        // Hands the update URL, JS callback name, progress value and WebView to
                        // CheckHtmlUpdate, which does the download work.
                        CheckHtmlUpdate.CheckAssetsIsCopyToSDCard(context, updateUrl, callbackJS, progress, mWebView);
                    } else {
                        DebugFlags.logE("DOWNLOAD_OFFLINE_RESOURCE IS ERROR!");
                    }
                }
            }
        }// onReceive
    };// 广播接受由JavaScriptinterface发送的消息，并处理

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        // Request code 1 answers the single-file chooser with the picked Uri, or null when
        // cancelled or no data came back, so the page's pending request is always released.
        if (1 == requestCode) {
            if (null == mUploadMessage) {
                return;
            }
            Uri uri = null;
            if (intent != null && resultCode == RESULT_OK) {
                uri = intent.getData();
            }
            DebugFlags.logE("onActivityResult111");
            mUploadMessage.onReceiveValue(uri);
            mUploadMessage = null;
        } else if (2 == requestCode) {
            try {
                // Request code 2 answers the multi-file chooser; any exception there is logged so
                // the result handling cannot crash the activity.
                onActivityResultAboveL(requestCode, resultCode, intent);
            } catch (Exception e) {
                e.printStackTrace();
                DebugFlags.logE("onActivityResult222报错！！！");
            }
        } else if (requestCode == LocationFactory.LOCATION_CODE) {
            // Back from the location settings screen: locating starts only if GPS is now on,
            // otherwise nothing is sent to the JS callback.
            if (locationFactory.isOpenGPS()) {
                excuteLocation(locationFactory);
            }
        }
    }

    @TargetApi(21)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Returns without answering unless this is request code 2 and a callback is waiting.
        if (requestCode != 2 || UploadMsg2 == null)
            return;
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Three picked items give a three-element array, one Uri per ClipData item.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // When the intent also carries a data string, it replaces the ClipData array with
                // a single Uri, so a single pick wins over the list.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // A cancelled pick delivers null, which still releases the page's pending chooser.
        UploadMsg2.onReceiveValue(results);
        UploadMsg2 = null;
    }

    // 动态注册广播的过滤器
    private IntentFilter mIntentFilter() {
        // Both actions are registered; only "JavaScriptinterface_BD" is acted on in onReceive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CANCLE");
        intentFilter.addAction("JavaScriptinterface_BD");
        return intentFilter;
    }

    /**
     * Shows the error layout with its retry button and hides the progress layout; the retry click
     * hides the error layout again.
     */
    private void loadError() {
        DebugFlags.logE("执行loadError()！");
        error_rl.setVisibility(View.VISIBLE);
        Toast.makeText(this, "加载失败！", Toast.LENGTH_SHORT).show();
        ProgressBar_rl.setVisibility(View.GONE);
    }

    /**
     * Created during construction on the main thread, so messages are handled on the main looper,
     * where view changes are allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // A load still below 100 percent when message 1 arrives counts as failed: the
                // timer is stopped and the error layout shown.
                if (mWebView.getProgress() < 100) {
                    timer.cancel();
                    timer.purge();
                    loadError();
                }
            }
            super.handleMessage(msg);
        }
    };

    private void appSearchView(String content, final String jsCallbackName) {
        // Both the JSON and the callback name are needed; either one empty leaves the screen
        // unchanged.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(jsCallbackName)) {
            return;
        }
        SearchBean searchBean = new Gson().fromJson(content, SearchBean.class);
        DebugFlags.logE("appSearchView:  " + content + "--------callback: " + jsCallbackName);
        DebugFlags.logD("xian cheng 是: " + Thread.currentThread().getName());
        // Only one search box is kept: any earlier one is removed before the new one is built.
        if (searchView != null) {
            relativeLayout.removeView(searchView);
        }
        searchView = new SearchView(context);
        // Position and size are plain pixel values parsed from strings; missing x or y gives 0,
        // missing width gives MATCH_PARENT and missing height gives 40. Present values must be
        // numeric strings.
        searchView.setX(searchBean.getX() == null ? 0 : Float.valueOf(searchBean.getX()));
        searchView.setY(searchBean.getY() == null ? 0 : Float.valueOf(searchBean.getY()));
        searchView.setQueryHint(TextUtils.isEmpty(searchBean.getPlaceholder()) ? "" : searchBean.getPlaceholder());
        searchView.setIconifiedByDefault(false);
        // Only an "autofocus" of "true" in any letter case focuses the box and expands it on
        // creation.
        if (!TextUtils.isEmpty(searchBean.getAutofocus()) && Boolean.valueOf(searchBean.getAutofocus())) {
            searchView.setFocusable(true);
            searchView.requestFocusFromTouch();
            searchView.setIconified(false);
        }
        searchView.setPadding(-10, 0, 0, 0);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(0, 0);
        lParams.width = searchBean.getWidth() == null ? ViewGroup.LayoutParams.MATCH_PARENT : Integer.valueOf(searchBean.getWidth());
        lParams.height = searchBean.getHeight() == null ? 40 : Integer.valueOf(searchBean.getHeight());
        searchView.setLayoutParams(lParams);
        // A background is set only when one is given: a value containing "#" is parsed as a
        // colour, any other value falls back to white.
        if (!TextUtils.isEmpty(searchBean.getBackgroundColor())) {
            if (searchBean.getBackgroundColor().indexOf("#") != -1) {
                searchView.setBackgroundColor(
                        TextUtils.isEmpty(searchBean.getBackgroundColor()) ? Color.WHITE : Color.parseColor(searchBean.getBackgroundColor()));
            } else {
                searchView.setBackgroundColor(Color.WHITE);
            }
        }
        // The platform's internal id for the SearchView text field is looked up by name at run
        // time.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView mSearchEditText = (TextView) searchView.findViewById(id);
        // 如果需要的话，设置编辑框参数
        mSearchEditText.setTextColor(TextUtils.isEmpty(searchBean.getColor()) ? Color.GRAY : Color.parseColor(searchBean.getColor()));
        mSearchEditText.setHintTextColor(Color.parseColor("#CCCCCC"));
        mSearchEditText.setTextSize(TextUtils.isEmpty(searchBean.getFontSize()) ? 16 : Float.valueOf(searchBean.getFontSize()));
        mSearchEditText.setPadding(5, 0, 0, 0);
        // Index 3 sets the box's stacking order among the layout's children and needs at least
        // three children to be present already.
        relativeLayout.addView(searchView, 3);
        // 去除自带下划线
        takeOutUnderLine(searchView);
        // 设置相关事件监听
        settingEvent(searchView, jsCallbackName);
    }

    private void settingEvent(final SearchView searchView, final String jsCallback) {
        // Without a view or callback name no listeners are attached, and a toast reports the
        // missing JS callback.
        if (searchView == null || TextUtils.isEmpty(jsCallback)) {
            Toast.makeText(context, "回调的js方法不存在...", Toast.LENGTH_SHORT).show();
            return;
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                DebugFlags.logD("onQueryTextSubmit,query：" + query);
                // An empty submit shows a hint but still clears focus and sends the empty query to
                // JS.
                if (TextUtils.isEmpty(query)) {
                    Toast.makeText(context, "请输入要搜索的内容...", Toast.LENGTH_SHORT).show();
                }
                searchView.setFocusable(false);
                searchView.clearFocus();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, jsCallback, query);
                // Returning true marks the submit as handled, so SearchView takes no default
                // action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the text sends "" to the same callback so the page can reset its
                // results; other edits are only logged.
                if (TextUtils.isEmpty(newText)) {
                    WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, jsCallback, "");
                }

                DebugFlags.logD("onQueryTextChange,newText：" + newText);
                // Returning false lets SearchView apply its default handling for text changes.
                return false;
            }
        });
    }

    private void takeOutUnderLine(SearchView searchView) {
        if (searchView != null) {
            try {
                // The view was built as a plain SearchView, so getDeclaredField looks up the
                // private "mSearchPlate" field on that class; if it is absent or blocked, the
                // exception is logged and the default underline stays.
                Class<?> argClass = searchView.getClass();
                Field ownField = argClass.getDeclaredField("mSearchPlate");
                ownField.setAccessible(true);
                View mView = (View) ownField.get(searchView);
                mView.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开启定位
     *
     * @param ctx
     */
    private void openLocation(Context ctx, final String jsCallback) {
        // Locating reports to the function named in locationJSMethod, which excuteLocation reads,
        // rather than to the jsCallback argument.
        locationFactory = LocationFactory.getInstance();
        locationFactory.initSetting(ctx);
        startLocation(locationFactory);
    }

    /**
     * 定位结果回调
     *
     * @param location
     */
    public void callBackJS(Location location, String jsCallback) {
        LocationBean locationBean = new LocationBean();
        if (location != null) {
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            // A fix counts as a success when either coordinate is non-zero: longitude 0 with
            // latitude 31.2 gives "1", while exactly (0, 0) gives "0" and still sends the zeros.
            boolean success = longitude != 0 || latitude != 0;
            if (success) {
                locationBean.setLongitude(longitude);
                locationBean.setLatitude(latitude);
                locationBean.setSuccess("1");
            } else {
                locationBean.setLongitude(longitude);
                locationBean.setLatitude(latitude);
                locationBean.setSuccess("0");
            }
        } else {
            // A null location sends only the failure flag, with no coordinates set.
            locationBean.setSuccess("0");
        }
        String locationJson = new Gson().toJson(locationBean);
        DebugFlags.logD("callBackJS   locationJson: " + locationJson);
        // The bean is serialised with Gson and passed as the argument to the JS callback.
        WV_AndroidCallJS.androidCallJSCustom1(context, "open_location_BD", mWebView, jsCallback, locationJson);
    }

    /**
     * 开始定位
     *
     * @param locationFactory
     */
    private void startLocation(LocationFactory locationFactory) {
        // With GPS on, locating starts at once; otherwise the user is asked to open the location
        // settings.
        if (locationFactory.isOpenGPS()) {
            excuteLocation(locationFactory);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
            builder.setIcon(getDrawable(R.mipmap.ic_launcher_round));
            builder.setTitle("GPS定位服务");
            builder.setMessage("GPS未打开，你是否打开?");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // The settings screen is opened with LOCATION_CODE so onActivityResult can
                    // check GPS again when the user comes back.
                    startActivityForResult(intent, LocationFactory.LOCATION_CODE);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling only closes the dialog; the page gets no location reply.
                    dialog.dismiss();
                }
            });
            builder.show();
        }

    }

    private void excuteLocation(LocationFactory locationFactory) {
        // Both the first result and each change reported by the factory go to callBackJS, so the
        // JS callback can be called more than once per request.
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
        // Kept so setToolBar1 and setToolBar2 can rebuild the items later; a toolbar broadcast
        // handled before the menu is prepared finds this field still null.
        this.menu = menu;
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // addToolBar keeps at most one of the two toolbar beans, so one of these blocks takes
        // effect; with neither, every item goes to super.
        if (toolBarBean != null) {
            // The home arrow calls the toolbar's JS method with a fixed text and consumes the
            // click.
            if (item.getItemId() == android.R.id.home) {
                String callJsMethod = toolBarBean.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, "点击系统返回按键...");
                return true;
            }
            List<ToolBarBean.ButtonListBean> buttonList = toolBarBean.getButtonList();
            if (buttonList != null && buttonList.size() > 0) {
                for (int i = 0; i < buttonList.size(); i++) {
                    ToolBarBean.ButtonListBean bean = buttonList.get(i);
                    if (bean != null && item.getItemId() == bean.getItemId()) {
                        String callJsMethod = bean.getCallJsMethod();
                        // Each list entry whose item id matches calls its JS method with the id as
                        // text, for example id 5 sends "5"; the click then still reaches super.
                        WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, bean.getItemId() + "");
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
            ToolBarTwoBean.ButtonBean1Bean bean1 = toolBarTwoBean.getButtonBean1();
            // The single first button consumes the click once its JS method is called.
            if (bean1 != null && item.getItemId() == bean1.getItemId()) {
                String callJsMethod = bean1.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, bean1.getItemId() + "");
                return true;
            }
            ToolBarTwoBean.ButtonBean2Bean bean2 = toolBarTwoBean.getButtonBean2();
            if (bean2 != null) {
                List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> list = bean2.getButtonBeanList();
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean bean = list.get(i);
                        // Overflow entries behave like the first layout's buttons: every match
                        // calls JS and the click falls through to super.
                        if (bean != null && item.getItemId() == bean.getItemId()) {
                            String callJsMethod = bean.getCallJsMethod();
                            WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, bean.getItemId() + "");
                        }
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void addToolBar(String content, String type) {
        Gson gson = new Gson();
        // A type that is present and not "0" selects the ToolBarBean layout; null, empty or "0"
        // selects ToolBarTwoBean. The other bean is cleared so onOptionsItemSelected only consults
        // the active one.
        if (!TextUtils.isEmpty(type) && !"0".equals(type)) {
            toolBarTwoBean = null;
            toolBarBean = gson.fromJson(content, ToolBarBean.class);
            setToolBar1(toolBarBean);
        } else {
            toolBarBean = null;
            toolBarTwoBean = gson.fromJson(content, ToolBarTwoBean.class);
            setToolBar2(toolBarTwoBean);
        }
    }

    private void setToolBar2(ToolBarTwoBean bean) {
        // A null bean, as from null or empty JSON, hides the toolbar container and divider
        // instead.
        if (bean == null) {
            contToolBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }
        // All items are added in group 0, so this clears the previous toolbar's items before the
        // new ones are added.
        menu.removeGroup(0);
        ToolBarTwoBean.ButtonBean1Bean bean1 = bean.getButtonBean1();
        if (bean1 != null) {
            // The final title padding depends on the second button only: first button present and
            // no second button ends at right padding 80, since the else branch below overrides the
            // 0 set here.
            customTitle.setPadding(0, 0, 0, 0);
            // The first button has order 0 and shows in the bar if there is room.
            MenuItem add1 = menu.add(0, bean1.getItemId(), 0, bean1.getTitle());
            if (!TextUtils.isEmpty(bean1.getIcon())) {
                add1.setIcon(getResources().getIdentifier(bean1.getIcon(), "mipmap", context.getPackageName()));
            }
            add1.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        } else {
            customTitle.setPadding(0, 0, 80, 0);
        }
        ToolBarTwoBean.ButtonBean2Bean bean2 = bean.getButtonBean2();
        if (bean2 != null) {
            customTitle.setPadding(0, 0, 0, 0);
            List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> list = bean2.getButtonBeanList();
            if (list != null && list.size() > 0) {
                // The overflow icon is replaced only when the named mipmap resource exists, that
                // is when getIdentifier returns a positive id.
                if (!TextUtils.isEmpty(bean2.getIcon()) && getResources().getIdentifier(bean2.getIcon(), "mipmap", context.getPackageName()) > 0) {
                    setToolBarOverFlowIcon(ContextCompat.getDrawable(this,
                            getResources().getIdentifier(bean2.getIcon(), "mipmap", context.getPackageName())));
                }
                for (int i = 0; i < list.size(); i++) {
                    ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean listBean = list.get(i);
                    // List entries get orders 1, 2, 3 and so on after the first button and always
                    // go to the overflow menu.
                    MenuItem add = menu.add(0, listBean.getItemId(), i + 1, listBean.getTitle());
                    if (!TextUtils.isEmpty(listBean.getIcon())) {
                        add.setIcon(getResources().getIdentifier(listBean.getIcon(), "mipmap", context.getPackageName()));
                    }
                    add.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }
            } else {
                // Without a list, the second button is a single item with order 2 that is always
                // shown in the bar.
                MenuItem add2 = menu.add(0, bean2.getItemId(), 2, bean2.getTitle());
                if (!TextUtils.isEmpty(bean2.getIcon())) {
                    add2.setIcon(getResources().getIdentifier(bean2.getIcon(), "mipmap", context.getPackageName()));
                }
                add2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        } else {
            customTitle.setPadding(0, 0, 80, 0);
        }
        customTitle.setText(TextUtils.isEmpty(bean.getTitle()) ? "" : bean.getTitle());
        // Text colour defaults to white; given colours are parsed with Color.parseColor, so they
        // must be valid colour strings.
        customTitle.setTextColor(TextUtils.isEmpty(bean.getTextColor()) ? Color.WHITE : Color.parseColor(bean.getTextColor()));
        if (!TextUtils.isEmpty(bean.getBackgroundColor())) {
            // The same colour is applied to the toolbar and the status bar so they match.
            setToolBarBGColor(Color.parseColor(bean.getBackgroundColor()));
            setStatusBarColor(Color.parseColor(bean.getBackgroundColor()));
        }
        if (!TextUtils.isEmpty(bean.getBackIcon())) {
            int identifier = getResources().getIdentifier(bean.getBackIcon(), "mipmap", context.getPackageName());
            // The back icon changes only when the named mipmap resource exists.
            if (identifier > 0) {
                setActionBarIcon(identifier);
            }
        }
    }

    private void setToolBar1(ToolBarBean bean) {
        if (bean == null) {
            contToolBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }
        // Clears the previous group 0 items, as in setToolBar2.
        menu.removeGroup(0);
        List<ToolBarBean.ButtonListBean> buttonList = bean.getButtonList();
        if (buttonList != null && buttonList.size() > 0) {
            customTitle.setPadding(0, 0, 0, 0);
            for (int i = 0; i < buttonList.size(); i++) {
                // The field keeps the last button after the loop; menu clicks are matched against
                // toolBarBean's list, not this field.
                buttonBean = buttonList.get(i);
                MenuItem add = menu.add(0, buttonBean.getItemId(), i, buttonBean.getTitle());
                if (!TextUtils.isEmpty(buttonBean.getIcon())) {
                    add.setIcon(getResources().getIdentifier(buttonBean.getIcon(), "mipmap", context.getPackageName()));
                }
                // The first two buttons (indexes 0 and 1) show in the bar if there is room; with
                // four buttons, indexes 2 and 3 go to the overflow menu.
                if (i > 1) {
                    add.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                } else {
                    add.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }
            }
        } else {
            // Without buttons the title gets 80 pixels of right padding; with buttons it has none.
            customTitle.setPadding(0, 0, 80, 0);
        }
        customTitle.setText(TextUtils.isEmpty(bean.getTitle()) ? "" : bean.getTitle());
        customTitle.setTextColor(TextUtils.isEmpty(bean.getTextColor()) ? Color.WHITE : Color.parseColor(bean.getTextColor()));
        if (!TextUtils.isEmpty(bean.getBackgroundColor())) {
            // Toolbar and status bar take the same parsed colour, as in setToolBar2.
            setToolBarBGColor(Color.parseColor(bean.getBackgroundColor()));
            setStatusBarColor(Color.parseColor(bean.getBackgroundColor()));
        }
        if (!TextUtils.isEmpty(bean.getBackIcon())) {
            int identifier = getResources().getIdentifier(bean.getBackIcon(), "mipmap", context.getPackageName());
            if (identifier > 0) {
                setActionBarIcon(identifier);
            }
        }
    }

}
