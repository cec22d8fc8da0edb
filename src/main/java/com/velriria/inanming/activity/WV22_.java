/*
 * Hosts one web page in a WebView and serves as the native end of a broadcast bridge. The page's
 * JavaScript-interface side sends "JavaScriptinterface_BD" broadcasts carrying a Flag extra, and
 * mReceiver maps each Flag to a native action: loading a URL, closing, calling JS, showing a
 * search box or toolbar, toggling sliding, locating, or downloading offline resources. onCreate
 * binds the views, registers the receiver, reads the URL from the Intent and loads it; onDestroy
 * unregisters the receiver and destroys the WebView. Search input, menu taps, location fixes and
 * picked files go back to the page through WV_AndroidCallJS calls or WebView file-chooser
 * callbacks. Many handlers compare a "thizz" or class-name extra with this class, so a broadcast
 * meant for another screen is ignored here.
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
 * Toolbar, status bar, sliding and runtime-permission helpers (setToolBarBGColor,
 * setEnableSliding, requestDangerousPermissions, handlePermissionResult) come from
 * SlindingActivity.
 */
public class WV22_ extends SlindingActivity {
    PushAgent mPushAgent;
    WebView mWebView;
    RelativeLayout error_rl;
    RelativeLayout ProgressBar_rl;
    Button refresh_bt, cha_bt;
    ImageView new_work_details_headerback;
    TextView set_ip_port;
    Timer timer;
    TimerTask tt;
    String Account = "";
    String Password = "";
    /**
     * Points at the live instance from onCreate until onDestroy; it is cleared only if it still
     * points here, so a newer instance that set it first keeps its reference.
     */
    public static WV22_ sInstance;
    private String LocalVersion = "";
    private String version = "";
    private String versionState = "";
    private String versionURL = "";
    private String versionDescription = "";

    /**
     * Pending multi-file chooser callback for request code 2; it is public so it can be set from
     * outside this class. onActivityResultAboveL answers it once and then nulls it.
     */
    public ValueCallback<Uri[]> UploadMsg2;

    String url = "";// 网页地址
    /**
     * Passed to StackManager on every onResume together with the WebView.
     */
    String JSname = "";// 网页对应的JS方法名字
    private SPUtils spUtils;
    /**
     * Written only by the "<class>onResumBackName_BD" broadcast, and read in onResume.
     */
    private String onResumBackName = "";// 在当前activity从后台返回前台时会通过wv提供一个JS串，如果不为空需要main反给wv

    /**
     * Inside mReceiver.onReceive the name context refers to that method's parameter, which shadows
     * this field; the other callbacks use this field.
     */
    private Context context = this;

    /**
     * Setup order matters: views must be bound before the receiver can touch them, and the URL and
     * isCache must be read before Setting() loads the page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view2);

        // The Umeng PushAgent is told about an app start each time this screen is created.
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();

        Utils.initSystemBar(this, R.color.sky_blue1);

        // Assigned before the receiver is registered, so code that reads sInstance sees this
        // screen as soon as broadcasts can arrive.
        sInstance = this;// 单例指向当前类
        InitViews();// 绑定控件
        // 注册开启广播
        registerReceiver(mReceiver, mIntentFilter());
        para();// 获取全局信息
        // Fills url, JSname and isCache from the launching Intent.
        getReceivedData();

        // A missing or empty URL closes the screen. finish() only schedules the close, so the
        // toolbar and button setup below still runs.
        if (url == null || url.length() == 0) {
            DebugFlags.logE(getClass().getName() + "中url为空，不再加载webview，关闭类");
            finish();
        } else {
            // 设置cookies
            WV_WebViewSettings.synCookies(this, url);
            Setting();// 给当前webView设定样式
        }

        // Default colors; a later toolbar broadcast that gives backgroundColor replaces the status
        // bar color in setToolBar1/setToolBar2.
        setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setSupportActionBar();
        setSupportArrowActionBar(true);
        // 重新加载
        refresh_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The error layer is hidden before the retry, and the same url field from the
                // Intent is reloaded.
                error_rl.setVisibility(View.GONE);
                WV_WebViewSettings.webViewloadUrl(WV22_.this, mWebView, url);
            }
        });
        // 关闭当前类
        cha_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });

    }

    /**
     * On every return to the foreground, the activity stack record is refreshed, and the page may
     * get a JS callback.
     */
    @Override
    protected void onResume() {
        super.onResume();

        StackManager.updateActivityStack(this, JSname, mWebView);// 增加 更新堆栈

        // 主要给后台返回前台时提供给JS
        if (MyApplication.mFinalCount == 1) {
            if (onResumBackName != null && onResumBackName.length() > 0) {// 不为空才发方法名
                if (mWebView != null) {
                    WV_AndroidCallJS.androidCallJSCustom1(this, "Up_Load_BD", mWebView, onResumBackName, "");
                }
            }
        }

    }

