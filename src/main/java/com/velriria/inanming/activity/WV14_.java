/*
 * Hosts a WebView page whose address, JS id and cache flag come from the launching Intent, and
 * lets the page drive native UI through broadcasts with action JavaScriptinterface_BD, where a
 * Flag extra picks the job: loading a URL, closing or going back, forwarding JSON to a JS method,
 * showing a search box or toolbar, toggling sliding, fetching location or offline resources. Five
 * of the ten Flag branches act only when a thizz extra equals this activity's runtime class name,
 * so one broadcast can target one screen. Results go back to the page through
 * WV_AndroidCallJS.androidCallJSCustom1 with a callback name supplied by the page. The toolbar
 * beans, the captured options menu and the stored location callback name are shared between the
 * receiver, the menu callbacks and the location flow. The receiver is registered in onCreate and
 * removed in onDestroy, which also tears down the WebView.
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
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
 * 含有toolbar、webactivity
 */
public class WV14_ extends SlindingActivity {

    String Account = "", Password = "";//测试更新
    private String LocalVersion = "",//本地版本
            version = "",//版本号
            versionState = "",//是否强制更新
            versionURL = "",//更新地址
            versionDescription = "";//描述

    TimerTask tt;
    /**
     * Cancelled and purged by the handler's message 1 when the page has not reached full progress.
     */
    Timer timer;
    /**
     * Read from the URL extra; a null or empty value makes onCreate finish the activity instead of
     * setting up the WebView.
     */
    String url = "";//传输进来的地址
    /**
     * JS id handed to StackManager.updateActivityStack on every resume, together with this
     * activity and its WebView.
     */
    String JSname = "";//当前会话的js的id
    WebView mWebView;//WebView控件
    RelativeLayout ProgressBar_rl, error_rl;
    Button refresh_bt, cha_bt;
    TextView set_ip_port;
    ImageView new_work_details_headerback;

    /**
     * Static handle to the latest instance; onDestroy clears it only while it still points at the
     * instance being destroyed, so an older screen closing does not drop a newer screen's
     * reference.
     */
    public static WV14_ sInstance;
    /**
     * Filled by the per-class onResumBackName_BD broadcast; when non-empty, onResume calls this JS
     * method name with an empty payload.
     */
    private String onResumBackName = "";

    /**
     * Holds the activity itself, so context.getClass().getName() in the receiver gives the runtime
     * class name compared with thizz.
     */
    private Context context = WV14_.this;
    PushAgent mPushAgent;

    /**
     * Parsed from the isCache string extra with Boolean.valueOf: only a case-insensitive "true"
     * gives true, while null or any other text gives false.
     */
    private boolean isCache;
    private SPUtils spUtils;
    /**
     * After addToolBar at most one of toolBarBean and toolBarTwoBean is non-null, because setting
     * one clears the other; onOptionsItemSelected dispatches by whichever is set.
     */
    private ToolBarBean toolBarBean;//toolbar的JavaBean
    private ToolBarTwoBean toolBarTwoBean;//toolbar的JavaBean
    /**
     * Holds the last button visited by the loop in setToolBar1.
     */
    private ToolBarBean.ButtonListBean buttonBean;
    /**
     * Captured in onPrepareOptionsMenu; setToolBar1 and setToolBar2 add their items to it, so it
     * must be captured before a TOOLBAR_VIEW_SHOW broadcast is handled.
     */
    private Menu menu;
    private View divider;
    private View contToolBar;
    private TextView customTitle;


