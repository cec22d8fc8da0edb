/*
 * Hosts a WebView page opened from an intent URL and acts as the native end of a broadcast bridge.
 * Page-side interface code sends "JavaScriptinterface_BD" broadcasts, and their "Flag" extra picks
 * a branch in mReceiver: load a URL, go back or close, call a named JS function, show a native
 * SearchView, start location, build toolbar menu items, toggle sliding, or fetch offline
 * resources. Answers go back to the page through WV_AndroidCallJS.androidCallJSCustom1, using a JS
 * function name the page supplied. onCreate binds views, reads the intent and registers the
 * receiver before it loads the page, so broadcasts sent during loading are caught. Fields carry
 * state between callbacks: locationJSMethod links a location request to its results, toolBarBean
 * or toolBarTwoBean links a toolbar build to menu clicks, and menu must be captured before any
 * toolbar is built.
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

public class WV20_ extends SlindingActivity {

    /**
     * Views bound in InitViews, so they are null until onCreate has called it; ProgressBar_rl and
     * error_rl are also handed to the WebView settings and chrome client, which share control of
     * them.
     */
    WebView mWebView;
    RelativeLayout ProgressBar_rl;
    RelativeLayout error_rl;
    Button refresh_bt;
    Button cha_bt;
    ImageView new_work_details_headerback;

    /**
     * 上一个界面传过来需要打开的默认的URL
     */
    String url = "";
    String Account = "";
    String Password = "";

    PushAgent mPushAgent;
    /**
     * Parsed with Boolean.valueOf from a string extra, so only "true" in any letter case gives
     * true; a missing extra gives false. Passed to webViewSettings.
     */
    private boolean isCache;

    private String LocalVersion = "";
    private String version = "";
    private String versionState = "";
    private String versionURL = "";
    private String versionDescription = "";
    Timer timer;
    TimerTask tt;
    private Menu menu;

    /**
     * 上一个界面传过来需要打开的默认的js方法名
     */
    String JSname = "";
    /**
     * 页面A打开页面B，页面B关闭回到页面A时，需要给A传的data
     */
    private String onResumBackName = "";//OnResume 界面回调的js方法名称
    /**
     * Written by the open_location_BD branch and read later, when the permission result, the
     * settings-screen return or a location update arrives; each new request replaces it.
     */
    private String locationJSMethod;//位置信息回调的js方法名称
    private SPUtils spUtils;
    /**
     * The activity itself. Inside mReceiver.onReceive, the parameter named context hides this
     * field, so the receiver's class-name checks use the Context handed to onReceive.
     */
    private Context context = this;
    TextView set_ip_port;
    private SearchView searchView;
    private RelativeLayout relativeLayout;
    private View divider;
    private View contToolBar;
    private TextView customTitle;
    private LocationFactory locationFactory;
    private ToolBarBean toolBarBean;
    private ToolBarTwoBean toolBarTwoBean;
    private ToolBarBean.ButtonListBean buttonBean;
    /**
     * Pending multi-file chooser callback; onActivityResultAboveL hands it the result once and
     * then clears it, so each callback fires at most once.
     */
    public ValueCallback<Uri[]> UploadMsg2;
    /**
     * Single-URI chooser callback consumed under request code 1 and cleared after delivery.
     */
    private ValueCallback<Uri> mUploadMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view2);
        //打开友盟推送
        mPushAgent = PushAgent.getInstance(this);
        // Starts the push agent's per-launch tracking before any view work.
        mPushAgent.onAppStart();

        Utils.initSystemBar(this, R.color.sky_blue1);
        // The static points to the newest instance; onDestroy clears it only while it still points
        // to this one, so an older instance closing does not wipe a newer reference.
        sInstance = this;
        InitViews();
        // para and getReceivedData run before the URL check below, because that check reads the
        // url field that getReceivedData fills.
        para();
        getReceivedData();
        // Registered before the load so page broadcasts during the first load are handled; the
        // matching unregister is in onDestroy.
        registerReceiver(mReceiver, mIntentFilter());
        // getStringExtra gives null when the "URL" extra is absent, hence the null check besides
        // the empty check.
        if (url != null && url.length() != 0) {
            // Cookies are synced for this URL before Setting() issues the first load, so that load
            // carries them.
            WV_WebViewSettings.synCookies(this, url);
            Setting();
        }
        else {
            DebugFlags.logE(getClass().getName() + "中url为空，不再加载webview，关闭类");
            // finish() only schedules the close, so the status bar, action bar and button
            // listeners below are still set up on this path.
            finish();
        }
        // Default status bar color; a toolbar broadcast with a backgroundColor replaces it in
        // setToolBar1 or setToolBar2.
        setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setSupportActionBar();
        setSupportArrowActionBar(true);
        refresh_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Retry hides the error layer and reloads the URL from the intent, not the page
                // that failed, so in-page navigation is lost on retry.
                error_rl.setVisibility(View.GONE);
                //此时在页面加载失败界面点击重新加载时需要加载默认的登录界面
                WV_WebViewSettings.webViewloadUrl(WV20_.this, mWebView, url);
            }
        });


        cha_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The close button on the error layer closes the activity instead of retrying.
                finish();

            }
        });

    }

    @Override
    public boolean handlePermissionResult(final int permissionRequestCode, boolean isPermissionOk) {
        if (permissionRequestCode == LocationFactory.LOCATION_CODE) {
            if (isPermissionOk) {
                openLocation(context, locationJSMethod);
                return true;
            } else {
                Toast.makeText(this, "定位权限被拒绝！", Toast.LENGTH_LONG).show();
                WV_AndroidCallJS.androidCallJSCustom1(WV20_.this, "open_location_BD", mWebView, locationJSMethod, "ERROR");
            }
        }
        return super.handlePermissionResult(permissionRequestCode, isPermissionOk);
    }

    @Override
    protected void onResume() {
        // Runs when the activity returns to the foreground, such as after a page opened from here
        // is closed.
        super.onResume();
        //生命周期执行
        StackManager.updateActivityStack(this, JSname, mWebView);

        // The page's JS function is called with an empty argument only when
        // MyApplication.mFinalCount is exactly 1 and a name was registered through the
        // onResumBackName broadcast branch; otherwise nothing is sent.
        if (MyApplication.mFinalCount == 1 && onResumBackName != null && onResumBackName.length() > 0) {
            if (mWebView != null) {
                WV_AndroidCallJS.androidCallJSCustom1(this, "Up_Load_BD", mWebView, onResumBackName, "");
            }
        }

    }

    /**
     * ================Para函数=======================================================
     */
    private void para() {
        // Preference helper opened on the "now_user_sp" file.
        spUtils = new SPUtils(this, "now_user_sp");
    }

    /**
     * 得到接收过来的值，即要访问的URL
     */
    private void getReceivedData() {
        // All three extras are read as strings: "URL", "JSname", and "isCache", which is a string
        // even though it holds a boolean.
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
            // Boolean.valueOf(String) does not throw, so a missing or malformed isCache extra
            // gives false rather than reaching the catch.
            isCache = Boolean.valueOf(intent.getStringExtra("isCache"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * ================
     * 初始化view对象
     */
    private void InitViews() {
        ProgressBar_rl = (RelativeLayout) findViewById(R.id.web_view2_web_view_ProgressBar_rl);
        error_rl = (RelativeLayout) findViewById(R.id.web_view2_web_view_error_rl);
        refresh_bt = (Button) findViewById(R.id.web_view2_web_view_refresh_bt);
        cha_bt = (Button) findViewById(R.id.web_view2_cha_bt);
        mWebView = (WebView) findViewById(R.id.web_view2_web_view_webView1);

        //修改ip和端口号
        set_ip_port = (TextView) findViewById(R.id.web_view2_set_ip_port);
        // The IP/port TextView gets its listener from SetOpenIPPortListener as soon as it is
        // bound.
        SetOpenIPPortListener.setOpenIPPortListenerControl(this, set_ip_port);

        relativeLayout = (RelativeLayout) findViewById(R.id.content);

        // bindViewId comes from the superclass; these three views form the custom toolbar that the
        // toolbar broadcast shows and fills.
        divider = bindViewId(R.id.divider);
        contToolBar = bindViewId(R.id.contToolBar);
        customTitle = (TextView) bindViewId(R.id.customTitle);
    }

    /**
     * ============WebView的设置函数=================================================
     */
    private void Setting() {
        // Settings and the chrome client are installed before webViewloadUrl, so they already
        // apply to the first page load.
        WV_WebViewSettings.webViewSettings(this, mWebView, ProgressBar_rl, error_rl, "", isCache);
        mWebView.setWebChromeClient(new WV_MyWebChromeClient(this,
                mWebView, ProgressBar_rl, error_rl, ""));
        WV_WebViewSettings.webViewloadUrl(this, mWebView, url);
    }

    public static WV20_ sInstance;

    /**
     * 下载链接交给系统打开
     *
     * @param url
     * @param userAgent
     * @param contentDisposition
     * @param mimetype
     * @param contentLength
     */
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        DebugFlags.logE("url=" + url);
        DebugFlags.logE("userAgent=" + userAgent);
        DebugFlags.logE("contentDisposition=" + contentDisposition);
        DebugFlags.logE("mimetype=" + mimetype);
        DebugFlags.logE("contentLength=" + contentLength);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * 根据传入的字符串做判断决定返回上页还是本页
     */
    private void backJudge(String finishJudge) {
        // A Force value of "1" closes the activity after a 500 ms delay posted on the current
        // thread's looper; "0", "" or null go back one step in WebView history through
        // WebViewGoBack.
        if (finishJudge != null && finishJudge.equals("1")) {
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500);
        }//finishJudge为"1",finish (本页)
        else {

            WV_WebViewSettings.WebViewGoBack(WV20_.this, mWebView);

        }//finishJudge为""或者"0",WebViewGoBack (web_view上一页)
    }

    /**
     * ===========按下手机“回退”键，处理函数====================================================
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always means web history back here; super.onKeyDown is not called for it,
        // so the activity's own back handling is not started from this method.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backJudge("0");
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * ================重写onDestroy==========================================================
     */
    @Override
    protected void onDestroy() {
        // The stack entry and static reference are cleared before the WebView is destroyed, so
        // neither keeps pointing at a torn-down activity.
        StackManager.deleteActivityStack(this);
        if (sInstance == this) {
            sInstance = null;
        }
        WV_WebViewSettings.destroyWebView(this, mWebView);
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch keeps onDestroy reaching super.onDestroy.
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Request code 1 is the single-file chooser, 2 the multi-file chooser, and
        // LocationFactory.LOCATION_CODE the return from the system location settings opened in
        // startLocation.
        if (1 == requestCode) {
            if (null == mUploadMessage) {
                return;
            }
            // A cancelled chooser or a missing intent delivers null, which tells the WebView no
            // file was picked.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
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
        } else if(requestCode == LocationFactory.LOCATION_CODE) {
            // Returning from settings, GPS is checked again; if the user left it off, nothing is
            // sent to the page. locationFactory was set in openLocation before the settings screen
            // opened.
            if(locationFactory.isOpenGPS()) {
                excuteLocation(locationFactory);
            }
        }
    }

    @TargetApi(21)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        // Without a pending UploadMsg2 the result is dropped, since there is no callback to
        // answer.
        if (requestCode != 2 || UploadMsg2 == null)
            return;
        Uri[] results = null;
        // Any result other than RESULT_OK leaves results null, which the WebView takes as a
        // cancelled pick.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                // Multiple selections arrive as ClipData; for example, three picked files give a
                // three-element array in selection order.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // When the intent also has a data string, it replaces the clip array with a
                // one-element array holding just that URI.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        UploadMsg2.onReceiveValue(results);
        // Cleared after delivery so the same callback is not answered twice.
        UploadMsg2 = null;
    }

    /**
     * =================编写广播接收者
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {//收到广播回调的js方法
            // "CANCLE" is also in the filter, but only this action is handled, so CANCLE
            // broadcasts are ignored here.
            if (intent.getAction().equals("JavaScriptinterface_BD")) {//本页唯一处理的action
                String judge = intent.getExtras().getString("Flag");
                // This branch has no class check, so every registered instance of this activity
                // that receives it loads the URL.
                if (judge != null && judge.equals("LA_URL_BD")) {//加载webview用的
                    String url = intent.getExtras().getString("url");
                    DebugFlags.logE("登录界面广播接收url:" + url);
                    if (url != null && mWebView != null) {
                        // The progress layer is shown before loadUrl; the WebView clients given
                        // the same layout in Setting work with it from there.
                        ProgressBar_rl.setVisibility(View.VISIBLE);
                        mWebView.loadUrl(url);
                    } else {
                        Toast.makeText(WV20_.this, "加载失败", Toast.LENGTH_LONG).show();
                        ProgressBar_rl.setVisibility(View.GONE);
                    }
                } else if (judge != null && judge.equals("Finish_BD")) {//finishJudge返回上页还是本页
                    String give_content = intent.getExtras().getString("content");
                    String needFinishJudge = intent.getExtras().getString("Force");
                    DebugFlags.logD("当前类去掉后面：" + WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + ",收到内容" + give_content);
                    // The content extra holds class names; this instance reacts only if the
                    // trimmed name from dealClassEnd appears anywhere in it. The Force extra then
                    // picks finish ("1") or history back (anything else).
                    if (give_content != null && give_content.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())) != -1) {//传过来的类名称中包含此类名称时才处理
                        backJudge(needFinishJudge);
                    }
                } else if (judge != null && judge.equals("setJSInfor_BD")) {//一定会回调js方法,js的不同方法逻辑的处理放到js里面
                    //方法名+对该方法的反馈,需要js处理的内容
                    String give_content = intent.getExtras().getString("content");
                    try {
                        // Content must be a JSON object; optString returns "" for a missing key,
                        // so an absent JSMethodName or JSMethodContent leads to the toast, not to
                        // a call.
                        JSONObject jb = new JSONObject(give_content);
                        String JSMetohdName = jb.optString("JSMethodName");
                        String JSMetohdContent = jb.optString("JSMethodContent");
                        //js按照方法名解析，必须传递方法名
                        if (JSMetohdName != null && JSMetohdName.length() > 0
                                && JSMetohdContent != null && JSMetohdContent.length() > 0) {
                            WV_AndroidCallJS.androidCallJSCustom1(WV20_.this, "Up_Load_BD", mWebView, JSMetohdName, JSMetohdContent);//调用js方法
                        } else {
                            Toast.makeText(context, "解析数据为空！", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
                    }
                } else if (judge != null && judge.equals("setJSInforSpecial_BD")) {//一定会回调js方法,js的不同方法逻辑的处理放到js里面
                    //js方法名-------js反馈,js需要的请求内容
                    String give_content = intent.getExtras().getString("content"); //该实例接受的内容
                    String specialClass = intent.getExtras().getString("specialClass"); //指定接受回调js方法的类名

                    // Same JSON handling as setJSInfor_BD, but only the instance whose trimmed
                    // class name appears in specialClass runs it; setJSInfor_BD has no such
                    // filter.
                    if (specialClass != null && specialClass.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())) != -1) {
                        try {
                            JSONObject jb = new JSONObject(give_content);
                            String JSMetohdName = jb.optString("JSMethodName");
                            String JSMetohdContent = jb.optString("JSMethodContent");
                            //js按照方法名解析，必须传递方法名
                            if (JSMetohdName != null && JSMetohdName.length() > 0
                                    && JSMetohdContent != null && JSMetohdContent.length() > 0) {
                                WV_AndroidCallJS.androidCallJSCustom1(WV20_.this, "Up_Load_BD", mWebView, JSMetohdName, JSMetohdContent);//调用js方法
                            } else {
                                Toast.makeText(context, "解析数据为空！", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
                        }
                    }


                } else if (judge != null && judge.equals(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + "onResumBackName_BD")) {
                    DebugFlags.logD(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + "类接收JS发过来,onResumBackName");
                    String name = intent.getExtras().getString("onResumBackName");
                    onResumBackName = name;
                } else if (judge != null && judge.equals("SEARCH_VIEW_SHOW")) {
                    String content = intent.getExtras().getString("content");
                    String jsCallback = intent.getExtras().getString("jsCallback");
                    String thizz = intent.getExtras().getString("thizz");
                    // The class name comes from WV20_.this here, while the later thizz branches
                    // read it from the onReceive context parameter.
                    String className = WV20_.this.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(className))
                        appSearchView(content, jsCallback);
                    else
                        DebugFlags.logE("SEARCH_VIEW_SHOW IS ERROR!");
                } else if (judge != null && judge.equals("open_location_BD")) {
                    // The callback name is stored before the thizz check, so even a broadcast
                    // aimed at another class replaces it here.
                    locationJSMethod = intent.getExtras().getString("jsCallback");
                    String thizz = intent.getExtras().getString("thizz");
                    String className = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(className)) {
                        // The permission result comes back through handlePermissionResult, which
                        // starts location on grant.
                        requestDangerousPermissions(CommonData.LOCATION_PERMISSIONS, LocationFactory.LOCATION_CODE);
                    } else
                        DebugFlags.logE("OPEN_LOCATION_BD IS ERROR!");
                } else if (judge != null && judge.equals("TOOLBAR_VIEW_SHOW")) {
                    String content = intent.getExtras().getString("content");
                    String type = intent.getExtras().getString("type");
                    String thizz = intent.getExtras().getString("thizz");
                    String className = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(className)) {
                        // The toolbar and divider are shown before parsing; if the parsed bean is
                        // null, setToolBar1 or setToolBar2 hides them again.
                        contToolBar.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                        addToolBar(content, type);
                    } else
                        DebugFlags.logE("TOOLBAR_VIEW_SHOW IS ERROR!");
                } else if (judge != null && judge.equals("sliding_show")) {
                    String sliding = intent.getExtras().getString("sliding");
                    String thizz = intent.getExtras().getString("thizz");
                    String className = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(className)) {
                        // Boolean.valueOf makes "true" in any letter case enable sliding; any
                        // other value, null included, disables it.
                        Boolean slidingb = Boolean.valueOf(sliding);
                        DebugFlags.logE("SLIDING_SHOW: " + slidingb);
                        setEnableSliding(slidingb);
                    } else
                        DebugFlags.logE("SLIDING_SHOW IS ERROR!");
                } else if (judge != null && judge.equals("DOWNLOAD_OFFLINE_RESOURCE")) {
                    String updateUrl = intent.getExtras().getString("updateUrl");
                    String callBackJS = intent.getExtras().getString("callBackJS");
                    String progress = intent.getExtras().getString("progress");
                    String thizz = intent.getExtras().getString("thizz");
                    String className = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(className)) {
                        // The update URL, JS callback name, progress value and WebView are handed
                        // to CheckHtmlUpdate, which does the offline-resource work.
                        CheckHtmlUpdate.CheckAssetsIsCopyToSDCard(context, updateUrl, callBackJS, progress, mWebView);
                    } else
                        DebugFlags.logE("DOWNLOAD_OFFLINE_RESOURCE IS ERROR!");
                }
            }
        }
    };
    /**
     * 添加过滤器
     */
    private IntentFilter mIntentFilter() {
        // The filter decides which broadcasts reach mReceiver; the Flag inside each one picks the
        // branch.
        IntentFilter filter = new IntentFilter();
        filter.addAction("CANCLE");
        filter.addAction("JavaScriptinterface_BD");
        return filter;
    }

    /**
     * 处理消息
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 treats a page still below 100 percent progress as failed. The timer is
            // cancelled and purged first so it cannot post the same check again.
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

    /**
     * 加载失败
     */
    private void loadError() {
        DebugFlags.logE("执行loadError()！");
        // The error layer with its retry and close buttons is shown, and the progress layer is
        // hidden.
        error_rl.setVisibility(View.VISIBLE);
        Toast.makeText(WV20_.this, "加载失败！", Toast.LENGTH_SHORT).show();
        ProgressBar_rl.setVisibility(View.GONE);
    }

    /**
     * 展示search控件
     *
     * @param content
     */
    private void appSearchView(String content, final String jsCallback) {
        // Both the JSON content and the callback name are required; if either is empty, no view is
        // created.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(jsCallback))
            return;
        Gson gson = new Gson();
        final SearchBean searchBean = gson.fromJson(content, SearchBean.class);
        DebugFlags.logE("appSearchView:  " + content + "--------callback: " + jsCallback);
        DebugFlags.logD("xian cheng 是: " + Thread.currentThread().getName());
        // Any earlier SearchView is removed first, so at most one exists per activity and the
        // newest configuration replaces the old one.
        if (searchView != null) {
            relativeLayout.removeView(searchView);
        }
        searchView = new SearchView(context);
        // x and y are strings in the bean, parsed to floats; missing values place the view at 0.
        searchView.setX(searchBean.getX() != null ? Float.valueOf(searchBean.getX()) : 0);
        searchView.setY(searchBean.getY() != null ? Float.valueOf(searchBean.getY()) : 0);
        searchView.setQueryHint(TextUtils.isEmpty(searchBean.getPlaceholder()) ? "" : searchBean.getPlaceholder());
        searchView.setIconifiedByDefault(false);
        // Autofocus applies only for a string Boolean.valueOf reads as true, such as "true" or
        // "TRUE".
        if (!TextUtils.isEmpty(searchBean.getAutofocus()) && Boolean.valueOf(searchBean.getAutofocus())) {
            searchView.setFocusable(true);
            searchView.requestFocusFromTouch();
            searchView.setIconified(false);
        }
        searchView.setPadding(-10, 0, 0, 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
        // width and height are string pixel values; for example {"width":"300"} gives width 300 px
        // and the default height of 40 px, and a missing width gives MATCH_PARENT.
        params.width = searchBean.getWidth() != null ? Integer.valueOf(searchBean.getWidth()) : LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = searchBean.getHeight() != null ? Integer.valueOf(searchBean.getHeight()) : 40;
        searchView.setLayoutParams(params);
        if (!TextUtils.isEmpty(searchBean.getBackgroundColor())) {
            // A background color is applied only when it contains "#"; any other non-empty value
            // gives white, and an empty one keeps the view's default.
            if (searchBean.getBackgroundColor().indexOf("#") != -1) {
                searchView.setBackgroundColor(!TextUtils.isEmpty(searchBean.getBackgroundColor()) ? Color.parseColor(searchBean.getBackgroundColor()) : Color.WHITE);
            } else {
                searchView.setBackgroundColor(Color.WHITE);
            }
        }
        // The full resource name includes package and type, so both extra arguments can be null;
        // the result is the SearchView's internal query text field.
        int textId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(textId);
        textView.setTextColor(TextUtils.isEmpty(searchBean.getColor()) ? Color.GRAY : Color.parseColor(searchBean.getColor()));
        textView.setHintTextColor(Color.parseColor("#CCCCCC"));
        textView.setTextSize(TextUtils.isEmpty(searchBean.getFontSize()) ? 16 : Float.valueOf(searchBean.getFontSize()));
        textView.setPadding(5, 0, 0, 0);
        // Inserted at child index 3 of the content layout, which fixes its drawing order among the
        // existing children.
        relativeLayout.addView(searchView, 3);
        takeOutUnderLine(searchView);
        settingEvent(searchView, jsCallback);
    }

    private void settingEvent(final SearchView searchView, final String jsCallback) {
        // Without a callback name no listener is attached and the user is told the JS method is
        // missing.
        if (searchView == null || TextUtils.isEmpty(jsCallback)) {
            Toast.makeText(context, "回调的js方法不存在...", Toast.LENGTH_SHORT).show();
            return;
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                DebugFlags.logD("onQueryTextSubmit,query：" + query);
                // An empty query only adds a toast; the JS callback still receives the (empty)
                // query below.
                if (TextUtils.isEmpty(query))
                    Toast.makeText(context, "请输入要搜索的内容...", Toast.LENGTH_SHORT).show();
                // Focus is dropped so the search field stops editing after a submit.
                searchView.setFocusable(false);
                searchView.clearFocus();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, jsCallback, query);
                // Returning true marks the submit as handled by this listener.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The page gets "" only when the field becomes empty, such as after clearing it,
                // so it can reset; other text changes are only logged.
                if (TextUtils.isEmpty(newText))
                    WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, jsCallback, "");
                DebugFlags.logD("onQueryTextChange,newText：" + newText);
                return false;
            }
        });
    }

    /*去掉搜索框底部的下划线*/
    private void takeOutUnderLine(SearchView searchView) {
        if (searchView == null)
            return;
        try {
            // Reads the private mSearchPlate field from the runtime SearchView class by
            // reflection; any failure is caught and the plate keeps its default background.
            Field underlineField = searchView.getClass().getDeclaredField("mSearchPlate");
            underlineField.setAccessible(true);
            View underlineView = (View) underlineField.get(searchView);
            underlineView.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启GPS定位
     *
     * @param context
     */
    private void openLocation(Context context, String jsMethod) {
        // Location state lives in the LocationFactory singleton, initialised with this context
        // before the GPS check in startLocation.
        locationFactory = LocationFactory.getInstance();
        locationFactory.initSetting(context);
        startLocation(locationFactory);
    }

    /**
     * 将位置信息正确展示给js，按照方法回调
     *
     * @param location
     * @param jsMethod
     */
    public void callBackJS(Location location, String jsMethod) {
        LocationBean locationBean = new LocationBean();
        // success is "1" only for a non-null location whose coordinates are not both zero; for
        // example longitude 0 and latitude 0 give success "0" with the zeros still set, and a null
        // location sets only success "0".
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
        // Sent as a Gson JSON string under "open_location_BD" to the JS function named by
        // jsMethod.
        String locationJson = gson.toJson(locationBean);
        DebugFlags.logD("callBackJS   locationJson: " + locationJson);
        WV_AndroidCallJS.androidCallJSCustom1(context, "open_location_BD", mWebView, jsMethod, locationJson);
    }

    private void startLocation(LocationFactory locationFactory) {
        // If GPS is off, a dialog offers the system location settings; "确定" opens them with
        // LOCATION_CODE so the return lands in onActivityResult, and "取消" closes the dialog
        // without telling the page.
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
                    Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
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
        // Both the first result and later changes go to callBackJS. locationJSMethod is read when
        // each callback runs, so a newer open_location_BD request redirects updates already in
        // progress.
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

    /*保存菜单引用，供自定义toolBar添加按钮使用*/
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // setToolBar1 and setToolBar2 write to this menu, so it must be captured here before a
        // toolbar broadcast is handled.
        this.menu = menu;
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // addToolBar keeps only one of the two beans non-null, so only one of these blocks acts on
        // a click.
        if (toolBarBean != null) {
            // The home arrow is consumed and reported to the toolbar's callJsMethod with a fixed
            // message.
            if (item.getItemId() == android.R.id.home) {
                String callJsMethod = toolBarBean.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, "点击系统返回按键...");
                return true;
            }
            List<ToolBarBean.ButtonListBean> buttonList = toolBarBean.getButtonList();
            if (buttonList != null && buttonList.size() > 0) {
                for (int i = 0; i < buttonList.size(); i++) {
                    ToolBarBean.ButtonListBean buttonBean = buttonList.get(i);
                    // Buttons are matched by item id and the page receives that id as a string,
                    // for example "5" for item id 5. The loop does not return, so the click still
                    // reaches super.
                    if (buttonBean != null && item.getItemId() == buttonBean.getItemId()) {
                        String callJsMethod = buttonBean.getCallJsMethod();
                        WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, "" + buttonBean.getItemId());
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
            // The single button is matched by id and the click is consumed; list buttons below
            // fall through to super like those in the first block.
            if (buttonBean1 != null && item.getItemId() == buttonBean1.getItemId()) {
                String callJsMethod = buttonBean1.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, "" + buttonBean1.getItemId());
                return true;
            }
            ToolBarTwoBean.ButtonBean2Bean buttonBean2 = toolBarTwoBean.getButtonBean2();
            if (buttonBean2 != null) {
                List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanList = buttonBean2.getButtonBeanList();
                if (buttonBeanList != null && buttonBeanList.size() > 0) {
                    for (int i = 0; i < buttonBeanList.size(); i++) {
                        ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean buttonBeanListBean = buttonBeanList.get(i);
                        if (buttonBeanListBean != null && item.getItemId() == buttonBeanListBean.getItemId()) {
                            String callJsMethod = buttonBeanListBean.getCallJsMethod();
                            WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, "" + buttonBeanListBean.getItemId());
                        }
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void addToolBar(String content, String type) {
        Gson gson = new Gson();
        // An empty type or "0" selects the ToolBarTwoBean layout; any other value selects
        // ToolBarBean. The other bean is cleared so menu clicks are matched against only the
        // current toolbar.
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
        // Items are added with Menu.NONE, which is group 0, so this call removes the items from
        // the previous toolbar broadcast before new ones are added.
        menu.removeGroup(0);
        List<ToolBarBean.ButtonListBean> buttonList = toolBarBean.getButtonList();
        if (buttonList != null && buttonList.size() > 0) {
            customTitle.setPadding(0, 0, 0, 0);
            for (int i = 0; i < buttonList.size(); i++) {
                buttonBean = buttonList.get(i);
                MenuItem item1 = menu.add(Menu.NONE, buttonBean.getItemId(), i, buttonBean.getTitle());
                if (!TextUtils.isEmpty(buttonBean.getIcon())) {
                    item1.setIcon(getResources().getIdentifier(buttonBean.getIcon(), "mipmap", context.getPackageName()));
                }
                // The first two buttons show on the bar if there is room and the rest go to
                // overflow; four buttons give two on the bar and two in overflow.
                if (i > 1)
                    item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                else
                    item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        } else {
            // With no buttons the title gets 80 px of right padding; otherwise its padding is
            // zero.
            customTitle.setPadding(0, 0, 80, 0);
        }
        customTitle.setText(TextUtils.isEmpty(toolBarBean.getTitle()) ? "" : toolBarBean.getTitle());
        // textColor and backgroundColor must be strings Color.parseColor accepts, such as
        // "#RRGGBB"; an empty textColor gives white.
        customTitle.setTextColor(TextUtils.isEmpty(toolBarBean.getTextColor()) ? Color.WHITE : Color.parseColor(toolBarBean.getTextColor()));
        if (!TextUtils.isEmpty(toolBarBean.getBackgroundColor())) {
            setToolBarBGColor(Color.parseColor(toolBarBean.getBackgroundColor()));
            setStatusBarColor(Color.parseColor(toolBarBean.getBackgroundColor()));
        }
        if (!TextUtils.isEmpty(toolBarBean.getBackIcon())) {
            int id = getResources().getIdentifier(toolBarBean.getBackIcon(), "mipmap", context.getPackageName());
            // getIdentifier returns 0 when no mipmap has that name, so the back icon changes only
            // for a name that resolves.
            if (id > 0)
                setActionBarIcon(id);
        }
    }

    private void setToolBar2(ToolBarTwoBean toolBarBean) {
        if (toolBarBean == null) {
            contToolBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }
        // As in setToolBar1, group 0 holds every item from the previous broadcast, so they are all
        // removed first.
        menu.removeGroup(0);
        ToolBarTwoBean.ButtonBean1Bean buttonBean1 = toolBarBean.getButtonBean1();
        if (buttonBean1 != null) {
            customTitle.setPadding(0, 0, 0, 0);
            // The first button takes order 0 so it sits before the second button's items.
            MenuItem item1 = menu.add(Menu.NONE, buttonBean1.getItemId(), 0, buttonBean1.getTitle());
            if (!TextUtils.isEmpty(buttonBean1.getIcon())) {
                item1.setIcon(getResources().getIdentifier(buttonBean1.getIcon(), "mipmap", context.getPackageName()));
            }
            item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        } else {
            customTitle.setPadding(0, 0, 80, 0);
        }
        // The second block's padding overrides the first's: button1 present with button2 absent
        // ends with 80 px right padding.
        ToolBarTwoBean.ButtonBean2Bean buttonBean2 = toolBarBean.getButtonBean2();
        if (buttonBean2 != null) {
            customTitle.setPadding(0, 0, 0, 0);
            List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanList = buttonBean2.getButtonBeanList();
            if (buttonBeanList != null && buttonBeanList.size() > 0) {
                // With a list, the overflow icon is swapped only when the named mipmap resolves,
                // and each list item goes to overflow with order i + 1 after the first button.
                if (!TextUtils.isEmpty(buttonBean2.getIcon()) && getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()) > 0) {
                    setToolBarOverFlowIcon(ContextCompat.getDrawable(this, getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName())));
                }
                for (int i = 0; i < buttonBeanList.size(); i++) {
                    ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean listBean = buttonBeanList.get(i);
                    MenuItem item1 = menu.add(Menu.NONE, listBean.getItemId(), i + 1, listBean.getTitle());
                    if (!TextUtils.isEmpty(listBean.getIcon())) {
                        item1.setIcon(getResources().getIdentifier(listBean.getIcon(), "mipmap", context.getPackageName()));
                    }
                    item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }
            } else {
                // Without a list, button2 becomes one always-visible item with order 2.
                MenuItem item1 = menu.add(Menu.NONE, buttonBean2.getItemId(), 2, buttonBean2.getTitle());
                if (!TextUtils.isEmpty(buttonBean2.getIcon())) {
                    item1.setIcon(getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()));
                }
                item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        } else {
            customTitle.setPadding(0, 0, 80, 0);
        }
        customTitle.setText(TextUtils.isEmpty(toolBarBean.getTitle()) ? "" : toolBarBean.getTitle());
        customTitle.setTextColor(TextUtils.isEmpty(toolBarBean.getTextColor()) ? Color.WHITE : Color.parseColor(toolBarBean.getTextColor()));
        // The background color tints both the toolbar and the status bar, replacing the color set
        // in onCreate.
        if (!TextUtils.isEmpty(toolBarBean.getBackgroundColor())) {
            setToolBarBGColor(Color.parseColor(toolBarBean.getBackgroundColor()));
            setStatusBarColor(Color.parseColor(toolBarBean.getBackgroundColor()));
        }
        if (!TextUtils.isEmpty(toolBarBean.getBackIcon())) {
            int id = getResources().getIdentifier(toolBarBean.getBackIcon(), "mipmap", context.getPackageName());
            if (id > 0)
                setActionBarIcon(id);
        }
    }
}
