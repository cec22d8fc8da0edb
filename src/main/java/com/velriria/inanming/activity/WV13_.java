/*
 * Hosts a WebView page that the launching Intent's "URL" extra picks, and lets that page drive
 * native features through broadcasts. The page's bridge sends "JavaScriptinterface_BD" broadcasts,
 * and the "Flag" extra picks the action: load a URL, go back or close, call a JS method, show a
 * search box, request location, build a toolbar, toggle sliding, or fetch offline resources.
 * Results go back to the page through WV_AndroidCallJS calls on mWebView. The receiver is
 * registered at the end of onCreate and unregistered in onDestroy. locationJSMethod, the toolbar
 * beans and the captured menu are filled by broadcasts and read later by permission,
 * activity-result, location and menu callbacks.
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

//仅仅是h5传递带过来的数据传过来，比如：title
public class WV13_ extends SlindingActivity {
    /**
     * Points at the most recently created instance. onDestroy clears it only while it still points
     * at that instance, so destroying an older instance does not wipe a newer one.
     */
    public static WV13_ sInstance;

    WebView mWebView;
    RelativeLayout ProgressBar_rl;
    RelativeLayout error_rl;
    Button refresh_bt;
    Button cha_bt;
    ImageView new_work_details_headerback;
    private SearchView searchView;
    private LocationFactory locationFactory;
    /**
     * JS callback name for location results. The open_location_BD branch sets it, and the
     * permission result, the return from GPS settings and every location update read it. A new
     * request therefore redirects the results of any request still running.
     */
    private String locationJSMethod;
    //仅仅是h5传递带过来的数据
    String Account = "";
    String Password = "";
    private String LocalVersion = "";
    private String version = "";
    private String versionState = "";
    private String versionURL = "";
    private String versionDescription = "";
    String url = "";
    String JSname = "";
    PushAgent mPushAgent;
    TextView set_ip_port;

    /**
     * JS method name that onResume calls. It stays empty until the class-specific
     * "onResumBackName_BD" broadcast sets it.
     */
    private String onResumBackName = "";
    /**
     * The activity itself. Inside the broadcast receiver, the name context refers to the onReceive
     * parameter instead, so branches there that write context.getClass() use the parameter.
     */
    private Context context = this;

    /**
     * At most one of toolBarBean and toolBarTwoBean is non-null after addToolBar, because each
     * branch clears the other. onOptionsItemSelected picks its dispatch by whichever one is set.
     */
    private ToolBarBean toolBarBean;
    private ToolBarTwoBean toolBarTwoBean;
    private RelativeLayout relativeLayout;
    private TextView customTitle;
    private View divider;
    private View contToolBar;
    /**
     * Holds the last button that the setToolBar1 loop visited.
     */
    private ToolBarBean.ButtonListBean buttonBean;

    /**
     * Captured in onPrepareOptionsMenu. setToolBar1 and setToolBar2 call removeGroup on it, so a
     * TOOLBAR_VIEW_SHOW broadcast needs this set first, or those calls throw NullPointerException.
     */
    private Menu menu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Steps run in order: layout, push start, system bar, sInstance, views, prefs helper, then
        // the Intent extras. Setting() and the WebView load run only after url has been read.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view2);

        //push
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();

        Utils.initSystemBar(this, R.color.sky_blue1);
        sInstance = this;
        InitViews();
        para();

        getReceivedData();

        // A null url (a missing "URL" extra) and an empty one both take the finish branch.
        if (url != null && url.length() != 0) {
            //同步cookies代码 放在webview开始加载前
            WV_WebViewSettings.synCookies(this, url);
            Setting();
        } else {
            DebugFlags.logE(getClass().getName() + "中url为空，不再加载webview，关闭类");
            // finish() only schedules the close. The rest of onCreate still runs, so the buttons
            // and the receiver are set up and onDestroy later unregisters the receiver.
            finish();
        }

        setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setSupportActionBar();
        setSupportArrowActionBar(true);

        // Retry hides the error layout and reloads the url from the Intent, not any URL loaded
        // later through LA_URL_BD.
        refresh_bt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                error_rl.setVisibility(View.GONE);
                WV_WebViewSettings.webViewloadUrl(WV13_.this, mWebView, url);
            }
        });

        cha_bt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //返回界面
                finish();
            }
        });
        // The receiver stays registered from here until onDestroy, so broadcasts are also handled
        // while the activity is paused or in the background.
        registerReceiver(mReceiver, mIntentFilter());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers this activity, its JSname and its WebView with StackManager on every
        // resume.
        StackManager.updateActivityStack(this, JSname, mWebView);

        // Calls the stored onResumBackName method with empty content, but only when
        // MyApplication.mFinalCount is exactly 1, a name has been set and the WebView exists.
        if (MyApplication.mFinalCount == 1) {
            if (onResumBackName != null && onResumBackName.length() > 0) {
                if (mWebView != null) {
                    WV_AndroidCallJS.androidCallJSCustom1(this, "Up_Load_BD", mWebView, onResumBackName, "");
                }
            }
        }
    }

    @Override
    public boolean handlePermissionResult(int requestCode, boolean isGranted) {
        // For LOCATION_CODE, a grant starts locating and returns true. A denial shows a toast,
        // sends "ERROR" to the page's callback, and then falls through to super. Every other
        // request code goes straight to super.
        if (requestCode == LocationFactory.LOCATION_CODE) {
            if (isGranted) {
                openLocation(context, locationJSMethod);
                return true;
            }

            Toast.makeText(this, "定位权限被拒绝！", Toast.LENGTH_LONG).show();
            WV_AndroidCallJS.androidCallJSCustom1(this, "open_location_BD", mWebView, locationJSMethod, "ERROR");
        }
        return super.handlePermissionResult(requestCode, isGranted);
    }

    SPUtils spUtils;

    private void para() {
        // Opens the "now_user_sp" preferences helper.
        spUtils = new SPUtils(this, "now_user_sp");
    }

    private void getReceivedData() {
        // getStringExtra returns null for a missing key instead of throwing, so a missing URL
        // reaches onCreate's url check as null.
        Intent intent = this.getIntent();
        try {
            url = intent.getStringExtra("URL");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "链接有问题", Toast.LENGTH_LONG).show();
            finish();
        }

        try {
            JSname = intent.getStringExtra("JSname");
            // Boolean.valueOf gives true only for "true" in any letter case. "TRUE" gives true,
            // while "1", a missing extra (null) or anything else gives false, so caching is off by
            // default.
            isCache = Boolean.valueOf(intent.getStringExtra("isCache"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passed to webViewSettings in Setting() as its cache switch.
     */
    private boolean isCache;

    private void InitViews() {
        ProgressBar_rl = (RelativeLayout) findViewById(R.id.web_view2_web_view_ProgressBar_rl);
        error_rl = (RelativeLayout) findViewById(R.id.web_view2_web_view_error_rl);
        refresh_bt = (Button) findViewById(R.id.web_view2_web_view_refresh_bt);
        cha_bt = (Button) findViewById(R.id.web_view2_cha_bt);
        mWebView = (WebView) findViewById(R.id.web_view2_web_view_webView1);
        set_ip_port = (TextView) findViewById(R.id.web_view2_set_ip_port);
        // Attaches the IP/port listener to set_ip_port as soon as the view is found.
        SetOpenIPPortListener.setOpenIPPortListenerControl(this, set_ip_port);
        relativeLayout = (RelativeLayout) findViewById(R.id.content);
        // Toolbar views are fetched through the base class's bindViewId. TOOLBAR_VIEW_SHOW and
        // setToolBar1/2 show and hide them.
        divider = bindViewId(R.id.divider);
        contToolBar = bindViewId(R.id.contToolBar);
        customTitle = (TextView) bindViewId(R.id.customTitle);
    }

    private void Setting() {
        // Settings come first, then the chrome client, then the load. The same progress and error
        // layouts go to both helpers, so they can toggle them during loading.
        WV_WebViewSettings.webViewSettings(this, mWebView, ProgressBar_rl, error_rl, "", isCache);
        mWebView.setWebChromeClient(new WV_MyWebChromeClient(this, mWebView, ProgressBar_rl, error_rl, ""));
        WV_WebViewSettings.webViewloadUrl(this, mWebView, url);
    }

    /**
     * Hands the download URL to whatever app handles ACTION_VIEW for it. startActivity throws
     * ActivityNotFoundException when no app can open the URI.
     */
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        DebugFlags.logE("url=" + url);
        DebugFlags.logE("userAgent=" + userAgent);
        DebugFlags.logE("contentDisposition=" + contentDisposition);
        DebugFlags.logE("mimetype=" + mimetype);
        DebugFlags.logE("contentLength=" + contentLength);
        //Uri:即唯一标示一个资源的地址，
        //用户代理可以通过Uri找到某一个资源，返回此类型Intent。
        Intent intent = new Intent(Intent.ACTION_VIEW);
        //Uri.parse()将字符串转换为Uri
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Pending single-result file chooser callback. onActivityResult delivers request code 1 to it
     * once and then clears it.
     */
    ValueCallback<Uri> mUploadMessage;

    /**
     * Force value "1" closes the activity after 500 ms. Any other value, null included, navigates
     * the WebView back through WebViewGoBack.
     */
    private void backJudge(String _isSkip) {
        if (_isSkip != null && _isSkip.equals("1")) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    finish();
                }
            }, 500);
        } else {
            WV_WebViewSettings.WebViewGoBack(this, mWebView);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always goes to backJudge("0"), which means WebView back navigation, and
        // skips the default back handling in super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backJudge("0");
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }


    @Override
    protected void onDestroy() {
        // Teardown runs in order: drop the static handle, leave StackManager, destroy the WebView,
        // then unregister the receiver.
        if (sInstance == this) {
            sInstance = null;
        }
        StackManager.deleteActivityStack(this);
        WV_WebViewSettings.destroyWebView(this, mWebView);
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered, so the call is wrapped.
            unregisterReceiver(mReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    /**
     * Pending multi-result file chooser callback. onActivityResultAboveL serves request code 2 to
     * it once and then clears it.
     */
    public ValueCallback<Uri[]> UploadMsg2;
    /**
     * Has the same value as Activity.RESULT_OK, -1.
     */
    private final int RESULT_OK = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 serves the single-URI callback and 2 the multi-URI one. LOCATION_CODE
        // marks the return from the system location settings opened by startLocation.
        if (1 == requestCode) {
            if (mUploadMessage == null)
                return;
            // Passes null when the picker was cancelled or returned no Intent.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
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
            // Starts locating only if the user actually turned GPS on in settings. Otherwise the
            // page gets no callback.
            if (locationFactory.isOpenGPS()) {
                excuteLocation(locationFactory);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        // Returns early unless this is request code 2 and a callback is pending.
        if (requestCode != 2 || UploadMsg2 == null) {
            return;
        }
        Uri[] results = null;
        // A cancel or empty result leaves results null, and the WebView then treats the file
        // chooser as cancelled.
        if (resultCode == -1 && data != null) {
            String dataString = data.getDataString();
            android.content.ClipData clipData = data.getClipData();
            if (clipData != null) {
                // Builds one URI per ClipData item. Picking three files gives an array of three.
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    android.content.ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            // A non-null data string replaces any ClipData array with a single URI. A single pick
            // that reports both therefore yields one entry.
            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }
        UploadMsg2.onReceiveValue(results);
        UploadMsg2 = null;
    }

    private IntentFilter mIntentFilter() {
        IntentFilter i = new IntentFilter();
        // Both actions reach the receiver, but only JavaScriptinterface_BD is acted on.
        i.addAction("CANCLE");
        i.addAction("JavaScriptinterface_BD");//JS调用java原生
        return i;
    }

    /**
     * Dispatches on the "Flag" extra. Most branches act only when the "thizz" extra equals this
     * class's fully qualified name. Finish_BD and setJSInforSpecial_BD instead check that their
     * text contains the trimmed class name from dealClassEnd. setJSInfor_BD has no target check,
     * so every live instance acts on it.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            //只处理JavaScriptinterface_BD广播
            if (intent.getAction().equals("JavaScriptinterface_BD")) {

                // getExtras() is used without a null check, so every JavaScriptinterface_BD
                // broadcast must carry extras.
                String FlagName1 = intent.getExtras().getString("Flag");
                if (FlagName1 != null && FlagName1.equals("LA_URL_BD")) {

                    // Loads the given URL in place and shows the progress layout. A null URL shows
                    // a toast and hides the progress layout instead.
                    String Jsondata = intent.getExtras().getString("url");//加载的url
                    DebugFlags.logE("登录界面广播接收url:" + Jsondata);
                    if (Jsondata != null && mWebView != null) {
                        ProgressBar_rl.setVisibility(View.VISIBLE);
                        mWebView.loadUrl(Jsondata);
                    } else {
                        Toast.makeText(WV13_.this, "加载失败", Toast.LENGTH_LONG).show();
                        ProgressBar_rl.setVisibility(View.GONE);
                    }
                } else if (FlagName1 != null && FlagName1.equals("Finish_BD")) {
                    String json = intent.getExtras().getString("content");
                    String _isSkip = intent.getExtras().getString("Force");
                    DebugFlags.logD("当前类去掉后面：" + WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + ",收到内容" + json);
                    // Matches by substring. This instance goes back or closes only when the
                    // "content" text contains its trimmed class name, and the "Force" extra then
                    // picks between going back and a delayed finish.
                    if (json != null && json.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())) != -1) {
                        backJudge(_isSkip);
                    }

                } else if (FlagName1 != null && FlagName1.equals("setJSInfor_BD")) {
                    String content = intent.getExtras().getString("content");

                    try {
                        // content must be a JSON object with JSMethodName and JSMethodContent.
                        // optString gives "" for a missing key, so a missing key fails the length
                        // checks and produces the empty-data toast.
                        JSONObject json = new JSONObject(content);
                        String JSMethodName = json.optString("JSMethodName");
                        String JSMethodContent = json.optString("JSMethodContent");

                        if (JSMethodName != null && JSMethodName.length() > 0 && JSMethodContent != null && JSMethodContent.length() > 0) {
                            WV_AndroidCallJS.androidCallJSCustom1(WV13_.this, "Up_Load_BD", mWebView, JSMethodName, JSMethodContent);
                        } else {
                            Toast.makeText(context, "解析数据为空！", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
                    }
                } else if (FlagName1 != null && FlagName1.equals("setJSInforSpecial_BD")) {
                    String content = intent.getExtras().getString("content");
                    String specialClass = intent.getExtras().getString("specialClass");

                    // The same JS call as setJSInfor_BD, limited to instances whose trimmed class
                    // name appears in the "specialClass" extra.
                    if (specialClass != null && specialClass.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())) != -1) {
                        try {
                            JSONObject json = new JSONObject(content);
                            String JSMethodName = json.optString("JSMethodName");
                            String JSMethodContent = json.optString("JSMethodContent");

                            if (JSMethodName != null && JSMethodName.length() > 0 && JSMethodContent != null && JSMethodContent.length() > 0) {
                                WV_AndroidCallJS.androidCallJSCustom1(WV13_.this, "Up_Load_BD", mWebView, JSMethodName, JSMethodContent);
                            } else {
                                Toast.makeText(context, "解析数据为空！", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (FlagName1 != null && FlagName1.equals(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + "onResumBackName_BD")) {
                    DebugFlags.logD(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + "类接收JS发过来,onResumBackName");
                    String onResumBackName = intent.getExtras().getString("onResumBackName");
                    // The local variable shadows the field, so the field must be reached through
                    // WV13_.this.
                    WV13_.this.onResumBackName = onResumBackName;

                } else if (FlagName1 != null && FlagName1.equals("SEARCH_VIEW_SHOW")) {
                    String dataContent = intent.getExtras().getString("content");
                    String jsCallback = intent.getExtras().getString("jsCallback");
                    String thizz = intent.getExtras().getString("thizz");
                    // Compares against the activity's own class name, while the branches below
                    // compare against the onReceive context parameter's class.
                    String thizz1 = WV13_.this.getClass().getName();

                    if (!TextUtils.isEmpty(thizz) && thizz.equals(thizz1)) {
                        appSearchView(dataContent, jsCallback);
                    } else {
                        DebugFlags.logE("SEARCH_VIEW_SHOW IS ERROR!");
                    }
                } else if (FlagName1 != null && FlagName1.equals("open_location_BD")) {
                    // Stored before the target check, so even a broadcast that fails the check
                    // replaces the callback name.
                    locationJSMethod = intent.getExtras().getString("jsCallback");
                    String thizz = intent.getExtras().getString("thizz");
                    String thizz1 = context.getClass().getName();

                    if (!TextUtils.isEmpty(thizz) && thizz.equals(thizz1)) {
                        //在此判断所需要的权限是否有授予 （请求）
                        requestDangerousPermissions(CommonData.LOCATION_PERMISSIONS, LocationFactory.LOCATION_CODE);
                    } else {
                        DebugFlags.logE("OPEN_LOCATION_BD IS ERROR!");
                    }
                } else if (FlagName1 != null && FlagName1.equals("TOOLBAR_VIEW_SHOW")) {
                    String content = intent.getExtras().getString("content");
                    String type = intent.getExtras().getString("type");
                    String thizz = intent.getExtras().getString("thizz");
                    String thizz1 = context.getClass().getName();

                    if (!TextUtils.isEmpty(thizz) && thizz.equals(thizz1)) {
                        // The bar and divider are shown before parsing. setToolBar1/2 hide them
                        // again when Gson returns null, as it does for null or empty content.
                        contToolBar.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                        addToolBar(content, type);
                    } else {
                        DebugFlags.logE("TOOLBAR_VIEW_SHOW IS ERROR!");
                    }
                } else if (FlagName1 != null && FlagName1.equals("sliding_show")) {
                    String slidingStr = intent.getExtras().getString("sliding");
                    String thizz = intent.getExtras().getString("thizz");
                    String thizz1 = context.getClass().getName();

                    if (!TextUtils.isEmpty(thizz) && thizz.equals(thizz1)) {
                        // Only "true" in any letter case enables sliding. null or any other text
                        // disables it.
                        Boolean sliding = Boolean.valueOf(slidingStr);
                        DebugFlags.logE("SLIDING_SHOW: " + sliding);
                        setEnableSliding(sliding);
                    } else {
                        DebugFlags.logE("SLIDING_SHOW IS ERROR!");
                    }
                } else if (FlagName1 != null && FlagName1.equals("DOWNLOAD_OFFLINE_RESOURCE")) {
                    String updateUrl = intent.getExtras().getString("updateUrl");
                    String callBackJS = intent.getExtras().getString("callBackJS");
                    String progress = intent.getExtras().getString("progress");
                    String thizz = intent.getExtras().getString("thizz");
                    String thizz1 = context.getClass().getName();

                    if (!TextUtils.isEmpty(thizz) && thizz.equals(thizz1)) {
                        // Hands the update URL, the JS callback, the progress value and the
                        // WebView to CheckHtmlUpdate.
                        CheckHtmlUpdate.CheckAssetsIsCopyToSDCard(context, updateUrl, callBackJS, progress, mWebView);
                    } else {
                        DebugFlags.logE("DOWNLOAD_OFFLINE_RESOURCE IS ERROR!");
                    }
                }
            }
        }
    };


    private void loadError() {
        // Shows the error layout with the retry button, shows a toast, and hides the progress
        // layout.
        DebugFlags.logE("执行loadError()！");
        error_rl.setVisibility(View.VISIBLE);
        Toast.makeText(WV13_.this, "加载失败！", Toast.LENGTH_SHORT).show();
        ProgressBar_rl.setVisibility(View.GONE);
    }


    /**
     * Created during construction, so handleMessage runs on the thread that built the activity,
     * normally the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Message 1 acts as a timeout check. If the page is still below 100 percent,
                    // it stops the timer and shows the error layout. A page that has finished
                    // loading is left alone.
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
    };
    Timer timer;
    TimerTask tt;

    private void appSearchView(String dataContent, final String jsCallback) {
        // Does nothing when either the JSON or the callback name is empty.
        if (TextUtils.isEmpty(dataContent) || TextUtils.isEmpty(jsCallback)) {
            return;
        }
        Gson gson = new Gson();
        SearchBean searchBean = gson.fromJson(dataContent, SearchBean.class);

        DebugFlags.logE("appSearchView:  " + dataContent + "--------callback: " + jsCallback);

        DebugFlags.logD("xian cheng 是: " + Thread.currentThread().getName());

        // Removes any previous search box first, so repeated broadcasts replace it and never stack
        // several.
        if (searchView != null) {
            relativeLayout.removeView(searchView);
        }
        searchView = new SearchView(context);
        // x and y are numeric strings, and a missing value means 0. Text that is not numeric makes
        // Float.valueOf throw NumberFormatException.
        searchView.setX(searchBean.getX() != null ? Float.valueOf(searchBean.getX()) : 0);
        searchView.setY(searchBean.getY() != null ? Float.valueOf(searchBean.getY()) : 0);
        searchView.setQueryHint(TextUtils.isEmpty(searchBean.getPlaceholder()) ? "" : searchBean.getPlaceholder());
        searchView.setIconifiedByDefault(false);
        // Focuses and expands the box only when "autofocus" parses as true. An empty or absent
        // value leaves it unfocused.
        boolean grantFocus = TextUtils.isEmpty(searchBean.getAutofocus()) ? false : Boolean.valueOf(searchBean.getAutofocus());
        if (grantFocus) {
            searchView.setFocusable(true);
            searchView.requestFocusFromTouch();
            searchView.setIconified(false);
        }

        // The negative left padding pulls the contents 10 px to the left.
        searchView.setPadding(-10, 0, 0, 0);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
        // Sizes are pixel strings. A width of "300" gives 300 px, and a missing width gives
        // MATCH_PARENT. A missing height gives 40 px.
        layoutParams.width = searchBean.getWidth() != null ? Integer.valueOf(searchBean.getWidth()) : LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = searchBean.getHeight() != null ? Integer.valueOf(searchBean.getHeight()) : 40;
        searchView.setLayoutParams(layoutParams);

        if (!TextUtils.isEmpty(searchBean.getBackgroundColor())) {
            // Only values containing '#' are parsed, so "#FF0000" gives red while "red" falls back
            // to white. An empty value leaves the default background.
            if (searchBean.getBackgroundColor().indexOf("#") != -1) {
                searchView.setBackgroundColor(TextUtils.isEmpty(searchBean.getBackgroundColor()) ? Color.WHITE : Color.parseColor(searchBean.getBackgroundColor()));
            } else {
                searchView.setBackgroundColor(Color.WHITE);
            }
        }

        //text view
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(id);
        // Text color defaults to gray, and the hint color is always the fixed light gray.
        textView.setTextColor(TextUtils.isEmpty(searchBean.getColor()) ? Color.GRAY : Color.parseColor(searchBean.getColor()));
        textView.setHintTextColor(Color.parseColor("#CCCCCC"));
        // setTextSize(float) uses sp units. The default is 16 sp, and fontSize must be numeric.
        textView.setTextSize(TextUtils.isEmpty(searchBean.getFontSize()) ? 16 : Float.valueOf(searchBean.getFontSize()));
        textView.setPadding(5, 0, 0, 0);

        // Inserting at index 3 requires relativeLayout to already hold at least three children.
        // The box is drawn above those three.
        relativeLayout.addView(searchView, 3);

        takeOutUnderLine(searchView);

        // Wired last, after the box is attached and styled.
        settingEvent(searchView, jsCallback);
    }

    private void settingEvent(final SearchView _searchView, final String jsCallback) {
        // Without a view or a callback name, no listeners are attached and a toast is shown.
        if (_searchView == null || TextUtils.isEmpty(jsCallback)) {
            Toast.makeText(context, "回调的js方法不存在...", Toast.LENGTH_SHORT).show();
            return;
        }
        _searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                //替换操作内容接口
                DebugFlags.logD("onQueryTextSubmit,query：" + query);

                if (TextUtils.isEmpty(query)) {
                    Toast.makeText(context, "请输入要搜索的内容...", Toast.LENGTH_SHORT).show();
                }
                // Submitting drops focus and sends the query to JS even when it is empty. The
                // empty case only adds a toast. Returning true marks the submit as handled by this
                // listener.
                _searchView.setFocusable(false);
                _searchView.clearFocus();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, jsCallback, query);

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                //替换操作内容接口
                if (TextUtils.isEmpty(newText)) {
                    WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, jsCallback, "");
                }
                DebugFlags.logD("onQueryTextChange,newText：" + newText);
                return false;
            }
        });
    }

    //去除searchView的下划线
    private void takeOutUnderLine(SearchView m) {
        try {
            if (m != null) {
                // getDeclaredField looks at the runtime class only, so this works when m is
                // exactly a SearchView that declares mSearchPlate. A failure is caught and leaves
                // the underline in place.
                Class<?> argClass = m.getClass();
                // Using reflection to get the mSearchPlate
                Field ownField = argClass.getDeclaredField("mSearchPlate");
                ownField.setAccessible(true);
                View mView = (View) ownField.get(m);
                mView.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Gets the shared LocationFactory, initializes it with this context and starts locating.
     * Results go to locationJSMethod, not to the jsCallback argument.
     */
    private void openLocation(Context context, String jsCallback) {
        locationFactory = LocationFactory.getInstance();
        locationFactory.initSetting(context);
        startLocation(locationFactory);
    }

    public void callBackJS(Location location, String jsCallback) {
        LocationBean bean = new LocationBean();
        // Success is "1" when a location exists and is not exactly (0,0). Example: (116.4, 39.9)
        // gives "1"; (0,0) gives "0" with both coordinates still set; a null location gives only
        // success "0".
        if (location != null) {
            double longi = location.getLongitude();
            double lat = location.getLatitude();
            if (longi != 0d || lat != 0d) {
                bean.setLongitude(longi);
                bean.setLatitude(lat);
                bean.setSuccess("1");
            } else {
                bean.setLongitude(longi);
                bean.setLatitude(lat);
                bean.setSuccess("0");
            }
        } else {
            bean.setSuccess("0");
        }
        Gson gson = new Gson();
        String locationJson = gson.toJson(bean);
        DebugFlags.logD("callBackJS   locationJson: " + locationJson);
        // Sends the Gson JSON of the bean to the page through the "open_location_BD" channel.
        WV_AndroidCallJS.androidCallJSCustom1(context, "open_location_BD", mWebView, jsCallback, locationJson);

    }

    private void startLocation(LocationFactory locationFactory) {
        // With GPS on, locating starts at once. Otherwise a dialog offers the system location
        // settings. Confirming opens them under LOCATION_CODE so onActivityResult rechecks GPS on
        // return, while cancelling just closes the dialog and the page gets no callback.
        if (locationFactory.isOpenGPS()) {
            excuteLocation(locationFactory);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.AlertDialog);
            // Activity.getDrawable(int) needs API level 21 or higher.
            builder.setIcon(getDrawable(R.mipmap.ic_launcher_round));
            builder.setTitle("GPS定位服务");
            builder.setMessage("GPS未打开，你是否打开?");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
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
        //定位获取在结果回调中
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
        // Keeps the menu so setToolBar1/2 can rebuild it when the page sends a toolbar.
        this.menu = menu;
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Style one: home sends a fixed text to the bean's JS method and returns true. Any other
        // item calls every button whose itemId matches, so duplicate ids all fire, and then falls
        // through to super.
        if (toolBarBean != null) {
            if (item.getItemId() == android.R.id.home) {
                String methodJS = toolBarBean.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, methodJS, "点击系统返回按键...");
                return true;
            } else {
                List<ToolBarBean.ButtonListBean> buttonList = toolBarBean.getButtonList();
                if (buttonList != null && buttonList.size() > 0) {
                    for (int i = 0; i < buttonList.size(); i++) {
                        ToolBarBean.ButtonListBean buttonListBean = buttonList.get(i);
                        if (buttonListBean != null && item.getItemId() == buttonListBean.getItemId()) {
                            String methodJS = buttonListBean.getCallJsMethod();
                            WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, methodJS, buttonListBean.getItemId() + "");
                        }
                    }
                }
            }
        }

        // Style two: home or a match on buttonBean1 calls JS and returns true. Matches in
        // buttonBean2's list all fire and then fall through to super.
        if (toolBarTwoBean != null) {
            if (item.getItemId() == android.R.id.home) {
                String methodJS = toolBarTwoBean.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, methodJS, "点击系统返回按键...");
                return true;
            } else {
                ToolBarTwoBean.ButtonBean1Bean buttonBean1 = toolBarTwoBean.getButtonBean1();
                if (buttonBean1 != null && item.getItemId() == buttonBean1.getItemId()) {
                    String methodJS = buttonBean1.getCallJsMethod();
                    WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, methodJS, buttonBean1.getItemId() + "");
                    return true;
                } else {
                    ToolBarTwoBean.ButtonBean2Bean buttonBean2 = toolBarTwoBean.getButtonBean2();
                    if (buttonBean2 != null) {
                        List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanList = buttonBean2.getButtonBeanList();
                        if (buttonBeanList != null && buttonBeanList.size() > 0) {
                            for (int i = 0; i < buttonBeanList.size(); i++) {
                                ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean buttonBeanListBean = buttonBeanList.get(i);
                                if (buttonBeanListBean != null && item.getItemId() == buttonBeanListBean.getItemId()) {
                                    String methodJS = buttonBeanListBean.getCallJsMethod();
                                    WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, methodJS, buttonBeanListBean.getItemId() + "");
                                }
                            }
                        }
                    }
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 添加工具条组件
     *
     * @param content 工具条内容json
     * @param type    工具条类型：非空且不为"0"时为样式一，否则为样式二
     */
    private void addToolBar(String content, String type) {
        // A type of "1" selects style one. A type of "0", "" or null selects style two. Clearing
        // the other bean keeps menu dispatch tied to the toolbar shown last.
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
     * 先清理菜单，再添加新的菜单栏
     */
    private void setToolBar1(ToolBarBean toolBarBean) {
        // A null bean hides the bar and divider. Otherwise group 0 is cleared first, and every
        // item here is added to group 0, so each call replaces the previous buttons instead of
        // adding to them.
        if (toolBarBean == null) {
            contToolBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            menu.removeGroup(0);
            List<ToolBarBean.ButtonListBean> buttonList = toolBarBean.getButtonList();

            if (buttonList != null && buttonList.size() > 0) {
                customTitle.setPadding(0, 0, 0, 0);
                for (int i = 0; i < buttonList.size(); i++) {
                    buttonBean = buttonList.get(i);
                    // Menu order follows the list index.
                    MenuItem item = menu.add(0, buttonBean.getItemId(), i, buttonBean.getTitle());
                    // Icon names are looked up as mipmap resources in this package.
                    if (!TextUtils.isEmpty(buttonBean.getIcon())) {
                        item.setIcon(getResources().getIdentifier(buttonBean.getIcon(), "mipmap", context.getPackageName()));
                    }

                    // Only the first two buttons may show in the bar. With four buttons, indexes 0
                    // and 1 are shown if room allows, and 2 and 3 always go to the overflow.
                    if (i > 1) {
                        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    } else {
                        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    }
                }
            } else {
                // With no buttons, the title gets 80 px of right padding instead of none.
                customTitle.setPadding(0, 0, 80, 0);
            }

            customTitle.setText(TextUtils.isEmpty(toolBarBean.getTitle()) ? "" : toolBarBean.getTitle());
            // Color strings must be accepted by Color.parseColor, or it throws
            // IllegalArgumentException. An empty text color gives white.
            customTitle.setTextColor(TextUtils.isEmpty(toolBarBean.getTextColor()) ? Color.WHITE : Color.parseColor(toolBarBean.getTextColor()));
            if (!TextUtils.isEmpty(toolBarBean.getBackgroundColor())) {
                setToolBarBGColor(Color.parseColor(toolBarBean.getBackgroundColor()));
                // The same color is applied to both the toolbar and the status bar.
                setStatusBarColor(Color.parseColor(toolBarBean.getBackgroundColor()));
            }

            if (!TextUtils.isEmpty(toolBarBean.getBackIcon())) {
                int icon = getResources().getIdentifier(toolBarBean.getBackIcon(), "mipmap", context.getPackageName());
                // getIdentifier returns 0 for an unknown name, so only a resolved back icon is
                // applied.
                if (icon > 0) {
                    setActionBarIcon(icon);
                }
            }
        }
    }

    /**
     * Builds the two-button style: buttonBean1 is shown if room allows at order 0. buttonBean2
     * either becomes an overflow group, with its icon as the overflow icon and its list items at
     * orders 1 and up, or, with no list, an always-visible item at order 2.
     */
    private void setToolBar2(ToolBarTwoBean toolBarTwoBean) {
        if (toolBarTwoBean == null) {
            contToolBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            // Clears group 0 first, so repeated toolbar broadcasts replace the menu items instead
            // of adding to them.
            menu.removeGroup(0);

            ToolBarTwoBean.ButtonBean1Bean buttonBean1 = toolBarTwoBean.getButtonBean1();
            if (buttonBean1 != null) {
                customTitle.setPadding(0, 0, 0, 0);
                MenuItem item = menu.add(0, buttonBean1.getItemId(), 0, buttonBean1.getTitle());
                if (!TextUtils.isEmpty(buttonBean1.getIcon())) {
                    item.setIcon(getResources().getIdentifier(buttonBean1.getIcon(), "mipmap", context.getPackageName()));
                }
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            } else {
                customTitle.setPadding(0, 0, 80, 0);
            }

            ToolBarTwoBean.ButtonBean2Bean buttonBean2 = toolBarTwoBean.getButtonBean2();
            if (buttonBean2 != null) {
                // Padding is overwritten in sequence, so the buttonBean2 check decides. With
                // buttonBean1 present and buttonBean2 absent, the title ends with 80 px of right
                // padding.
                customTitle.setPadding(0, 0, 0, 0);
                List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanList = buttonBean2.getButtonBeanList();
                if (buttonBeanList != null && buttonBeanList.size() > 0) {
                    // The overflow icon is replaced only when the icon name resolves to a real
                    // mipmap.
                    if (!TextUtils.isEmpty(buttonBean2.getIcon()) && getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()) > 0)
                        setToolBarOverFlowIcon(ContextCompat.getDrawable(this, getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName())));

                    for (int i = 0; i < buttonBeanList.size(); i++) {
                        ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean buttonBeanListBean = buttonBeanList.get(i);
                        MenuItem item2 = menu.add(0, buttonBeanListBean.getItemId(), i + 1, buttonBeanListBean.getTitle());
                        if (!TextUtils.isEmpty(buttonBeanListBean.getIcon())) {
                            item2.setIcon(getResources().getIdentifier(buttonBeanListBean.getIcon(), "mipmap", context.getPackageName()));
                        }
                        // List items always go to the overflow menu.
                        item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    }
                } else {
                    MenuItem item2 = menu.add(0, buttonBean2.getItemId(), 2, buttonBean2.getTitle());
                    if (!TextUtils.isEmpty(buttonBean2.getIcon())) {
                        item2.setIcon(getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()));
                    }
                    // Without a list, buttonBean2 itself is always shown in the bar.
                    item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
            } else {
                customTitle.setPadding(0, 0, 80, 0);
            }

            customTitle.setText(TextUtils.isEmpty(toolBarTwoBean.getTitle()) ? "" : toolBarTwoBean.getTitle());
            // Colors follow the same rules as style one: parseable strings only, and white text
            // when the text color is empty.
            customTitle.setTextColor(TextUtils.isEmpty(toolBarTwoBean.getTextColor()) ? Color.WHITE : Color.parseColor(toolBarTwoBean.getTextColor()));
            if (!TextUtils.isEmpty(toolBarTwoBean.getBackgroundColor())) {
                setToolBarBGColor(Color.parseColor(toolBarTwoBean.getBackgroundColor()));
                setStatusBarColor(Color.parseColor(toolBarTwoBean.getBackgroundColor()));
            }

            if (!TextUtils.isEmpty(toolBarTwoBean.getBackIcon())) {
                int icon = getResources().getIdentifier(toolBarTwoBean.getBackIcon(), "mipmap", context.getPackageName());
                if (icon > 0) {
                    setActionBarIcon(icon);
                }
            }


        }
    }

}