    /**
     * Only LOCATION_CODE is handled here. Granted starts locating and returns true. Denied shows a
     * toast, sends "ERROR" to the JS callback saved from the open_location_BD broadcast, and then
     * still returns whatever the base class returns.
     */
    @Override
    public boolean handlePermissionResult(int requestCode, boolean permissionGranted) {
        if (requestCode == LocationFactory.LOCATION_CODE) {
            if (permissionGranted) {
                // 申请到授权
                openLocation(context, locationJSMethod);
                return true;
            } else {
                // 未申请到授权
                Toast.makeText(this, "定位权限被拒绝！", Toast.LENGTH_LONG).show();
                WV_AndroidCallJS.androidCallJSCustom1(this, "open_location_BD", mWebView, locationJSMethod, "ERROR");
            }
        }

        return super.handlePermissionResult(requestCode, permissionGranted);
    }

    private void para() {
        // Preferences named "now_user_sp" are opened here.
        spUtils = new SPUtils(this, "now_user_sp");
    }

    /**
     * 取得activities的set上一个类传过来的值
     */
    private void getReceivedData() {
        // getStringExtra returns null for a missing key rather than throwing, so a missing "URL"
        // leaves url null, and onCreate's empty check handles it.
        Intent intent = getIntent();
        try {
            url = intent.getStringExtra("URL");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "链接有问题", Toast.LENGTH_LONG).show();
            finish();
        }
        try {
            JSname = intent.getStringExtra("JSname");// 网站JS方法名字
            // Boolean.valueOf accepts only "true" (any case) as true; a missing extra (null) or
            // "yes" gives false, for example.
            isCache = Boolean.valueOf(intent.getStringExtra("isCache"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化控件
     */
    private void InitViews() {
        // Binds views from the web_view2 layout. relativeLayout (R.id.content) is the container
        // that appSearchView inserts into, and contToolBar, divider and customTitle are toggled
        // and filled by the toolbar methods.
        ProgressBar_rl = (RelativeLayout) findViewById(R.id.web_view2_web_view_ProgressBar_rl);
        error_rl = (RelativeLayout) findViewById(R.id.web_view2_web_view_error_rl);
        refresh_bt = (Button) findViewById(R.id.web_view2_web_view_refresh_bt);
        cha_bt = (Button) findViewById(R.id.web_view2_cha_bt);
        mWebView = (WebView) findViewById(R.id.web_view2_web_view_webView1);
        set_ip_port = (TextView) findViewById(R.id.web_view2_set_ip_port);
        // The set_ip_port text view is handed to SetOpenIPPortListener.
        SetOpenIPPortListener.setOpenIPPortListenerControl(this, set_ip_port);

        relativeLayout = (RelativeLayout) findViewById(R.id.content);
        divider = bindViewId(R.id.divider);
        contToolBar = bindViewId(R.id.contToolBar);
        customTitle = (TextView) bindViewId(R.id.customTitle);

    }

    /**
     * 设置webView的自身的属性
     */
    private void Setting() {
        // The progress and error layouts are passed to both the settings helper and the chrome
        // client, so they can show and hide them as the page loads; isCache comes from the Intent.
        WV_WebViewSettings.webViewSettings(this, mWebView, ProgressBar_rl, error_rl, "", isCache);
        mWebView.setWebChromeClient(new WV_MyWebChromeClient(this, mWebView, ProgressBar_rl, error_rl, ""));
        WV_WebViewSettings.webViewloadUrl(this, mWebView, url);

    }

    /**
     * Logs the download details, then hands the URL to whichever app handles ACTION_VIEW for it;
     * startActivity throws ActivityNotFoundException if no app does.
     */
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        DebugFlags.logE("url=" + url);
        DebugFlags.logE("userAgent=" + userAgent);
        DebugFlags.logE("contentDisposition=" + contentDisposition);
        DebugFlags.logE("mimetype=" + mimetype);
        DebugFlags.logE("contentLength=" + contentLength);
        Intent viewIntent = new Intent("android.intent.action.VIEW");
        viewIntent.setData(Uri.parse(url));
        startActivity(viewIntent);
    }

    // 后退返回上一页面
    private void backJudge(String Force1Back) {
        // Only "1" closes the screen, after a 500 ms delay. Any other value, including null, goes
        // back in the WebView's history. For example, Finish_BD with Force "1" closes, while the
        // back key passes "0" and navigates back.
        if (Force1Back != null && Force1Back.equals("1")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 500);
        } else {
            WV_WebViewSettings.WebViewGoBack(WV22_.this, mWebView);
        }
    }

    /**
     * Back is handled here without calling super.onKeyDown, so the default back handling is not
     * started from this key press; backJudge("0") steps back in WebView history instead.
     */
    @Override
    // 点击返回上一页面
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backJudge("0");
            return false;// 是否退出当前类false，回到wv先有页面
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Read from the "isCache" string extra and passed to the WebView settings helper in Setting().
     */
    private boolean isCache;

    @Override
    protected void onDestroy() {
        // Only cleared when it still refers to this instance, so a newer instance's reference
        // survives this one's teardown.
        if (sInstance == this) {
            sInstance = null;
        }
        StackManager.deleteActivityStack(this);// 删除堆栈中的对象
        WV_WebViewSettings.destroyWebView(this, mWebView);// webview组件催毁
        // Any exception while unregistering is caught and logged, so teardown continues to
        // super.onDestroy().
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Single-URI chooser callback answered for request code 1. It is nulled after use so a second
     * result is not delivered.
     */
    private ValueCallback<Uri> mUploadMessage;

    /**
     * focus on each activity's result
     *
     * @param requestCode 请求码
     * @param resultCode  返回的结果码
     * @param data        返回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 returns a single Uri; a cancelled pick or one with no data gives null. Request
        // 2 uses the multi-URI path. LOCATION_CODE is the return from system location settings.
        if (1 == requestCode) {
            if (null == mUploadMessage)
                return;

            Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();

            DebugFlags.logE("onActivityResult111");
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        } else if (2 == requestCode) {
            try {
                onActivityResultAboveL(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
                DebugFlags.logE("onActivityResult222报错！！！");
            }

        } else if (requestCode == LocationFactory.LOCATION_CODE) {
            // Coming back from settings, locating starts only if GPS is now on; otherwise the JS
            // callback gets nothing.
            if (locationFactory.isOpenGPS()) {
                excuteLocation(locationFactory);
            }
        }

    }

    @TargetApi(21)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Returns silently unless request code 2 and a pending UploadMsg2 exist.
        if (requestCode != 2 || UploadMsg2 == null) {
            return;
        }

        Uri[] results = null;

        if (resultCode == RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();

            // Multiple picks arrive as ClipData. For example, three selected files give an array
            // of three URIs.
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }

            // A data string overrides the ClipData array, so when both are present the page
            // receives just that one URI.
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }

        // results stays null when the pick was cancelled, and the WebView treats null as no file
        // chosen. The callback is then cleared so the next chooser can be answered.
        UploadMsg2.onReceiveValue(results);// 最终回传给wv的是一个结果
        UploadMsg2 = null;
    }

    // 重建IntentFilter，当收到广播时系统会通过当前IntentFilter来找到对应的broadcastReceiver
    // addAction时会声明BroadcastReceiver监听的对象，当我们发送消息时系统会调用注册过的对应的BroadcastReceiver来接收
    private IntentFilter mIntentFilter() {
        // Actions this screen is registered for; only "JavaScriptinterface_BD" has a branch in
        // mReceiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CANCLE");
        intentFilter.addAction("JavaScriptinterface_BD");// 普通MSG接收

        return intentFilter;
    }

    /**
     * Dispatches on the "Flag" extra. A null Flag matches no branch and the broadcast is ignored.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("JavaScriptinterface_BD")) {
                String Flag = intent.getExtras().getString("Flag");
                // Loads a new URL in this WebView and shows the progress layer. A null URL, or no
                // WebView, gives a toast and hides the layer.
                if (Flag != null && Flag.equals("LA_URL_BD")) {
                    String url = intent.getExtras().getString("url");
                    DebugFlags.logE("登录界面广播接收url:" + url);
                    if (url != null && mWebView != null) {

                        ProgressBar_rl.setVisibility(View.VISIBLE);
                        mWebView.loadUrl(url);
                    } else {
                        Toast.makeText(WV22_.this, "加载失败", Toast.LENGTH_LONG).show();
                        ProgressBar_rl.setVisibility(View.GONE);
                    }

                } else if (Flag != null && Flag.equals("Finish_BD")) {
                    String contenctFinish = intent.getExtras().getString("content");
                    String Force1Back = intent.getExtras().getString("Force");

                    DebugFlags.logD("当前类去掉后面：" + WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + ",收到内容" + contenctFinish);
                    // This is a substring match on this class's name after dealClassEnd, so one
                    // "content" string can name several screens to close at once. Force then picks
                    // between finish and WebView back.
                    if (contenctFinish != null && contenctFinish.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())) != -1) {
                        backJudge(Force1Back);
                    }
                } else if (Flag != null && Flag.equals("setJSInfor_BD")) {
                    String contentJS = intent.getExtras().getString("content");
                    try {
                        // Expects JSON such as {"JSMethodName":"f","JSMethodContent":"x"}, which
                        // calls JS f with "x". optString returns "" for a missing key, so the
                        // length checks reject a missing key.
                        JSONObject jsonObject = new JSONObject(contentJS);

                        String JsMethodName1 = jsonObject.optString("JSMethodName");
                        String JsMethodContent1 = jsonObject.optString("JSMethodContent");

                        if (JsMethodName1 != null && JsMethodName1.length() > 0 && JsMethodContent1 != null && JsMethodContent1.length() > 0) {
                            WV_AndroidCallJS.androidCallJSCustom1(WV22_.this, "Up_Load_BD", mWebView, JsMethodName1, JsMethodContent1);
                        } else {
                            Toast.makeText(context, "解析数据为空！", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
                    }

                } else if (Flag != null && Flag.equals("setJSInforSpecial_BD")) {
                    String contentJS = intent.getExtras().getString("content");
                    String specialClass = intent.getExtras().getString("specialClass");//注意传过来时类名是全路径。
                    // Same as setJSInfor_BD, but it runs only when specialClass contains this
                    // class's name after dealClassEnd.
                    if (specialClass != null && (specialClass.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())) != -1)) {
                        try {
                            JSONObject jsonObject = new JSONObject(contentJS);
                            String JsMethodName1 = jsonObject.optString("JSMethodName");
                            String JsMethodContent1 = jsonObject.optString("JSMethodContent");

                            if (JsMethodName1 != null && JsMethodName1.length() > 0 && JsMethodContent1 != null && JsMethodContent1.length() > 0) {
                                WV_AndroidCallJS.androidCallJSCustom1(WV22_.this, "Up_Load_BD", mWebView, JsMethodName1, JsMethodContent1);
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
                    String onResumBackName1 = intent.getExtras().getString("onResumBackName");
                    onResumBackName = onResumBackName1;

                } else if (Flag != null && Flag.equals("SEARCH_VIEW_SHOW")) {
                    String content = intent.getExtras().getString("content");
                    String jsCallback = intent.getExtras().getString("jsCallback");
                    String currentClassName = intent.getExtras().getString("thizz");

                    String packageName = WV22_.this.getClass().getName();

                    // Unlike the substring checks above, "thizz" must equal this class's full name
                    // exactly.
                    if (!TextUtils.isEmpty(currentClassName) && currentClassName.equals(packageName)) {
                        appSearchView(content, jsCallback);
                    } else {
                        DebugFlags.logE("SEARCH_VIEW_SHOW IS ERROR!");
                    }

                } else if (Flag != null && Flag.equals("open_location_BD")) {
                    // The callback name is kept in a field before the permission request, because
                    // the result arrives later in handlePermissionResult or onActivityResult and
                    // is sent through callBackJS.
                    locationJSMethod = intent.getExtras().getString("jsCallback");
                    String currentClassName = intent.getExtras().getString("thizz");

                    String packageName = context.getClass().getName();

                    if (!TextUtils.isEmpty(currentClassName) && currentClassName.equals(packageName)) {
                        requestDangerousPermissions(CommonData.LOCATION_PERMISSIONS, LocationFactory.LOCATION_CODE);
                    } else {
                        DebugFlags.logE("OPEN_LOCATION_BD IS ERROR!");
                    }

                } else if (Flag != null && Flag.equals("TOOLBAR_VIEW_SHOW")) {
                    String content = intent.getExtras().getString("content");
                    String type = intent.getExtras().getString("type");
                    String currentClassName = intent.getExtras().getString("thizz");

                    String packageName = context.getClass().getName();

                    if (!TextUtils.isEmpty(currentClassName) && currentClassName.equals(packageName)) {
                        // The toolbar container and divider are shown first; if content parses to
                        // null, setToolBar1 or setToolBar2 hides them again.
                        contToolBar.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                        addToolBar(content, type);
                    } else {
                        DebugFlags.logE("TOOLBAR_VIEW_SHOW IS ERROR!");
                    }

                } else if (Flag != null && Flag.equals("sliding_show")) {
                    String content = intent.getExtras().getString("sliding");
                    String currentClassName = intent.getExtras().getString("thizz");

                    String packageName = context.getClass().getName();

                    if (!TextUtils.isEmpty(currentClassName) && currentClassName.equals(packageName)) {
                        // Only "true" (any case) enables sliding; null or any other text disables
                        // it.
                        Boolean slid = Boolean.valueOf(content);
                        DebugFlags.logE("SLIDING_SHOW: " + slid);
                        setEnableSliding(slid);
                    } else {
                        DebugFlags.logE("SLIDING_SHOW IS ERROR!");
                    }
                } else if (Flag != null && Flag.equals("DOWNLOAD_OFFLINE_RESOURCE")) {
                    String updateUrl = intent.getExtras().getString("updateUrl");
                    String callBackJS = intent.getExtras().getString("callBackJS");
                    String progress = intent.getExtras().getString("progress");
                    String currentClassName = intent.getExtras().getString("thizz");

                    String packageName = context.getClass().getName();

                    if (!TextUtils.isEmpty(currentClassName) && currentClassName.equals(packageName)) {
                        // Download URL, JS callback name, progress value and this WebView are
                        // handed to CheckHtmlUpdate.
                        CheckHtmlUpdate.CheckAssetsIsCopyToSDCard(context, updateUrl, callBackJS, progress, mWebView);
                    } else {
                        DebugFlags.logE("DOWNLOAD_OFFLINE_RESOURCE IS ERROR!");
                    }
                }

            }

        }

    };

    //用于接收信号
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://还没有加载完，则显示加载失败
                    if (mWebView.getProgress() < 100) {
                        timer.cancel();
                        timer.purge();
                        loadError();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };
    private SearchView searchView;
    private RelativeLayout relativeLayout;
    private ToolBarBean toolBarBean;
    private View divider, contToolBar;
    private TextView customTitle;


    /**
     * Shows the retry layer and a toast, and hides the spinner; the refresh button later hides the
     * layer again.
     */
    private void loadError() {

        DebugFlags.logE("执行loadError()！");
        error_rl.setVisibility(View.VISIBLE);

        Toast.makeText(this, "加载失败！", Toast.LENGTH_SHORT).show();
        ProgressBar_rl.setVisibility(View.GONE);

    }

    /**
     * Needs both a JSON config and a callback name. Any earlier search box is removed so at most
     * one exists. x and y default to 0. Width defaults to MATCH_PARENT and height to 40 px. A
     * config such as {"width":"600","autofocus":"true"} gives a 600 by 40 px box that takes focus
     * at once. Numeric fields are parsed with valueOf, so non-numeric text throws
     * NumberFormatException.
     */
    private void appSearchView(String content, String jsCallback) {
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(jsCallback)) {

            Gson gson = new Gson();
            SearchBean searchBean = gson.fromJson(content, SearchBean.class);
            DebugFlags.logE("appSearchView:  " + content + "--------callback: " + jsCallback);
            DebugFlags.logD("xian cheng 是: " + Thread.currentThread().getName());
            if (searchView != null) {
                relativeLayout.removeView(searchView);
            }
            searchView = new SearchView(context);
            searchView.setX(searchBean.getX() != null ? Float.valueOf(searchBean.getX()) : 0);
            searchView.setY(searchBean.getY() != null ? Float.valueOf(searchBean.getY()) : 0);
            searchView.setQueryHint(TextUtils.isEmpty(searchBean.getPlaceholder()) ? "" : searchBean.getPlaceholder());
            searchView.setIconifiedByDefault(false);
            if (!TextUtils.isEmpty(searchBean.getAutofocus()) && Boolean.valueOf(searchBean.getAutofocus())) {
                searchView.setFocusable(true);
                searchView.requestFocusFromTouch();//获得焦点
                searchView.setIconified(false);
            }
            searchView.setPadding(-10, 0, 0, 0);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, 0);
            param.width = searchBean.getWidth() != null ? Integer.valueOf(searchBean.getWidth()) : ViewGroup.LayoutParams.MATCH_PARENT;
            param.height = searchBean.getHeight() != null ? Integer.valueOf(searchBean.getHeight()) : 40;

            searchView.setLayoutParams(param);
            if (!TextUtils.isEmpty(searchBean.getBackgroundColor())) {
                // Only values containing "#" are parsed as colors; any other non-empty value gives
                // white, and an empty value keeps the default background.
                if (searchBean.getBackgroundColor().indexOf("#") != -1) {
                    searchView.setBackgroundColor(!TextUtils.isEmpty(searchBean.getBackgroundColor()) ? Color.parseColor(searchBean.getBackgroundColor()) : Color.WHITE);
                } else {
                    searchView.setBackgroundColor(Color.WHITE);
                }
            }
            // The inner edit field is found by the framework id "android:id/search_src_text", so
            // its text color, hint color and size can be set; text color defaults to gray and size
            // to 16.
            int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);

            TextView textView = (TextView) searchView.findViewById(id);

            textView.setTextColor(TextUtils.isEmpty(searchBean.getColor()) ? Color.GRAY : Color.parseColor(searchBean.getColor()));
            textView.setHintTextColor(Color.parseColor("#CCCCCC"));
            textView.setTextSize(TextUtils.isEmpty(searchBean.getFontSize()) ? 16 : Float.valueOf(searchBean.getFontSize()));
            textView.setPadding(5, 0, 0, 0);
            // Inserted at child index 3 of the content layout, which fixes its drawing order among
            // the existing children.
            relativeLayout.addView(searchView, 3);
            takeOutUnderLine(searchView);
            settingEvent(searchView, jsCallback);

        }

    }

    /**
     * Connects query events to the page's JS callback; if there is no callback, only a toast is
     * shown.
     */
    private void settingEvent(SearchView searchView, String jsCallback) {
        if (searchView != null && !TextUtils.isEmpty(jsCallback)) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    DebugFlags.logD("onQueryTextSubmit,query：" + query);
                    // An empty submit shows a hint toast but still sends the empty query to JS.
                    // Focus is dropped before the call.
                    if (TextUtils.isEmpty(query)) {
                        Toast.makeText(context, "请输入要搜索的内容...", Toast.LENGTH_SHORT).show();
                    }
                    searchView.setFocusable(false);
                    searchView.clearFocus();
                    WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, jsCallback, query);

                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Only clearing the field sends an update (""); other edits are just logged.
                    // Returning false keeps SearchView's default handling.
                    if (TextUtils.isEmpty(newText)) {
                        WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, jsCallback, "");

                    }

                    DebugFlags.logD("onQueryTextChange,newText：" + newText);

                    return false;
                }
            });
        } else {
            Toast.makeText(context, "回调的js方法不存在...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 去掉底部的下划线
     *
     * @param searchView
     */
    private void takeOutUnderLine(SearchView searchView) {
        if (searchView != null) {
            try {

                Field field = searchView.getClass().getDeclaredField("mSearchPlate");
                field.setAccessible(true);
                View mView = (View) field.get(searchView);
                mView.setBackgroundColor(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private LocationFactory locationFactory;
    /**
     * The JS function that receives location JSON; it is set by the open_location_BD broadcast.
     */
    private String locationJSMethod;

    /**
     * Gets the LocationFactory singleton, initializes it with a context, and then checks GPS
     * before locating.
     */
    private void openLocation(Context context, String jsCallback) {
        locationFactory = LocationFactory.getInstance();
        locationFactory.initSetting(context);
        startLocation(locationFactory);


    }

    /**
     * 把定位结果回传给JS，成功与否分别是"1" "0"
     *
     * @param location
     * @param jsCallback 回调的js方法名
     */
    public void callBackJS(Location location, String jsCallback) {
        LocationBean locationBean = new LocationBean();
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
        WV_AndroidCallJS.androidCallJSCustom1(context, "open_location_BD", mWebView, jsCallback, locationJson);
    }

    private void startLocation(LocationFactory locationFactory) {
        if (locationFactory.isOpenGPS()) {
            excuteLocation(locationFactory);
        } else {
            // GPS is off: the dialog offers system location settings under LOCATION_CODE, and
            // onActivityResult resumes from there. Cancel only dismisses, so JS gets no reply.
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
            //设置图标

            builder.setIcon(getDrawable(R.mipmap.ic_launcher_round));
            builder.setTitle("GPS定位服务");
            builder.setMessage("GPS未打开，你是否打开?");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    //隐式意图
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, LocationFactory.LOCATION_CODE);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    private void excuteLocation(LocationFactory locationFactory) {
        // Both the first fix and later changes call back, so the JS function can run repeatedly.
        // locationJSMethod is read at each call, so a newer open_location_BD redirects later
        // updates.
        locationFactory.startLocation(new LocationFactory.OnLocationResultListener() {
            @Override
            public void onLocationResult(Location location) {
                callBackJS(location, locationJSMethod);
            }

            @Override
            public void OnLocationChange(Location loc) {
                callBackJS(loc, locationJSMethod);
            }
        });
    }

    /**
     * Captured in onPrepareOptionsMenu. setToolBar1 and setToolBar2 call it without a null check,
     * so a toolbar broadcast must arrive after the menu has been prepared.
     */
    private Menu menu;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        this.menu = menu;
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // addToolBar keeps at most one of toolBarBean and toolBarTwoBean non-null, so only one
        // block below acts. Home sends a fixed message to that config's callJsMethod and consumes
        // the event.
        if (toolBarBean != null) {
            if (item.getItemId() == android.R.id.home) {
                String callJsMethod = toolBarBean.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, "点击系统返回按键...");
                return true;
            }

            List<ToolBarBean.ButtonListBean> buttonList = toolBarBean.getButtonList();
            if (buttonList != null && buttonList.size() > 0) {
                // The loop does not stop at a match: every button with the tapped id calls its JS
                // function, and the event still falls through to super.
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
            // The single first button consumes the event. Items in buttonBean2's list fall through
            // to super, like the first toolbar style.
            if (buttonBean1 != null && item.getItemId() == buttonBean1.getItemId()) {
                String callJsMethod = buttonBean1.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, buttonBean1.getItemId() + "");
                return true;
            }

            ToolBarTwoBean.ButtonBean2Bean buttonBean2 = toolBarTwoBean.getButtonBean2();
            if (buttonBean2 != null) {
                List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanList = buttonBean2.getButtonBeanList();
                if (buttonBeanList != null && buttonBeanList.size() > 0) {
                    for (int j = 0; j < buttonBeanList.size(); j++) {
                        ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean buttonBeanListBean = buttonBeanList.get(j);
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

    private ToolBarTwoBean toolBarTwoBean;

    private void addToolBar(String content, String type) {
        Gson gson = new Gson();

        // An empty or "0" type selects the two-button layout (ToolBarTwoBean); any other value
        // selects the list layout (ToolBarBean). The other field is nulled. Gson returns null for
        // empty JSON, which hides the bar.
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

    private void setToolBar1(ToolBarBean toolBarBean) {
        if (toolBarBean == null) {
            contToolBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }
        // Every item here is added in group 0, so removing that group clears the previous
        // toolbar's items first.
        menu.removeGroup(0);

        List<ToolBarBean.ButtonListBean> buttonListBeans = toolBarBean.getButtonList();
        if (buttonListBeans != null && buttonListBeans.size() > 0) {
            customTitle.setPadding(0, 0, 0, 0);
            for (int i = 0; i < buttonListBeans.size(); i++) {
                buttonBean = buttonListBeans.get(i);
                MenuItem menuItem = menu.add(0, buttonBean.getItemId(), i, buttonBean.getTitle());
                if (!TextUtils.isEmpty(buttonBean.getIcon())) {
                    menuItem.setIcon(getResources().getIdentifier(buttonBean.getIcon(), "mipmap", context.getPackageName()));
                }

                // The first two buttons (indexes 0 and 1) show if there is room; the rest go to
                // the overflow. For example, four buttons put indexes 2 and 3 in the overflow.
                if (i > 1) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                } else {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }
            }
        } else {
            // With no buttons the title gets 80 px of right padding; otherwise it gets none.
            customTitle.setPadding(0, 0, 80, 0);
        }

        customTitle.setText(TextUtils.isEmpty(toolBarBean.getTitle()) ? "" : toolBarBean.getTitle());
        customTitle.setTextColor(TextUtils.isEmpty(toolBarBean.getTextColor()) ? Color.WHITE : Color.parseColor(toolBarBean.getTextColor()));

        // A single background color is applied to both the toolbar and the status bar;
        // Color.parseColor throws IllegalArgumentException on unparseable text.
        if (!TextUtils.isEmpty(toolBarBean.getBackgroundColor())) {
            setToolBarBGColor(Color.parseColor(toolBarBean.getBackgroundColor()));
            setStatusBarColor(Color.parseColor(toolBarBean.getBackgroundColor()));
        }
        if (!TextUtils.isEmpty(toolBarBean.getBackIcon())) {
            // The back icon is looked up by name among mipmap resources and applied only if it
            // resolves (identifier above 0).
            int identifier = getResources().getIdentifier(toolBarBean.getBackIcon(), "mipmap", context.getPackageName());
            if (identifier > 0) {
                setActionBarIcon(identifier);
            }
        }
    }

    /**
     * Holds the last button added by setToolBar1; it is written only there.
     */
    private ToolBarBean.ButtonListBean buttonBean;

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
            MenuItem menuItem = menu.add(0, buttonBean1.getItemId(), 0, buttonBean1.getTitle());
            if (!TextUtils.isEmpty(buttonBean1.getIcon())) {
                menuItem.setIcon(getResources().getIdentifier(buttonBean1.getIcon(), "mipmap", context.getPackageName()));
            }
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        } else {
            customTitle.setPadding(0, 0, 80, 0);
        }
        ToolBarTwoBean.ButtonBean2Bean buttonBean2 = toolBarTwoBean.getButtonBean2();
        if (buttonBean2 != null) {
            // This padding decides the final value. For example, buttonBean1 present with no
            // buttonBean2 ends with 80 px, because the else branch below overwrites the 0 set
            // above.
            customTitle.setPadding(0, 0, 0, 0);
            List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanList = buttonBean2.getButtonBeanList();
            if (buttonBeanList != null && buttonBeanList.size() > 0) {
                // The overflow icon is replaced only when the named mipmap resolves; the listed
                // items then take orders 1, 2 and so on, and always go to the overflow.
                if (!TextUtils.isEmpty(buttonBean2.getIcon()) && getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()) > 0) {
                    setToolBarOverFlowIcon(ContextCompat.getDrawable(this, getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName())));
                }

                for (int i = 0; i < buttonBeanList.size(); i++) {
                    ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean buttonBeanListBean = buttonBeanList.get(i);
                    MenuItem menuItem = this.menu.add(0, buttonBeanListBean.getItemId(), i + 1, buttonBeanListBean.getTitle());
                    if (!TextUtils.isEmpty(buttonBeanListBean.getIcon())) {
                        menuItem.setIcon(getResources().getIdentifier(buttonBeanListBean.getIcon(), "mipmap", context.getPackageName()));
                    }

                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }
            } else {

                // Without a list, buttonBean2 itself becomes one always-visible item at order 2.
                MenuItem menuItem = this.menu.add(0, buttonBean2.getItemId(), 2, buttonBean2.getTitle());
                if (!TextUtils.isEmpty(buttonBean2.getIcon())) {
                    menuItem.setIcon(getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()));
                }
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

        } else {
            customTitle.setPadding(0, 0, 80, 0);
        }

        customTitle.setText(TextUtils.isEmpty(toolBarTwoBean.getTitle()) ? "" : toolBarTwoBean.getTitle());
        customTitle.setTextColor(TextUtils.isEmpty(toolBarTwoBean.getTextColor()) ? Color.WHITE : Color.parseColor(toolBarTwoBean.getTextColor()));

        // Same color, back-icon and title handling as setToolBar1, applied to the two-button
        // config.
        if (!TextUtils.isEmpty(toolBarTwoBean.getBackgroundColor())) {
            setToolBarBGColor(Color.parseColor(toolBarTwoBean.getBackgroundColor()));
            setStatusBarColor(Color.parseColor(toolBarTwoBean.getBackgroundColor()));
        }
        if (!TextUtils.isEmpty(toolBarTwoBean.getBackIcon())) {
            int identifier = getResources().getIdentifier(toolBarTwoBean.getBackIcon(), "mipmap", context.getPackageName());
            if (identifier > 0) {
                setActionBarIcon(identifier);
            }
        }

    }

}