    /**
     * Order matters: views are bound before the receiver is registered because its branches touch
     * mWebView, the progress layer and the toolbar views, and the extras are read before the URL
     * check and WebView setup that depend on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view2);
        //服务
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();

        Utils.initSystemBar(this, R.color.sky_blue1);
        sInstance = this;
        InitViews();
        registerReceiver(mReceiver, mIntentFilter());
        para();
        getReceivedData();
        // finish() does not return, so the status bar, action bar and button listener setup below
        // still runs on an activity that is closing; only Setting() is skipped.
        if (url == null || url.length() == 0) {
            DebugFlags.logE(WV14_.this.getClass().getName() + "中url为空，不再加载webview，关闭类");
            WV14_.this.finish();
        } else {
            // Cookie sync for the target URL runs before Setting() issues the first load.
            WV_WebViewSettings.synCookies(this, url);
            Setting();
        }

        // colorPrimary is the starting status bar color; a toolbar broadcast with a
        // backgroundColor later replaces it through setToolBar1 or setToolBar2.
        setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setSupportActionBar();
        setSupportArrowActionBar(true);
        /*
        * 点击刷新重新连接
        * */
        refresh_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the error layer first, then reloads the launch URL held in url, not
                // whatever page the WebView last navigated to.
                error_rl.setVisibility(View.GONE);
                WV_WebViewSettings.webViewloadUrl(WV14_.this, mWebView, url);
            }
        });
        /*
        * 点击右上角叉叉关闭当前activity
        * */
        cha_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WV14_.this.finish();
            }
        });
    }

    /**
     * Registers this screen with StackManager on each resume, then, only when
     * MyApplication.mFinalCount equals 1, a callback name has been stored and the WebView exists,
     * calls that JS method with an empty payload; the stored name is kept, so each later
     * qualifying resume calls it again.
     */
    protected void onResume() {
        super.onResume();
        StackManager.updateActivityStack(this, JSname, mWebView);
        if (MyApplication.mFinalCount == 1 && onResumBackName != null && onResumBackName.length() > 0 && mWebView != null) {
            WV_AndroidCallJS.androidCallJSCustom1(this, "Up_Load_BD", mWebView, onResumBackName, "");
        }
    }

    /*
    * Android6.0以上，跳出授权框的选择之后触发--ActivityCompat.requestPermissions
    * 注意：只有调用了该方法才能回调该方法
    * */
    @Override
    public boolean handlePermissionResult(int requestCode, boolean result) {
        // Only the location request code is handled here; when granted, location starts with the
        // callback name stored by the open_location_BD broadcast and true is returned without
        // calling super.
        if (requestCode == LocationFactory.LOCATION_CODE) {
            if (result) {
                openLocation(context, locationJSMethod);
                return true;
            } else {
                // When denied, the page receives ERROR on the stored callback and the result still
                // falls through to super.handlePermissionResult.
                Toast.makeText(this, "定位权限被拒绝！", Toast.LENGTH_LONG).show();
                WV_AndroidCallJS.androidCallJSCustom1(this, "open_location_BD", mWebView, locationJSMethod, "ERROR");
            }
        }
        return super.handlePermissionResult(requestCode, result);
    }

    private void para() {
        spUtils = new SPUtils(this, "now_user_sp");
    }

    /*
    * 获取前一个activity传输进来的
     * 需要关闭当前Activity的URL和对应的JS方法名在window里面的名称
    * */
    private void getReceivedData() {
        // A failure reading URL toasts and finishes; url then keeps its initial empty value, so
        // onCreate's empty check also finishes.
        Intent inReceived = getIntent();
//加载地址
        try {
            url = inReceived.getStringExtra("URL");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(WV14_.this, "链接有问题", Toast.LENGTH_LONG).show();
            WV14_.this.finish();
        }

        try {
            //对应js的id，在window里面调用
            JSname = inReceived.getStringExtra("JSname");
            isCache = Boolean.valueOf(inReceived.getStringExtra("isCache"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every view the receiver, search and toolbar code use; relativeLayout is the container
     * the search box is inserted into.
     */
    private void InitViews() {
        ProgressBar_rl = (RelativeLayout) this.findViewById(R.id.web_view2_web_view_ProgressBar_rl);
        error_rl = (RelativeLayout) this.findViewById(R.id.web_view2_web_view_error_rl);
        refresh_bt = (Button) this.findViewById(R.id.web_view2_web_view_refresh_bt);
        cha_bt = (Button) this.findViewById(R.id.web_view2_cha_bt);
        mWebView = (WebView) this.findViewById(R.id.web_view2_web_view_webView1);
        set_ip_port = (TextView) findViewById(R.id.web_view2_set_ip_port);
        // Hands the set_ip_port view to SetOpenIPPortListener for its own listener setup.
        SetOpenIPPortListener.setOpenIPPortListenerControl(this, set_ip_port);
        relativeLayout = (RelativeLayout) findViewById(R.id.content);
        /*actionBar定义*/
        divider = bindViewId(R.id.divider);
        contToolBar = (View) bindViewId(R.id.contToolBar);
        customTitle = (TextView) bindViewId(R.id.customTitle);
    }

    /**
     * Both the settings helper and the chrome client receive the progress and error layers; they
     * are installed before webViewloadUrl so the first load already runs with them.
     */
    private void Setting() {
        //设置WebView属性，能够执行Javascript脚本
        WV_WebViewSettings.webViewSettings(WV14_.this, mWebView, ProgressBar_rl, error_rl, "", isCache);
        //设置WebChromeClient
        mWebView.setWebChromeClient(new WV_MyWebChromeClient(WV14_.this, mWebView, ProgressBar_rl, error_rl, ""));
        //加载并显示页面
        WV_WebViewSettings.webViewloadUrl(WV14_.this, mWebView, url);
    }

    /**
     * 由于当以上方法WebView无法处理下载事件或下载链接,只能靠宿主自己来实现下载行为.
     * 为了处理下载,得为mWebView声明DownLoadListener.
     * 当有下载链接事件发生时,就会掉用onDownloadStart,将下载链接等参数传进来.
     * 可以根据url是否能下载来决定是否将自己的activity出现在下载链接的候选栏中
     */
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype,
                                long contentLength) {
        // Logs every download parameter, but only the URL is passed on: an ACTION_VIEW intent lets
        // whichever app handles that URI take over.
        DebugFlags.logE("url=" + url);
        DebugFlags.logE("userAgent=" + userAgent);
        DebugFlags.logE("contentDisposition=" + contentDisposition);
        DebugFlags.logE("mimetype=" + mimetype);
        DebugFlags.logE("contentLength=" + contentLength);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /*
    * 对返回关闭键做响应
    * */
    private void backJudge(String IsForceClose) {
        // Exactly "1" finishes after 500 ms through a Handler on the calling thread's looper; any
        // other value, including null, goes to WV_WebViewSettings.WebViewGoBack.
        if (IsForceClose != null && IsForceClose.equals("1")) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    WV14_.this.finish();
                }
            }, 500);

        } else {
            WV_WebViewSettings.WebViewGoBack(WV14_.this, mWebView);
        }
    }

    /*
      * 对返回关闭键做响应
      * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always takes the non-forced path and returns without calling super, so the
        // Activity's default back handling does not start from here; other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backJudge("0");
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Clears the static handle only if no newer instance has replaced it.
        if (sInstance == this) {
            sInstance = null;
        }
        StackManager.deleteActivityStack(WV14_.this);
        WV_WebViewSettings.destroyWebView(this, mWebView);
        // The unregister is guarded so an exception there cannot stop super.onDestroy from running
        // after the stack entry and WebView are removed.
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Single-Uri chooser callback answered for request code 1 and nulled after delivery, so it is
     * answered at most once.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Multi-Uri chooser callback answered by onActivityResultAboveL for request code 2 and nulled
     * after delivery.
     */
    public ValueCallback<Uri[]> UploadMsg2;

    /*
     * 5.0以上拍照
     *
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1: a cancelled result or one without an intent delivers null; otherwise the
        // intent's single data URI is delivered.
        if (1 == requestCode) {
            if (null == mUploadMessage) {
                return;
            }
            Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
            DebugFlags.logE("onActivityResult111");
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (2 == requestCode) {
            // Exceptions from the multi-Uri path are caught and logged, so a malformed result does
            // not end the activity.
            try {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } catch (Exception e) {
                e.printStackTrace();
                DebugFlags.logE("onActivityResult222报错！！！");
            }
        } else if (requestCode == LocationFactory.LOCATION_CODE) {
            if (locationFactory.isOpenGPS()) {
                excuteLocation(locationFactory);
            }
        }
    }

    /*
    * 5.0以上拍照回调
    * */
    @TargetApi(21)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Builds the Uri array for the multi-Uri callback: a cancelled result or missing intent
        // delivers null, a ClipData with three items gives three URIs in order.
        if (requestCode != 2 || UploadMsg2 == null)
            return;
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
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
                // A non-null data string replaces the ClipData list entirely: three clip items
                // plus a data string leave results with only the one parsed URI.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        UploadMsg2.onReceiveValue(results);
        UploadMsg2 = null;
    }

    /**
     * Both actions are delivered to mReceiver, which acts only on JavaScriptinterface_BD.
     */
    private IntentFilter mIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CANCLE");
        intentFilter.addAction("JavaScriptinterface_BD");
        return intentFilter;
    }

    /**
     * Each branch reads its own extras from the broadcast; the Flag comparisons are exact and
     * case-sensitive.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("JavaScriptinterface_BD")) {
                String Flag = intent.getExtras().getString("Flag");
                // Loads the given URL into this WebView with the progress layer shown; a null url
                // or WebView hides the layer and toasts instead.
                if (Flag != null && Flag.equals("LA_URL_BD")) {
                    String url = intent.getExtras().getString("url");
                    DebugFlags.logE("登录界面广播接收url:" + url);
                    if (url != null && mWebView != null) {
                        ProgressBar_rl.setVisibility(View.VISIBLE);
                        mWebView.loadUrl(url);
                    } else {
                        Toast.makeText(WV14_.this, "加载失败", Toast.LENGTH_LONG).show();
                        ProgressBar_rl.setVisibility(View.GONE);
                    }
                } else if (Flag != null && Flag.equals("Finish_BD")) {
                    String content2 = intent.getExtras().getString("content");
                    String IsForceClose = intent.getExtras().getString("Force");//是否强制要关掉当前activity
                    DebugFlags.logD("当前类去掉后面：" + WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + ",收到内容" + content2);
                    // content must contain dealClassEnd of this class name as a substring, so one
                    // broadcast can name several screens; Force "1" finishes after a delay,
                    // anything else goes back.
                    if (content2 != null && (content2.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())) != -1)) {
                        backJudge(IsForceClose);
                    }
                } else if (Flag != null && Flag.equals("setJSInfor_BD")) {
                    String content = intent.getExtras().getString("content");//收到内容
                    JSONObject js2 = null;
                    try {
                        js2 = new JSONObject(content);
                        String JSMethodName = js2.optString("JSMethodName");//当前类的JS方法名
                        String JSMethodContent = js2.optString("JSMethodContent");//传递内容
                        if (JSMethodName != null && JSMethodName.length() > 0 && JSMethodContent != null && JSMethodContent.length() > 0) {
                            WV_AndroidCallJS.androidCallJSCustom1(WV14_.this, "Up_Load_BD", mWebView, JSMethodName, JSMethodContent);
                        } else {
                            Toast.makeText(context, "解析数据为空！", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
                    }
                } else if (Flag != null && Flag.equals("setJSInforSpecial_BD")) {
                    String content = intent.getExtras().getString("content");//收到内容
                    String specialClass = intent.getExtras().getString("specialClass");//指定对应的类接收
                    // Same forwarding as setJSInfor_BD, but only in instances whose dealClassEnd
                    // class name is a substring of specialClass; other instances ignore it without
                    // a toast.
                    if (specialClass != null && (specialClass.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())) != -1)) {
                        JSONObject js2 = null;
                        try {
                            js2 = new JSONObject(content);
                            String JSMethodName = js2.optString("JSMethodName");//当前类的JS方法名
                            String JSMethodContent = js2.optString("JSMethodContent");//传递内容
                            if (JSMethodName != null && JSMethodName.length() > 0 && JSMethodContent != null && JSMethodContent.length() > 0) {
                                WV_AndroidCallJS.androidCallJSCustom1(WV14_.this, "Up_Load_BD", mWebView, JSMethodName, JSMethodContent);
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
                    String content = intent.getExtras().getString("onResumBackName");
                    onResumBackName = content;//收到内容
                } else if (Flag != null && Flag.equals("SEARCH_VIEW_SHOW")) {
                    String content = intent.getExtras().getString("content");//收到内容
                    String jsCallback = intent.getExtras().getString("jsCallback");
                    String thizz = intent.getExtras().getString("thizz");
                    String className = WV14_.this.getClass().getName();
                    // Only the instance whose runtime class name equals thizz builds the search
                    // box.
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(className)) {
                        appSearchView(content, jsCallback);
                    } else {
                        DebugFlags.logE("SEARCH_VIEW_SHOW IS ERROR!");
                    }

                } else if (Flag != null && Flag.equals("open_location_BD")) {
                    String jsCallback = intent.getExtras().getString("jsCallback");
                    // locationJSMethod is overwritten before the thizz check, so a broadcast aimed
                    // at another screen still changes it here; only the matching screen requests
                    // permissions, whose outcome arrives in handlePermissionResult.
                    locationJSMethod = jsCallback;
                    String thizz = intent.getExtras().getString("thizz");
                    String className = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(className)) {
                        requestDangerousPermissions(CommonData.LOCATION_PERMISSIONS, LocationFactory.LOCATION_CODE);
                    } else {
                        DebugFlags.logE("OPEN_LOCATION_BD IS ERROR!");
                    }

                } else if (Flag != null && Flag.equals("TOOLBAR_VIEW_SHOW")) {//原生显示ToolBar
                    String content = intent.getExtras().getString("content");//收到内容
                    String type = intent.getExtras().getString("type");//type,标记区分Bean1.0还是2.0
                    String thizz = intent.getExtras().getString("thizz");
                    String className = context.getClass().getName();
                    // The toolbar container and its divider are made visible before addToolBar; a
                    // bean that parses to null hides them again.
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(className)) {
                        contToolBar.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);//actionbar中ToolBar之下的那条横线
                        addToolBar(content, type);
                    } else {
                        DebugFlags.logE("TOOLBAR_VIEW_SHOW IS ERROR!");
                    }
                } else if (Flag != null && Flag.equals("sliding_show")) {
                    String sliding = intent.getExtras().getString("sliding");//收到内容
                    String thizz = intent.getExtras().getString("thizz");
                    String className = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(className)) {
                        // Boolean.valueOf turns only a case-insensitive "true" into true; null or
                        // other text disables sliding.
                        Boolean enable = Boolean.valueOf(sliding);
                        DebugFlags.logE("SLIDING_SHOW: " + enable);
                        setEnableSliding(enable);
                    } else {
                        DebugFlags.logE("SLIDING_SHOW IS ERROR!");
                    }
//原生下载离线资源
                } else if (Flag != null && Flag.equals("DOWNLOAD_OFFLINE_RESOURCE")) {
                    String updateUrl = intent.getExtras().getString("updateUrl");//离线网页地址
                    String callBackJS = intent.getExtras().getString("callBackJS");//回调方法
                    String progress = intent.getExtras().getString("progress");//返回进度
                    String thizz = intent.getExtras().getString("thizz");//当前类
                    String className = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(className)) {
                        // Update URL, JS callback name, progress flag and this WebView are passed
                        // unchanged to CheckHtmlUpdate.
                        CheckHtmlUpdate.CheckAssetsIsCopyToSDCard(context, updateUrl, callBackJS, progress, mWebView);
                    } else {
                        DebugFlags.logE("DOWNLOAD_OFFLINE_RESOURCE IS ERROR!");
                    }
                }
            }
        }
    };

    /**
     * Created during activity construction, so it runs on the main looper; message 1 shows the
     * error layer only if the page is below 100 progress, stopping the timer first.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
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

    //加载错误界面
    private void loadError() {
        // Shows the error layer with its refresh button, toasts and hides the progress layer.
        DebugFlags.logE("执行loadError()！");
        error_rl.setVisibility(View.VISIBLE);
        Toast.makeText(this, "加载失败！", Toast.LENGTH_SHORT).show();
        ProgressBar_rl.setVisibility(View.GONE);
    }

    private SearchView searchView;
    private RelativeLayout relativeLayout;

    /**
     * 页面添加searchView EditText
     *
     * @param jsonStr
     * @param jsCallback
     */
    private void appSearchView(String jsonStr, String jsCallback) {
        // Both the JSON and the callback name are required; either being null or empty returns
        // without touching the layout.
        if (TextUtils.isEmpty(jsonStr) || TextUtils.isEmpty(jsCallback)) {
            return;
        }
        // Every SearchBean field is a string, converted below with Float.valueOf, Integer.valueOf
        // or Color.parseColor, which throw on text they cannot parse.
        SearchBean searchBean = new Gson().fromJson(jsonStr, SearchBean.class);
        DebugFlags.logE("appSearchView:  " + jsonStr + "--------callback: " + jsCallback);
        DebugFlags.logD("xian cheng 是: " + Thread.currentThread().getName());
        // At most one search box exists: the previous one is removed before a new one is built.
        if (searchView != null) {
            relativeLayout.removeView(searchView);
        }
        searchView = new SearchView(context);
        // Missing x or y becomes 0: {"x":"10","width":"300"} gives x 10, y 0, width 300 and height
        // 40.
        searchView.setX(searchBean.getX() != null ? Float.valueOf(searchBean.getX()) : 0);
        searchView.setY(searchBean.getY() != null ? Float.valueOf(searchBean.getY()) : 0);
        searchView.setQueryHint(TextUtils.isEmpty(searchBean.getPlaceholder()) ? "" : searchBean.getPlaceholder());
        // Shown expanded; an autofocus value of "true" in any case also takes touch focus and
        // opens the query field.
        searchView.setIconifiedByDefault(false);
        if (!TextUtils.isEmpty(searchBean.getAutofocus()) && Boolean.valueOf(searchBean.getAutofocus())) {
            searchView.setFocusable(true);
            searchView.requestFocusFromTouch();
            searchView.setIconified(false);
        }
        searchView.setPadding(-10, 0, 0, 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
        // A missing width fills the parent; a missing height falls back to 40 pixels.
        params.width = searchBean.getWidth() != null ? Integer.valueOf(searchBean.getWidth()) : ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = searchBean.getHeight() != null ? Integer.valueOf(searchBean.getHeight()) : 40;
        searchView.setLayoutParams(params);
        //surround color
        if (!TextUtils.isEmpty(searchBean.getBackgroundColor())) {
            if (searchBean.getBackgroundColor().indexOf("#") != -1) {
                int surColor = Color.WHITE;
                searchView.setBackgroundColor(!TextUtils.isEmpty(searchBean.getBackgroundColor()) ? Color.parseColor(searchBean.getBackgroundColor()) : surColor);
            } else {
                int wColor = Color.WHITE;
                searchView.setBackgroundColor(wColor);
            }
        }

        // Looks up the platform's query text field by the resource name android:id/search_src_text
        // so its colors, size and padding can be set directly.
        int search_src_text = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(search_src_text);
        // Text defaults to gray and 16 sp when color or fontSize is empty; the hint is always
        // #CCCCCC.
        textView.setTextColor(TextUtils.isEmpty(searchBean.getColor()) ? Color.GRAY : Color.parseColor(searchBean.getColor()));
        textView.setHintTextColor(Color.parseColor("#CCCCCC"));
        textView.setTextSize(TextUtils.isEmpty(searchBean.getFontSize()) ? 16 : Float.valueOf(searchBean.getFontSize()));
        textView.setPadding(5, 0, 0, 0);

        // Inserted at child index 3 of the content container, which needs at least three children
        // already for this index to be valid.
        relativeLayout.addView(searchView, 3);
        takeOutUnderLine(searchView);
        settingEvent(searchView, jsCallback);
    }

    /**
     * 注册事件
     *
     * @param searchView
     * @param jsCallback
     */
    private void settingEvent(final SearchView searchView, final String jsCallback) {
        if (searchView != null && !TextUtils.isEmpty(jsCallback)) {
            //设置搜索键按钮的事件
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    DebugFlags.logD("onQueryTextSubmit,query：" + query);
                    if (TextUtils.isEmpty(query)) {
                        Toast.makeText(context, "请输入要搜索的内容...", Toast.LENGTH_SHORT).show();
                    }
                    searchView.setFocusable(false);
                    searchView.clearFocus();

                    WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, jsCallback, query);

                    return true;
                }

                /**
                 * 设置输入框里面内容发生改变的事件
                 * 1. 如果内容改变设置内容清空回调短径
                 *
                 */
                @Override
                public boolean onQueryTextChange(String newText) {
                    // Only clearing the field sends an empty string to the callback; other edits
                    // are just logged, and returning false leaves default handling in place.
                    if (TextUtils.isEmpty(newText)) {
                        WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, jsCallback, "");
                    }
                    DebugFlags.logD("onQueryTextChange,newText：" + newText);
                    return false;
                }
            });
        } else {
            Toast toast = Toast.makeText(context, "回调的js方法不存在...", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * 去除searchView 的 上面的底线
     *
     * @param view
     */
    private void takeOutUnderLine(SearchView view) {
        // Reaches the platform SearchView's private mSearchPlate field by reflection and makes its
        // background transparent; any lookup failure is logged and the default background stays.
        if (view != null) {
            try {
                Field mSearchPlate = view.getClass().getDeclaredField("mSearchPlate");
                mSearchPlate.setAccessible(true);
                View mSearchPlateView = (View) mSearchPlate.get(view);
                mSearchPlateView.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /********************************************************************************************************************************************************************************************************************************************************************
     * 定位
     ********************************************************************************************************************************************************************************************************************************************************************/

    private LocationFactory locationFactory;
    private String locationJSMethod;

    /**
     * Gets the shared LocationFactory, initializes it with this context, then checks GPS before
     * starting; results go to locationJSMethod.
     */
    private void openLocation(Context context, String jsCallback) {
        locationFactory = LocationFactory.getInstance();
        locationFactory.initSetting(context);
        startLocation(locationFactory);
    }

    /**
     * Sends a LocationBean as JSON to the given JS method: success "1" when either coordinate is
     * non-zero, success "0" with both zeros for (0.0, 0.0), and success "0" with no coordinates
     * set for a null location.
     */
    public void callBackJS(Location location, String jsCallback) {
        LocationBean locationBean = new LocationBean();
        if (location != null) {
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
        String locationJson = new Gson().toJson(locationBean);
        DebugFlags.logD("callBackJS   locationJson: " + locationJson);
        WV_AndroidCallJS.androidCallJSCustom1(context, "open_location_BD", mWebView, jsCallback, locationJson);
    }


    /**
     * With GPS off, asks the user first; confirming opens the location settings for a result with
     * LOCATION_CODE, which onActivityResult picks up, while cancelling only dismisses the dialog.
     */
    private void startLocation(LocationFactory locationFactory) {
        boolean openGPS = locationFactory.isOpenGPS();
        if (openGPS) {
            excuteLocation(locationFactory);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
            Drawable icon = getDrawable(R.mipmap.ic_launcher_round);
            builder.setIcon(icon);
            builder.setTitle("GPS定位服务");
            builder.setMessage("GPS未打开，你是否打开?");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialoginterface, int i) {
                    dialoginterface.dismiss();
                    Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                    startActivityForResult(intent, LocationFactory.LOCATION_CODE);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialoginterface, int i) {
                    dialoginterface.dismiss();

                }
            });
            builder.show();
        }
    }

    /**
     * Both the first result and later changes go to callBackJS with locationJSMethod read at
     * delivery time, so a newer open_location_BD broadcast redirects the following updates.
     */
    private void excuteLocation(LocationFactory locationFactory) {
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
        // Keeps the menu reference that setToolBar1 and setToolBar2 fill.
        this.menu = menu;
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Version 1 toolbar: Home calls the bean's callJsMethod and returns true; button items are
        // matched by id against every list entry, each match calls its own method with its id as
        // text, and the call then continues to super.
        ToolBarBean toolBarBean = this.toolBarBean;
        if (toolBarBean != null) {
            //返回按钮的按钮点击事件现已拦截
            if (item.getItemId() == android.R.id.home) {
                String callJsMethod = this.toolBarBean.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, "点击系统返回按键...");

                return true;
            }

            List<ToolBarBean.ButtonListBean> buttonLists = this.toolBarBean.getButtonList();
            String callJsMethod = "";
            //同样的代码 功能太过耦合了
            if (buttonLists != null && buttonLists.size() > 0) {
                for (int i = 0; i < buttonLists.size(); i++) {
                    ToolBarBean.ButtonListBean buttonListBean = buttonLists.get(i);
                    if (buttonListBean != null && item.getItemId() == buttonListBean.getItemId()) {
                        callJsMethod = buttonListBean.getCallJsMethod();
                        WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, buttonListBean.getItemId() + "");

                    }
                }
            }
        }

        // Version 2 toolbar: Home or the single buttonBean1 item returns true after its JS call;
        // matches in buttonBean2's list call their method and fall through to super.
        if (toolBarTwoBean != null) {
            if (item.getItemId() == android.R.id.home) {
                String callJsMethod = toolBarTwoBean.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, "点击系统返回按键...");
                return true;
            }

            ToolBarTwoBean.ButtonBean1Bean buttonBean1Bean = toolBarTwoBean.getButtonBean1();
            if (buttonBean1Bean != null && item.getItemId() == buttonBean1Bean.getItemId()) {
                String callJsMethod = buttonBean1Bean.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, buttonBean1Bean.getItemId() + "");
                return true;
            }
            ToolBarTwoBean.ButtonBean2Bean buttonBean2Bean = toolBarTwoBean.getButtonBean2();
            if (buttonBean2Bean != null) {
                List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> ButtonDetailListBeans = buttonBean2Bean.getButtonBeanList();
                if (ButtonDetailListBeans != null && ButtonDetailListBeans.size() > 0) {
                    for (int j = 0; j < ButtonDetailListBeans.size(); j++) {
                        ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean ButtonDetailListBean = ButtonDetailListBeans.get(j);
                        if (ButtonDetailListBean != null && item.getItemId() == ButtonDetailListBean.getItemId()) {
                            String callJsMethod = ButtonDetailListBean.getCallJsMethod();
                            WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, ButtonDetailListBean.getItemId() + "");
                        }
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A non-empty type other than "0" parses version 1 into toolBarBean; null, empty or "0" parses
     * version 2. For example type "1" gives ToolBarBean and a missing type gives ToolBarTwoBean.
     */
    private void addToolBar(String content, String type) {
        Gson gson = new Gson();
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

    /**
     * A null bean, as Gson gives for null or empty JSON, hides the toolbar and divider and leaves
     * the menu unchanged.
     */
    private void setToolBar1(ToolBarBean toolBarBean) {
        if (toolBarBean == null) {
            contToolBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }
        // Every item these methods add is in group 0, so clearing that group replaces the previous
        // toolbar's buttons instead of stacking them.
        menu.removeGroup(0);

        List<ToolBarBean.ButtonListBean> buttonLists = toolBarBean.getButtonList();
        if (buttonLists != null && buttonLists.size() > 0) {
            customTitle.setPadding(0, 0, 0, 0);
            for (int i = 0; i < buttonLists.size(); i++) {
                buttonBean = buttonLists.get(i);
                // Item id, order and title come from the bean; the icon is looked up by name among
                // mipmap resources of this package.
                MenuItem menuItem = menu.add(0, buttonBean.getItemId(), i, buttonBean.getTitle());

                if (!TextUtils.isEmpty(buttonBean.getIcon())) {
                    menuItem.setIcon(getResources().getIdentifier(buttonBean.getIcon(), "mipmap", context.getPackageName()));
                }
                // Indexes 0 and 1 show on the bar if room allows, later ones go to overflow: four
                // buttons give two on the bar and two in the overflow menu.
                if (i > 1) {
                    //SHOW_AS_ACTION_NEVER不显示  SHOW_AS_ACTION_ALWAYS总显示   WITHTEXT靠空间夹显示
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                } else {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }
            }
        } else {
            // With no buttons the title gets 80 pixels of right padding; with buttons it gets
            // none.
            customTitle.setPadding(0, 0, 80, 0);
        }
        customTitle.setText((TextUtils.isEmpty(toolBarBean.getTitle()) ? "" : toolBarBean.getTitle()));
        // Title text defaults to empty and its color to white; a non-empty textColor goes through
        // Color.parseColor.
        customTitle.setTextColor((TextUtils.isEmpty(toolBarBean.getTextColor()) ? Color.WHITE : Color.parseColor(toolBarBean.getTextColor())));

        // One backgroundColor value colors both the toolbar and the status bar.
        if (!TextUtils.isEmpty(toolBarBean.getBackgroundColor())) {
            setToolBarBGColor(Color.parseColor(toolBarBean.getBackgroundColor()));
            setStatusBarColor(Color.parseColor(toolBarBean.getBackgroundColor()));
        }
        if (!TextUtils.isEmpty(toolBarBean.getBackIcon())) {
            int addressIcon = getResources().getIdentifier(toolBarBean.getBackIcon(), "mipmap", context.getPackageName());
            // The back icon is replaced only when the named mipmap resolves to a real id, since
            // getIdentifier returns 0 for unknown names.
            if (addressIcon > 0) {
                setActionBarIcon(addressIcon);
            }
        }
    }

    /**
     * Builds the version 2 toolbar: an optional lead button on the bar, then an optional second
     * button that is either an overflow list or one always-shown item.
     */
    private void setToolBar2(ToolBarTwoBean toolBarBean2) {
        if (toolBarBean2 == null) {
            contToolBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }
        menu.removeGroup(0);

        ToolBarTwoBean.ButtonBean1Bean buttonBean1Bean = toolBarBean2.getButtonBean1();
        if (buttonBean1Bean != null) {
            customTitle.setPadding(0, 0, 0, 0);
            MenuItem menuItem = menu.add(0, buttonBean1Bean.getItemId(), 0, buttonBean1Bean.getTitle());
            if (!TextUtils.isEmpty(buttonBean1Bean.getIcon())) {
                menuItem.setIcon(getResources().getIdentifier(buttonBean1Bean.getIcon(), "mipmap", context.getPackageName()));
            }
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        } else {
            customTitle.setPadding(0, 0, 80, 0);
        }

        ToolBarTwoBean.ButtonBean2Bean buttonBean2Bean = toolBarBean2.getButtonBean2();
        if (buttonBean2Bean != null) {
            // The later padding settings override the earlier one: a lead button with no
            // buttonBean2 ends with 80 pixels of right padding, and any buttonBean2 ends with
            // none.
            customTitle.setPadding(0, 0, 0, 0);
            List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> ButtonDetailListBeans = buttonBean2Bean.getButtonBeanList();
            if (ButtonDetailListBeans != null && ButtonDetailListBeans.size() > 0) {
                // The overflow icon changes only when the named mipmap resolves to a real id.
                if (!TextUtils.isEmpty(buttonBean2Bean.getIcon()) && getResources().getIdentifier(buttonBean2Bean.getIcon(), "mipmap", context.getPackageName()) > 0) {
                    Drawable overflow = ContextCompat.getDrawable(this, getResources().getIdentifier(buttonBean2Bean.getIcon(), "mipmap", context.getPackageName()));
                    setToolBarOverFlowIcon(overflow);
                }
                for (int j = 0; j < ButtonDetailListBeans.size(); j++) {
                    ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean ButtonDetailListBean = ButtonDetailListBeans.get(j);
                    // List items take orders 1, 2, 3 and so on after the lead button's order 0,
                    // and always sit in the overflow menu.
                    MenuItem menuDetail = menu.add(0, ButtonDetailListBean.getItemId(), j + 1, ButtonDetailListBean.getTitle());
                    if (!TextUtils.isEmpty(ButtonDetailListBean.getIcon())) {
                        menuDetail.setIcon(getResources().getIdentifier(ButtonDetailListBean.getIcon(), "mipmap", context.getPackageName()));
                    }
                    menuDetail.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }
            } else {
                // Without a list, buttonBean2 becomes one always-visible item with order 2.
                MenuItem menuDetail2 = menu.add(0, buttonBean2Bean.getItemId(), 2, buttonBean2Bean.getTitle());
                if (!TextUtils.isEmpty(buttonBean2Bean.getIcon())) {
                    menuDetail2.setIcon(getResources().getIdentifier(buttonBean2Bean.getIcon(), "mipmap", context.getPackageName()));
                }
                //SHOW_AS_ACTION_NEVER不显示  SHOW_AS_ACTION_ALWAYS总显示   WITHTEXT靠空间夹显示
                menuDetail2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        } else {
            customTitle.setPadding(0, 0, 80, 0);
        }

        customTitle.setText((TextUtils.isEmpty(toolBarBean2.getTitle()) ? "" : toolBarBean2.getTitle()));
        customTitle.setTextColor((TextUtils.isEmpty(toolBarBean2.getTextColor()) ? Color.WHITE : Color.parseColor(toolBarBean2.getTextColor())));

        // As in version 1, one backgroundColor value colors both the toolbar and the status bar.
        if (!TextUtils.isEmpty(toolBarBean2.getBackgroundColor())) {
            setToolBarBGColor(Color.parseColor(toolBarBean2.getBackgroundColor()));
            setStatusBarColor(Color.parseColor(toolBarBean2.getBackgroundColor()));
        }

        if (!TextUtils.isEmpty(toolBarBean2.getBackIcon())) {
            int addressIcon = getResources().getIdentifier(toolBarBean2.getBackIcon(), "mipmap", context.getPackageName());
            if (addressIcon > 0) {
                setActionBarIcon(addressIcon);
            }
        }
    }
}
