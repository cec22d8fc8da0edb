/*
 * Hosts one web page in a WebView and serves as the native side of a broadcast bridge that the
 * page's script drives. onCreate reads the URL, JSname and isCache extras, syncs cookies and loads
 * the page, or finishes when no URL arrived. A receiver registered for the JavaScriptinterface_BD
 * action reads a Flag extra and picks an action: loading a URL, closing, calling a JS function,
 * showing a search box or native toolbar, toggling sliding, requesting location, or fetching
 * offline resources. Results go back to the page through WV_AndroidCallJS.androidCallJSCustom1,
 * using callback names stored earlier, such as locationJSMethod, which persists across the
 * permission request, the GPS settings screen and location updates. Toolbar JSON is turned into
 * items in the menu captured by onPrepareOptionsMenu, and item clicks are sent back to the JS
 * method of the matching bean.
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
 * Activity that shows one WebView page. Field state set by broadcasts (toolbar beans, callback
 * names, the search view) lives only as long as this instance.
 */
public class WV24_ extends SlindingActivity {
    /**
     * Static handle to the most recently created instance. onDestroy clears it only if it still
     * points at the instance being destroyed, so a newer instance is not wiped by an older one's
     * teardown.
     */
    public static WV24_ sInstance;

    /**
     * Cancelled and purged by the handler when message 1 finds the page still loading.
     */
    Timer timer;
    TimerTask tt;
    PushAgent mPushAgent;
    String Account = "";
    String Password = "";
    private String LocalVersion = "";
    private String version = "";
    private String versionState = "";
    private String versionURL = "";
    private String versionDescription = "";
    //地址接收
    String url = "";
    //用于判断当前类是否应该关闭
    String JSname = "";
    //SharedPreferences工具
    private SPUtils spUtils;
    //主要控件
    WebView mWebView;
    /**
     * Progress overlay and error panel. They are passed to the WebView settings and the chrome
     * client, and loadError toggles them too.
     */
    RelativeLayout ProgressBar_rl, error_rl;
    Button cha_bt, refresh_bt;
    TextView set_ip_port;
    ImageView new_work_details_headerback;
    // 文件上传回调
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending multi-file callback answered in onActivityResultAboveL for request code 2 and then
     * cleared, so each callback gets exactly one answer.
     */
    public ValueCallback<Uri[]> UploadMsg2;
    /**
     * At most one of toolBarBean and toolBarTwoBean is non-null after addToolBar, because
     * addToolBar nulls the other one. onOptionsItemSelected checks both.
     */
    private ToolBarBean toolBarBean;
    private ToolBarTwoBean toolBarTwoBean;
    /**
     * JS callback for location results. Set by the open_location_BD broadcast and read later by
     * the permission result, the GPS settings return and every location update.
     */
    private String locationJSMethod;

    /*
     * 是否缓存
     */
    private boolean isCache;

    /*
     * 回到前台时调用的js方法名
     */
    private String onResumBackName = "";

    /**
     * Order matters here. The layout must be set before InitViews looks up views, the receiver is
     * registered before the page loads so early page broadcasts are not lost, and getReceivedData
     * must run before the URL check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view2);
        //推送
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        Utils.initSystemBar(this, R.color.sky_blue1);

        // Published before any broadcast can arrive, so other code that reaches the activity
        // through sInstance sees it while the page loads.
        sInstance = this;
        InitViews();
        registerReceiver(mReceiver, this.mIntentFilter());
        para();
        getReceivedData();
        // getStringExtra returns null when the extra is missing, so a launch without "URL" or with
        // an empty one ends here and the activity closes without loading.
        if (url != null && url.length() != 0) {
            WV_WebViewSettings.synCookies(WV24_.this, url);
            Setting();
        } else {
            DebugFlags.logE(getClass().getName().toString().trim() + "中url为空，不再加载webview，关闭类");
            WV24_.this.finish();
        }

        setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setSupportActionBar();
        setSupportArrowActionBar(true);
        // Retry hides the error panel and reloads the URL from the launching intent, not any URL
        // loaded later through LA_URL_BD.
        refresh_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                error_rl.setVisibility(View.GONE);
                WV_WebViewSettings.webViewloadUrl(WV24_.this, mWebView, url);
            }
        });

        // This button only closes the activity. It does not step back through WebView history.
        cha_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WV24_.this.finish();
            }
        });
    }

    /**
     * Each time the activity comes to the front, StackManager is updated with its JSname and
     * WebView.
     */
    @Override
    protected void onResume() {
        super.onResume();
        StackManager.updateActivityStack(this, JSname, mWebView);

        // Calls the JS method stored by the onResumBackName broadcast, with an empty argument.
        // This happens only when MyApplication.mFinalCount equals 1 and a non-empty name has been
        // stored.
        if (MyApplication.mFinalCount == 1 && onResumBackName != null && onResumBackName.length() > 0 && mWebView != null) {
            WV_AndroidCallJS.androidCallJSCustom1(this, "Up_Load_BD", mWebView, onResumBackName, "");
        }
    }

    /**
     * Handles the location permission request started from the open_location_BD branch. If
     * granted, location starts and true is returned. If denied, the page gets "ERROR" through the
     * stored callback and control passes to the superclass. Other request codes go straight to the
     * superclass.
     */
    @Override
    public boolean handlePermissionResult(int requestCode, boolean isGranted) {
        if (requestCode == LocationFactory.LOCATION_CODE) {
            if (isGranted) {
                openLocation(context, locationJSMethod);
                return true;
            } else {
                // On denial the toast and the "ERROR" callback both fire, so the page can react
                // without waiting for a location result that will never arrive.
                Toast.makeText(this, "定位权限被拒绝！", Toast.LENGTH_LONG).show();
                WV_AndroidCallJS.androidCallJSCustom1(this, "open_location_BD", mWebView, locationJSMethod, "ERROR");
            }
        }
        return super.handlePermissionResult(requestCode, isGranted);
    }

    /**
     * 初始化SharedPreferences工具
     */
    private void para() {
        // Preferences file opened under the name "now_user_sp".
        spUtils = new SPUtils(this, "now_user_sp");
    }

    /**
     * 接收上一个活动的参数
     */
    private void getReceivedData() {
        // Reads the launch parameters into fields. A missing URL does not throw here; it leaves
        // url null, and onCreate then finishes.
        Intent intent = getIntent();
        //必须接受到
        try {
            // If reading fails, the activity shows a toast and finishes, but execution still
            // continues into the second try block.
            url = intent.getStringExtra("URL");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(WV24_.this, "链接有问题", Toast.LENGTH_LONG).show();
            finish();
        }

        // JSname is what StackManager keys this activity by. isCache uses Boolean.valueOf, so only
        // the string "true" (any case) enables caching; null or any other text gives false.
        try {
            //用于判断当前类是否应该关闭
            JSname = intent.getStringExtra("JSname");
            //用于判断是否缓存，仅当isCache为true时缓存
            isCache = Boolean.valueOf(intent.getStringExtra("isCache"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the layout views, including the toolbar container, divider and title that the
     * TOOLBAR_VIEW_SHOW broadcast later shows and fills.
     */
    private void InitViews() {
        ProgressBar_rl = (RelativeLayout) findViewById(R.id.web_view2_web_view_ProgressBar_rl);
        error_rl = (RelativeLayout) findViewById(R.id.web_view2_web_view_error_rl);
        refresh_bt = (Button) findViewById(R.id.web_view2_web_view_refresh_bt);
        cha_bt = (Button) findViewById(R.id.web_view2_cha_bt);
        mWebView = (WebView) findViewById(R.id.web_view2_web_view_webView1);
        set_ip_port = (TextView) findViewById(R.id.web_view2_set_ip_port);
        // The set_ip_port text view is handed to SetOpenIPPortListener, which sets its behavior.
        SetOpenIPPortListener.setOpenIPPortListenerControl(this, set_ip_port);
        relativeLayout = (RelativeLayout) findViewById(R.id.content);
        divider = bindViewId(R.id.divider);
        contToolBar = bindViewId(R.id.contToolBar);
        customTitle = (TextView) bindViewId(R.id.customTitle);
    }

    /**
     * Container with id content. appSearchView inserts its SearchView into it at child index 3.
     */
    private RelativeLayout relativeLayout;

    private View contToolBar;
    private TextView customTitle;
    private View divider;
    /**
     * Captured in onPrepareOptionsMenu. setToolBar1 and setToolBar2 call removeGroup on it, so a
     * toolbar broadcast must arrive after the menu has been prepared.
     */
    private Menu menu;
    /**
     * 设置WebView并加载url
     **/

    private void Setting() {
        // Settings and the chrome client must be installed before loadUrl, so the first load
        // already uses the cache flag and reports progress to the overlay.
        WV_WebViewSettings.webViewSettings(this, mWebView, ProgressBar_rl, error_rl, "", isCache);
        mWebView.setWebChromeClient(new WV_MyWebChromeClient(WV24_.this, mWebView, ProgressBar_rl, error_rl, ""));
        WV_WebViewSettings.webViewloadUrl(this, mWebView, url);
    }

    // 下载
    public void onDownloadStart(final String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength) {

        // Logs the download details, then hands the URL to whatever app handles ACTION_VIEW for it
        // instead of downloading inside the WebView. The userAgent, disposition, mime type and
        // length are only logged.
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
     * "1" means close: the activity finishes after a 500 ms delay. Any other value, including
     * null, asks WV_WebViewSettings to step back in the WebView.
     */
    private void backJudge(String isBack) {
        if (isBack != null && isBack.equals("1")) {
            // The finish is posted to a new Handler on the calling thread, so the current
            // broadcast or key handling completes before the activity closes.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    WV24_.this.finish();
                }
            }, 500);
        } else {
            WV_WebViewSettings.WebViewGoBack(this, mWebView);
        }
    }

    /**
     * The back key never reaches the superclass. It always takes the WebView back path of
     * backJudge, and returning false leaves the system back behavior unused.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 是否触发按键为back键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backJudge("0");
            // 此处屏蔽掉返回键
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Teardown order: drop the static reference, remove the activity from StackManager, destroy
     * the WebView, then unregister the receiver.
     */
    @Override
    protected void onDestroy() {
        if (sInstance == this) {
            sInstance = null;
        }
        StackManager.deleteActivityStack(this);
        WV_WebViewSettings.destroyWebView(this, mWebView);
        // unregisterReceiver can throw if the receiver is not registered, so the exception is
        // caught and printed and super.onDestroy still runs.
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Three request codes are handled. Code 1 answers the single-file callback, code 2 the
     * multi-file one, and LOCATION_CODE marks a return from the GPS settings screen. Any other
     * code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (1 == requestCode) {
            if (null == mUploadMessage)
                return;
            // A cancelled pick or missing data gives null, so the page still gets an answer.
            Uri result = data == null || resultCode != RESULT_OK ? null
                    : data.getData();
            DebugFlags.logE("onActivityResult111");
            mUploadMessage.onReceiveValue(result);
            // Clearing the callback after use means a repeat result for code 1 returns early at
            // the null check.
            mUploadMessage = null;
        } else if (2 == requestCode) {
            try {
                this.onActivityResultAboveL(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
                DebugFlags.logE("onActivityResult222报错！！！");
            }
        } else if (requestCode == LocationFactory.LOCATION_CODE) {
            // Location starts only if GPS was actually turned on in settings. Otherwise nothing is
            // sent to the page. locationFactory was set by openLocation before the settings screen
            // opened.
            if (locationFactory.isOpenGPS()) {
                excuteLocation(locationFactory);
            }
        }
    }

    /**
     * Builds the Uri array for the multi-file callback. A non-OK result, or OK with no data, gives
     * null.
     */
    @TargetApi(21)
    private void onActivityResultAboveL(int requestCode, int resultCode,
                                        Intent data) {
        if (requestCode != 2 || UploadMsg2 == null)
            return;
        // Stays null unless an OK result carries a clip list or a data string.
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                // Example: three picked files give a clip list with three items, which becomes a
                // three-element array.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // The data string is checked last, so when both are present it replaces the clip
                // list with a single-element array holding only that URI.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // Called on every path past the guard, including cancel, so the WebView's pending file
        // request always gets an answer.
        UploadMsg2.onReceiveValue(results);
        UploadMsg2 = null;
    }

    /**
     * The single entry point for page-driven commands. The Flag extra selects a branch, and the
     * "thizz", "specialClass" or "content" extras decide whether this activity is the one
     * addressed.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The filter also registers "CANCLE", but only JavaScriptinterface_BD intents do
            // anything here.
            if (intent.getAction().equals("JavaScriptinterface_BD")) {
                String Flag = intent.getExtras().getString("Flag");
                // Loads a new URL into the current WebView and shows the progress overlay until
                // the page settings hide it. A null URL shows a failure toast instead.
                if (Flag != null && Flag.equals("LA_URL_BD")) {

                    String url = intent.getExtras().getString("url");
                    DebugFlags.logE("登录界面广播接收url:" + url);

                    if (url != null && mWebView != null) {
                        ProgressBar_rl.setVisibility(View.VISIBLE);
                        mWebView.loadUrl(url);
                    } else {
                        Toast.makeText(WV24_.this, "加载失败", Toast.LENGTH_LONG).show();
                        ProgressBar_rl.setVisibility(View.GONE);
                    }
                } else if (Flag != null && Flag.equals("Finish_BD")) {

                    String content = intent.getExtras().getString("content");
                    String Force = intent.getExtras().getString("Force");
                    DebugFlags.logD("当前类去掉后面：" + WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + ",收到内容" + content);

                    // Matches by substring: this activity closes or goes back when the content
                    // text contains its class name as trimmed by dealClassEnd. Force is passed to
                    // backJudge, where "1" finishes the activity.
                    if (content != null && content.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())) != -1) {
                        //判断是否为强制返回
                        backJudge(Force);
                    }

                } else if (Flag != null && Flag.equals("setJSInfor_BD")) {
                    String content = intent.getExtras().getString("content");
                    try {
                        // The content must be a JSON object. optString returns an empty string for
                        // missing keys, so a missing name or content ends at the "empty" toast,
                        // and malformed JSON ends at the "error" toast.
                        JSONObject json = new JSONObject(content);
                        String JSMethodName = json.optString("JSMethodName");
                        String JSMethodContent = json.optString("JSMethodContent");
                        if (JSMethodName != null && JSMethodName.length() > 0 && JSMethodContent != null && JSMethodContent.length() > 0) {
                            WV_AndroidCallJS.androidCallJSCustom1(WV24_.this, "Up_Load_BD", mWebView, JSMethodName, JSMethodContent);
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

                    // Same JS call as setJSInfor_BD, but it runs only when specialClass contains
                    // this class's trimmed name, so one activity among several open ones can be
                    // targeted.
                    if (specialClass != null && specialClass.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())) != -1) {
                        try {
                            JSONObject json = new JSONObject(content);
                            String JSMethodName = json.optString("JSMethodName");
                            String JSMethodContent = json.optString("JSMethodContent");
                            if (JSMethodName != null && JSMethodName.length() > 0 && JSMethodContent != null && JSMethodContent.length() > 0) {
                                WV_AndroidCallJS.androidCallJSCustom1(WV24_.this, "Up_Load_BD", mWebView, JSMethodName, JSMethodContent);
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
                    WV24_.this.onResumBackName = onResumBackName;
                } else if (Flag != null && Flag.equals("SEARCH_VIEW_SHOW")) {
                    String data = intent.getExtras().getString("content");
                    String jsCallBack = intent.getExtras().getString("jsCallback");
                    String targetClass = intent.getExtras().getString("thizz");
                    String name = WV24_.this.getClass().getName();
                    if (!TextUtils.isEmpty(targetClass) && targetClass.equals(name)) {
                        appSearchView(data, jsCallBack);
                    } else {
                        DebugFlags.logE("SEARCH_VIEW_SHOW IS ERROR!");
                    }
                } else if (Flag != null && Flag.equals("open_location_BD")) {
                    // The callback name is stored before the target check, so a broadcast aimed at
                    // another activity still overwrites locationJSMethod here.
                    locationJSMethod = intent.getExtras().getString("jsCallback");
                    String targetClass = intent.getExtras().getString("thizz");
                    String name = context.getClass().getName();
                    // The target check compares "thizz" with the class name of the context passed
                    // to onReceive. If it matches, the permission request starts, and its result
                    // continues in handlePermissionResult.
                    if (!TextUtils.isEmpty(targetClass) && targetClass.equals(name)) {
                        requestDangerousPermissions(CommonData.LOCATION_PERMISSIONS, LocationFactory.LOCATION_CODE);
                    } else {
                        DebugFlags.logE("OPEN_LOCATION_BD IS ERROR!");
                    }
                } else if (Flag != null && Flag.equals("TOOLBAR_VIEW_SHOW")) {
                    String data = intent.getExtras().getString("content");
                    String type = intent.getExtras().getString("type");
                    String targetClass = intent.getExtras().getString("thizz");
                    String name = context.getClass().getName();
                    if (!TextUtils.isEmpty(targetClass) && targetClass.equals(name)) {
                        // The toolbar and divider are shown before parsing. If the parsed bean is
                        // null, setToolBar1 or setToolBar2 hides them again.
                        contToolBar.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                        addToolBar(data, type);
                    } else {
                        DebugFlags.logE("TOOLBAR_VIEW_SHOW IS ERROR!");
                    }
                } else if (Flag != null && Flag.equals("sliding_show")) {
                    String sliding = intent.getExtras().getString("sliding");
                    String targetClass = intent.getExtras().getString("thizz");
                    String name = context.getClass().getName();
                    if (!TextUtils.isEmpty(targetClass) && targetClass.equals(name)) {
                        // Boolean.valueOf makes only "true" (any case) enable sliding. Null or
                        // other text disables it.
                        Boolean isSliding = Boolean.valueOf(sliding);
                        DebugFlags.logE("SLIDING_SHOW: " + isSliding);
                        setEnableSliding(isSliding);
                    } else {
                        DebugFlags.logE("SLIDING_SHOW IS ERROR!");
                    }
                } else if (Flag != null && Flag.equals("DOWNLOAD_OFFLINE_RESOURCE")) {
                    String updateUrl = intent.getExtras().getString("updateUrl");
                    String jsMethod = intent.getExtras().getString("callBackJS");
                    String progressStyle = intent.getExtras().getString("progress");
                    String targetClass = intent.getExtras().getString("thizz");
                    String name = context.getClass().getName();
                    if (!TextUtils.isEmpty(targetClass) && targetClass.equals(name)) {
                        // The update URL, JS callback, progress style and this WebView are passed
                        // to CheckHtmlUpdate.CheckAssetsIsCopyToSDCard.
                        CheckHtmlUpdate.CheckAssetsIsCopyToSDCard(context, updateUrl, jsMethod, progressStyle, mWebView);
                    } else {
                        DebugFlags.logE("DOWNLOAD_OFFLINE_RESOURCE IS ERROR!");
                    }
                }
            }
        }
    };

    /**
     * Filter for the receiver. Both actions are registered, but onReceive dispatches only on
     * JavaScriptinterface_BD.
     */
    private IntentFilter mIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("CANCLE");
        filter.addAction("JavaScriptinterface_BD");
        return filter;
    }

    /**
     * Message 1 works as a load timeout: if the WebView has not reached 100 percent progress when
     * it arrives, the timer stops and the error panel is shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A page that already finished (progress 100) is left alone, so a late timeout
                    // message does nothing.
                    if (mWebView.getProgress() < 100) {
                        timer.cancel();
                        timer.purge();
                        loadError();
                    }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Shows the retry panel and hides the spinner. The refresh button then hides the panel again
     * and reloads.
     */
    private void loadError() {
        DebugFlags.logE("执行loadError()！");
        error_rl.setVisibility(View.VISIBLE);
        Toast.makeText(WV24_.this, "加载失败！", Toast.LENGTH_SHORT).show();
        ProgressBar_rl.setVisibility(View.GONE);
    }

    /**
     * The activity itself. Listeners and callbacks use it where an inner class would otherwise
     * shadow this.
     */
    private Context context = this;
    //搜索SearchView
    private SearchView searchView;

    /**
     * Builds a native SearchView from a JSON SearchBean and places it over the page, replacing any
     * earlier one. Searches are reported to jsCallBack. Empty data or an empty callback does
     * nothing.
     */
    private void appSearchView(String data, final String jsCallBack) {
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(jsCallBack)) {
            return;
        }
        Gson gson = new Gson();
        final SearchBean object = gson.fromJson(data, SearchBean.class);
        DebugFlags.logE("appSearchView:  " + data + "--------callback: " + jsCallBack);

        DebugFlags.logD("xian cheng 是: " + Thread.currentThread().getName());
        // Only one search view exists at a time. A second SEARCH_VIEW_SHOW removes the first
        // before adding its replacement.
        if (searchView != null) {
            relativeLayout.removeView(searchView);
        }
        searchView = new SearchView(context);
        // Position values come as strings and are parsed with Float.valueOf. A null value becomes
        // 0, while non-numeric text throws.
        searchView.setX(object.getX() != null ? Float.valueOf(object.getX()) : 0f);
        searchView.setY(object.getY() != null ? Float.valueOf(object.getY()) : 0f);
        searchView.setQueryHint(TextUtils.isEmpty(object.getPlaceholder()) ? "" : object.getPlaceholder());
        searchView.setIconifiedByDefault(false);
        if (!TextUtils.isEmpty(object.getAutofocus()) && Boolean.valueOf(object.getAutofocus())) {
            searchView.setFocusable(true);
            searchView.requestFocusFromTouch();
            searchView.setIconified(false);
        }
        searchView.setPadding(-10, 0, 0, 0);

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(0, 0);
        // Width defaults to MATCH_PARENT and height to 40 when absent. Both are parsed with
        // Integer.valueOf and used as raw layout values.
        linearParams.width = object.getWidth() != null ? Integer.valueOf(object.getWidth()) : LinearLayout.LayoutParams.MATCH_PARENT;
        linearParams.height = object.getHeight() != null ? Integer.valueOf(object.getHeight()) : 40;
        searchView.setLayoutParams(linearParams);
        // An empty color leaves the default background. A value containing "#" is parsed as a
        // color, and anything else gives white. For example, "#FF0000" gives red and "red" gives
        // white.
        if (!TextUtils.isEmpty(object.getBackgroundColor())) {
            if (object.getBackgroundColor().indexOf("#") != -1)
                searchView.setBackgroundColor(TextUtils.isEmpty(object.getBackgroundColor()) ? Color.WHITE : Color.parseColor(object.getBackgroundColor()));
            else {
                searchView.setBackgroundColor(Color.WHITE);
            }
        }


        // Looks up the platform's inner query text field by resource name so its text color, hint
        // color, size and padding can be set directly.
        int searchSrcTextId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView searchText = (TextView) searchView.findViewById(searchSrcTextId);
        searchText.setTextColor(TextUtils.isEmpty(object.getColor()) ? (int) Color.GRAY : Color.parseColor(object.getColor()));
        searchText.setHintTextColor(Color.parseColor("#CCCCCC"));
        searchText.setTextSize(TextUtils.isEmpty(object.getFontSize()) ? 16 : Float.valueOf(object.getFontSize()));
        searchText.setPadding(5, 0, 0, 0);

        // Inserted at child index 3, so the container must already have at least three children
        // when this runs.
        relativeLayout.addView(searchView, 3);
        // Listeners are attached after the view is added, so the query callbacks go to the current
        // search view only.
        takeOutUnderLine(searchView);
        settingEvent(searchView, jsCallBack);
    }

    /**
     * Connects the search box to the page. A submit sends the query text, and clearing the box
     * sends an empty string, both to the same JS callback.
     */
    private void settingEvent(final SearchView searchView, final String jsCallBack) {
        if (searchView == null || TextUtils.isEmpty(jsCallBack)) {
            Toast.makeText(context, "回调的js方法不存在...", Toast.LENGTH_SHORT).show();
            return;
        }
        searchView.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                DebugFlags.logD("onQueryTextSubmit,query：" + query);
                // An empty submit shows a hint toast, but the JS callback is still called with the
                // empty query.
                if (TextUtils.isEmpty(query)) {
                    Toast.makeText(context, "请输入要搜索的内容...", Toast.LENGTH_SHORT).show();
                }
                /** 提交后去掉SearchView的焦点 */
                searchView.setFocusable(false);
                // Focus is dropped after submit so the keyboard closes and the box stops taking
                // input until tapped again.
                searchView.clearFocus();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, jsCallBack, query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only a change to empty text reaches the page, which lets it reset its results.
                // Typed characters are just logged.
                if (TextUtils.isEmpty(newText)) {
                    WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, jsCallBack, "");
                }
                DebugFlags.logD("onQueryTextChange,newText：" + newText);
                // Returning false leaves default handling of text changes in place.
                return false;
            }
        });
    }

    /**
     * Created in openLocation and reused by onActivityResult when the user returns from the GPS
     * settings screen.
     */
    private LocationFactory locationFactory;

    /**
     * Uses reflection to read SearchView's private mSearchPlate field and make its background
     * transparent, which removes the underline.
     */
    private void takeOutUnderLine(SearchView searchView) {
        Class argClass = null;
        if (searchView != null) {
            try {
                argClass = searchView.getClass();
                //取得 SearchView   里面的 mSearchPlate变量
                // 要操作的属性
                Field ownField = argClass.getDeclaredField("mSearchPlate");
                //设置访问权限
                ownField.setAccessible(true);
                View mView = (View) ownField.get(searchView);
                // 设置背景
                mView.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                // If the field is missing or not accessible, the error is printed and the default
                // underline stays.
                e.printStackTrace();
            }
        }
    }

    /**
     * Gets the shared LocationFactory, sets it up for this context, then starts location or asks
     * for GPS. Results go to locationJSMethod, not to the jsMethod parameter.
     */
    private void openLocation(Context context, final String jsMethod) {
        locationFactory = LocationFactory.getInstance();
        locationFactory.initSetting(context);
        startLocation(locationFactory);
    }

    /**
     * Turns a Location into LocationBean JSON and sends it to jsMethod. The bean has "success" set
     * to "1" when either coordinate is non-zero, and "0" otherwise.
     */
    public void callBackJS(Location location, String jsMethod) {
        LocationBean locationBean = new LocationBean();

        if (location != null) {
            double longitude = location.getLongitude(); // 经度
            double latitude = location.getLatitude(); // 纬度
            // Exactly (0, 0) is treated as a failed fix. The page gets "0" with both coordinates
            // still filled in, while (0, 12.5) counts as success.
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
            // A null location sends only the "0" flag, with no coordinates set.
            locationBean.setSuccess("0");
        }
        String locationJson = new Gson().toJson(locationBean);
        DebugFlags.logD("callBackJS   locationJson: " + locationJson);
        WV_AndroidCallJS.androidCallJSCustom1(context, "open_location_BD", mWebView, jsMethod, locationJson);
    }

    /**
     * With GPS on, location starts at once. Otherwise a dialog offers the location settings
     * screen, and declining it sends nothing to the page.
     */
    private void startLocation(LocationFactory locationFactory) {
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
                    // Started for result with LOCATION_CODE, so the return goes to
                    // onActivityResult, which checks GPS again before starting.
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

    /**
     * Both the first result and later changes go to callBackJS, so the page may be called many
     * times with the same locationJSMethod.
     */
    private void excuteLocation(LocationFactory locationFactory) {
        locationFactory.startLocation(new LocationFactory.OnLocationResultListener() {
            @Override
            public void onLocationResult(Location location) {
                WV24_.this.callBackJS(location, locationJSMethod);
            }

            @Override
            public void OnLocationChange(Location location) {
                WV24_.this.callBackJS(location, locationJSMethod);
            }
        });
    }

    /**
     * Stores the menu for setToolBar1 and setToolBar2. Those methods add and remove items on it
     * directly.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        //保存ToolBar菜单
        this.menu = menu;
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Set during setToolBar1's loop and left holding the last button bean it handled.
     */
    private ToolBarBean.ButtonListBean buttonBean;

    /**
     * Sends toolbar clicks back to the page. The home button calls the active bean's callJsMethod
     * with a fixed text and consumes the event. Other items are matched by item ID to a bean,
     * which receives its own ID as the argument.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (toolBarBean != null) {
            // Home is checked first, so the bean's callJsMethod takes the home button and the
            // superclass never sees it while a toolbar bean is set.
            if (item.getItemId() == android.R.id.home) {
                String jsMethod = toolBarBean.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, jsMethod, "点击系统返回按键...");
                return true;
            }

            List<ToolBarBean.ButtonListBean> buttonListBeen = toolBarBean.getButtonList();

            if (buttonListBeen != null && buttonListBeen.size() > 0) {
                // Every bean whose ID matches is called, and the loop does not stop or return, so
                // the superclass also handles the click afterwards.
                for (int i = 0; i < buttonListBeen.size(); i++) {
                    ToolBarBean.ButtonListBean bean = buttonListBeen.get(i);
                    if (bean != null && item.getItemId() == bean.getItemId()) {
                        String jsMethod = bean.getCallJsMethod();
                        WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, jsMethod, bean.getItemId() + "");
                    }
                }
            }
        }
        // Only one of the two beans is non-null after addToolBar, so at most one of these two
        // blocks runs for a given click.
        if (toolBarTwoBean != null) {
            if (item.getItemId() == android.R.id.home) {
                String jsMethod = toolBarTwoBean.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, jsMethod, "点击系统返回按键...");
                return true;
            }

            ToolBarTwoBean.ButtonBean1Bean buttonBean1 = toolBarTwoBean.getButtonBean1();
            if (buttonBean1 != null && item.getItemId() == buttonBean1.getItemId()) {
                String jsMethod = buttonBean1.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, jsMethod, buttonBean1.getItemId() + "");
                return true;
            }

            ToolBarTwoBean.ButtonBean2Bean buttonBean2 = toolBarTwoBean.getButtonBean2();
            if (buttonBean2 != null) {
                List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> listBeen = buttonBean2.getButtonBeanList();
                if (listBeen != null && listBeen.size() > 0) {
                    for (int i = 0; i < listBeen.size(); i++) {
                        ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean bean = listBeen.get(i);
                        if (bean != null && item.getItemId() == bean.getItemId()) {
                            String jsMethod = bean.getCallJsMethod();
                            WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, jsMethod, bean.getItemId() + "");
                        }
                    }
                }
            }
        }

        // Reached for unmatched items and for matches from the ToolBarBean list or the
        // ToolBarTwoBean overflow list.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Picks the JSON layout for the toolbar. Type null, empty or "0" gives the two-button layout;
     * any other value gives the list layout. The unused bean is cleared so click routing follows
     * only the new one.
     */
    private void addToolBar(String data, String type) {
        Gson gson = new Gson();
        if (TextUtils.isEmpty(type) || "0".equals(type)) {
            toolBarBean = null;
            toolBarTwoBean = gson.fromJson(data, ToolBarTwoBean.class);
            setToolBar2(toolBarTwoBean);
        } else {
            toolBarTwoBean = null;
            toolBarBean = gson.fromJson(data, ToolBarBean.class);
            setToolBar1(toolBarBean);
        }
    }

    /**
     * Rebuilds the group-0 menu items from ToolBarBean, then sets the title, colors and back icon.
     * A null bean hides the toolbar and divider.
     */
    private void setToolBar1(ToolBarBean toolBarBean) {
        if (toolBarBean == null) {
            contToolBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            // Items from the previous toolbar are removed first so repeated broadcasts do not
            // stack items. This needs menu to be non-null.
            menu.removeGroup(0);
            List<ToolBarBean.ButtonListBean> buttonListBeen = toolBarBean.getButtonList();
            if (buttonListBeen != null && buttonListBeen.size() > 0) {
                customTitle.setPadding(0, 0, 0, 0);
                for (int i = 0; i < buttonListBeen.size(); i++) {
                    buttonBean = buttonListBeen.get(i);
                    // The item ID comes from the bean, which lets onOptionsItemSelected find it
                    // again. The order follows the list index.
                    MenuItem menuItem = menu.add(0, buttonBean.getItemId(), i, buttonBean.getTitle());

                    //判断是否设置icon
                    if (!TextUtils.isEmpty(buttonBean.getIcon())) {
                        menuItem.setIcon(getResources().getIdentifier(buttonBean.getIcon(), "mipmap", context.getPackageName()));
                    }
                    //前两个在有空间时显示，其余放入溢出菜单
                    if (i > 1) {
                        // Example with four buttons: indices 0 and 1 show in the bar when there is
                        // room, and indices 2 and 3 go to the overflow menu.
                        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    } else {
                        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    }
                }
            } else {
                // With no buttons, the title gets 80 of right padding.
                customTitle.setPadding(0, 0, 80, 0);
            }

            //标题
            customTitle.setText(TextUtils.isEmpty(toolBarBean.getTitle()) ? "" : toolBarBean.getTitle());
            //标题颜色
            customTitle.setTextColor(TextUtils.isEmpty(toolBarBean.getTextColor()) ? Color.WHITE : Color.parseColor(toolBarBean.getTextColor()));
            //背景色
            if (!TextUtils.isEmpty(toolBarBean.getBackgroundColor())) {
                // The toolbar and status bar get the same color. The value must be a format
                // Color.parseColor accepts, such as "#RRGGBB", or parsing throws.
                setToolBarBGColor(Color.parseColor(toolBarBean.getBackgroundColor()));
                setStatusBarColor(Color.parseColor(toolBarBean.getBackgroundColor()));
            }
            //返回按钮图标
            if (!TextUtils.isEmpty(toolBarBean.getBackIcon())) {
                int backRes = getResources().getIdentifier(toolBarBean.getBackIcon(), "mipmap", context.getPackageName());
                // getIdentifier returns 0 when no mipmap has that name, so an unknown icon name
                // leaves the current back icon unchanged.
                if (backRes > 0) {
                    setActionBarIcon(backRes);
                }
            }
        }
    }

    /**
     * Builds up to two actions from ToolBarTwoBean: an optional single button, plus either one
     * always-visible button or an overflow list. It then applies the title, colors and back icon
     * like setToolBar1.
     */
    private void setToolBar2(ToolBarTwoBean toolBarTwoBean) {
        if (toolBarTwoBean == null) {
            contToolBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            // Clears previous group-0 items. Like setToolBar1, this needs the menu captured by
            // onPrepareOptionsMenu.
            menu.removeGroup(0);
            ToolBarTwoBean.ButtonBean1Bean buttonBean1 = toolBarTwoBean.getButtonBean1();
            if (buttonBean1 != null) {
                customTitle.setPadding(0, 0, 0, 0);
                // The first button takes order 0 and shows in the bar when there is room.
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
                // The title padding set in the buttonBean1 branch is overwritten here or at the
                // final else, so buttonBean2 alone decides it. Example: buttonBean1 present with
                // buttonBean2 null ends at 80.
                customTitle.setPadding(0, 0, 0, 0);
                List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> listBeen = buttonBean2.getButtonBeanList();
                if (listBeen != null && listBeen.size() > 0) {
                    // The overflow icon is replaced only when the named mipmap exists. Otherwise
                    // the default overflow icon stays.
                    if (!TextUtils.isEmpty(buttonBean2.getIcon()) && getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()) > 0) {
                        int id = getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName());
                        Drawable drawable = ContextCompat.getDrawable(this, id);
                        setToolBarOverFlowIcon(drawable);
                    }

                    for (int i = 0; i < listBeen.size(); i++) {
                        ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean buttonBean = listBeen.get(i);
                        // List items take orders 1, 2 and so on after the first button and always
                        // go into the overflow menu.
                        MenuItem menuItem = menu.add(0, buttonBean.getItemId(), i + 1, buttonBean.getTitle());
                        if (!TextUtils.isEmpty(buttonBean.getIcon())) {
                            menuItem.setIcon(getResources().getIdentifier(buttonBean.getIcon(), "mipmap", context.getPackageName()));
                        }
                        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    }
                } else {
                    // With no list, buttonBean2 becomes one item at order 2 that is always shown
                    // in the bar.
                    MenuItem menuItem = menu.add(0, buttonBean2.getItemId(), 2, buttonBean2.getTitle());

                    //判断是否设置icon
                    if (!TextUtils.isEmpty(buttonBean2.getIcon())) {
                        menuItem.setIcon(getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()));
                    }

                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
            } else {
                customTitle.setPadding(0, 0, 80, 0);
            }

            //标题
            customTitle.setText(TextUtils.isEmpty(toolBarTwoBean.getTitle()) ? "" : toolBarTwoBean.getTitle());
            //标题颜色
            customTitle.setTextColor(TextUtils.isEmpty(toolBarTwoBean.getTextColor()) ? Color.WHITE : Color.parseColor(toolBarTwoBean.getTextColor()));
            //背景色
            if (!TextUtils.isEmpty(toolBarTwoBean.getBackgroundColor())) {
                setToolBarBGColor(Color.parseColor(toolBarTwoBean.getBackgroundColor()));
                setStatusBarColor(Color.parseColor(toolBarTwoBean.getBackgroundColor()));
            }
            //返回按钮图标
            if (!TextUtils.isEmpty(toolBarTwoBean.getBackIcon())) {
                int backRes = getResources().getIdentifier(toolBarTwoBean.getBackIcon(), "mipmap", context.getPackageName());
                // A back icon name with no matching mipmap resolves to 0 and is ignored.
                if (backRes > 0) {
                    setActionBarIcon(backRes);
                }
            }
        }
    }

}
