/*
 * Shows a web page whose URL comes from the launching intent and lets the page's scripts drive
 * native features through broadcasts. onCreate inflates the layout, binds views and registers a
 * receiver, then reads the intent extras. It syncs cookies, configures the WebView and loads the
 * URL, or finishes when no URL arrived. The receiver switches on the "Flag" extra to load URLs,
 * close or go back, call page functions, build a search box or toolbar, toggle sliding, fetch
 * location or download offline resources. Most actions first check that a class name carried in
 * the intent matches this class. Results go back to the page through
 * WV_AndroidCallJS.androidCallJSCustom1 with a callback name the page supplied.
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
import android.graphics.drawable.Drawable;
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

public class WV8_ extends SlindingActivity {
    WebView mWebView;

    RelativeLayout ProgressBar_rl, error_rl;
    Button refresh_bt, cha_bt;

    private SPUtils spUtils;
    TextView set_ip_port;
    ImageView new_work_details_headerback;

    PushAgent mPushAgent;
    Timer timer;
    TimerTask tt;

    String Account = "";
    String Password = "";
    private String LocalVersion = "", version = "";
    private String versionState = "";
    private String versionURL = "", versionDescription = "";

    String url = "";
    String JSname = "";

    /**
     * Set while the object is being built, so it is always this activity. Its getClass().getName()
     * is the full runtime class name that the receiver compares against the "thizz" extra.
     */
    private Context context = this;

    /**
     * Separates the multi-file chooser result from request code 1, which uses the single-Uri
     * callback; onActivityResult routes on this value.
     */
    private static final int REQUEST_SELECT_FILE = 2;

    /**
     * Name of a page function to call on each qualifying resume. It is set only by the
     * class-specific onResumBackName broadcast.
     */
    private String onResumBackName = "";
    private ValueCallback<Uri> mUploadMessage;// 表单的数据信息
    /**
     * Array-form chooser callback, answered once in onActivityResultAboveL and then cleared.
     */
    public ValueCallback<Uri[]> UploadMsg2;// 表单的数据信息

    /**
     * Read from the "isCache" string extra and passed to the WebView settings. It is true only
     * when that extra is "true", ignoring case.
     */
    private boolean isCache;
    private TextView customTitle;
    private ToolBarBean toolBarBean;
    private ToolBarTwoBean toolBarTwoBean;
    private SearchView searchView;
    private RelativeLayout relativeLayout;
    /**
     * Callback name from the latest open_location_BD broadcast. The permission result, the denial
     * path and every location update send their results to this function.
     */
    private String locationJSMethod;
    /**
     * Created lazily by openLocation. onActivityResult uses it after the GPS settings screen
     * returns, which can only happen after openLocation ran.
     */
    private LocationFactory locationFactory;
    /**
     * Captured in onPrepareOptionsMenu. setToolBar1 and setToolBar2 add items to it, so the menu
     * must have been prepared before a toolbar broadcast arrives.
     */
    private Menu menu;
    private ToolBarBean.ButtonListBean buttonBean;
    private View contToolBar, divider;
    /**
     * Static handle to the most recently created instance. onDestroy clears it only if it still
     * points here, so an older page being destroyed does not wipe a newer one.
     */
    public static WV8_ sInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before InitViews because every lookup there needs the inflated
        // layout. finish() on an empty URL does not return from onCreate, so the status bar,
        // action bar and button listeners are still set up.
        super.onCreate(savedInstanceState);
        /**设置友盟push推送*/
        setContentView(R.layout.web_view2);
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();

        Utils.initSystemBar(this, R.color.sky_blue1);
        sInstance = this;
        InitViews();
        //注册广播
        this.registerReceiver(mReceiver, mIntentFilter());
        para();
        getReceivedData();
        // getReceivedData leaves url null when the "URL" extra is missing, so both null and empty
        // end the activity here.
        if (url == null || url.length() == 0) {
            DebugFlags.logE(WV8_.this.getClass().getName() + "中url为空，不再加载webview，关闭类");
            WV8_.this.finish();
        } else {
            WV_WebViewSettings.synCookies(this, url);   //同步Cookie，同步cookie一定要在设置webviewsetting之前
            Setting();
        }
        // set status color
        setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setSupportActionBar();
        setSupportArrowActionBar(true);

        // Retry hides the error layout and reloads the same URL from the intent rather than the
        // page's current URL.
        refresh_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                error_rl.setVisibility(View.GONE);
                WV_WebViewSettings.webViewloadUrl(WV8_.this, mWebView, url);
            }
        });

        cha_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WV8_.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so the stack entry records this page's JSname and WebView.
        StackManager.updateActivityStack(this, JSname, mWebView);
        // Only when MyApplication.mFinalCount is 1 and a callback name has been stored does the
        // page get called, with an empty argument.
        if (MyApplication.mFinalCount == 1) {
            if (onResumBackName != null && onResumBackName.length() > 0) {
                if (mWebView != null) {
                    WV_AndroidCallJS.androidCallJSCustom1(this, "Up_Load_BD", mWebView, onResumBackName, "");
                }
            }
        }
    }

    /**
     * For the location request, a grant starts location and returns true without reaching super. A
     * denial shows a toast, calls the page callback with "ERROR", and then falls through to super
     * like any other request code.
     */
    @Override
    public boolean handlePermissionResult(int requestCode, boolean isPermissionGranted) {
        switch (requestCode) {
            case LocationFactory.LOCATION_CODE: {
                if (isPermissionGranted) {
                    openLocation(context, locationJSMethod);
                    return true;
                } else {
                    Toast.makeText(this, "定位权限被拒绝！", Toast.LENGTH_LONG).show();
                    WV_AndroidCallJS.androidCallJSCustom1(this, "open_location_BD", mWebView, locationJSMethod, "ERROR");
                }
                break;
            }
        }
        return super.handlePermissionResult(requestCode, isPermissionGranted);
    }


    /**
     * <p>获取一些全局的东西</p>
     */
    private void para() {
        //shared个preference的名字
        spUtils = new SPUtils(this, "now_user_sp");
    }

    // 获取Intent数据
    private void getReceivedData() {
        Intent intent = getIntent();
        try {
            // getStringExtra returns null rather than throwing when the key is missing, and
            // onCreate's null check handles that case.
            url = intent.getStringExtra("URL");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "链接有问题", Toast.LENGTH_LONG).show();
            finish();
        }
        try {
            JSname = intent.getStringExtra("JSname");
            // Boolean.valueOf(String) yields false for null or any text other than "true", so a
            // missing extra means no cache.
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
        // The IP and port text view gets its handler from SetOpenIPPortListener, passing this
        // activity.
        SetOpenIPPortListener.setOpenIPPortListenerControl(WV8_.this, set_ip_port);
        relativeLayout = (RelativeLayout) findViewById(R.id.content);
        divider = bindViewId(R.id.divider);
        contToolBar = bindViewId(R.id.contToolBar);
        customTitle = (TextView) bindViewId(R.id.customTitle);
    }

    /**
     * Builds a fresh SearchView from JSON settings sent by the page and places it in the content
     * layout. Every unset field has a default: position 0,0, full width, height 40, white
     * background without '#', gray text and size 16.
     */
    private void appSearchView(String content, String callback) {
        // An empty config or callback means there is nowhere to report queries, so nothing is
        // built.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(callback)) return;
        Gson gson = new Gson();
        SearchBean search = gson.fromJson(content, SearchBean.class);
        DebugFlags.logE("appSearchView " + this.getClass().getSimpleName() + ":  " + content + "--------callback: " + callback);
        DebugFlags.logD("xian cheng 是: " + Thread.currentThread().getName());
        // Any previous search box is removed first, so repeated broadcasts replace the view
        // instead of stacking copies.
        if (searchView != null) {
            relativeLayout.removeView(searchView);
        }
        searchView = new SearchView(this);
        // Coordinates arrive as strings and are parsed to floats. For example, x "12.5" puts the
        // view 12.5 pixels from its left origin.
        searchView.setX(search.getX() == null ? 0 : Float.valueOf(search.getX()));
        searchView.setY(search.getY() == null ? 0 : Float.valueOf(search.getY()));
        searchView.setQueryHint(TextUtils.isEmpty(search.getPlaceholder()) ? "" : search.getPlaceholder());
        searchView.setIconifiedByDefault(false);
        // Focus is forced only when autofocus is non-empty and reads "true"; "false", empty or
        // missing leave the field unfocused.
        if (!(TextUtils.isEmpty(search.getAutofocus()) || !Boolean.valueOf(search.getAutofocus()))) {
            searchView.setFocusable(true);
            searchView.requestFocusFromTouch();
            searchView.setIconified(false);
        }
        searchView.setPadding(-10, 0, 0, 0);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(0, 0);
        // Layout sizes are raw pixel ints. Width "200" gives 200 px, and a missing height gives 40
        // px.
        layoutParam.width = search.getWidth() == null ? ViewGroup.LayoutParams.MATCH_PARENT : Integer.valueOf(search.getWidth());
        layoutParam.height = search.getHeight() == null ? 40 : Integer.valueOf(search.getHeight());
        searchView.setLayoutParams(layoutParam);
        // An empty color keeps the SearchView's own background. A value containing '#' is parsed,
        // and any other value becomes white.
        if (!TextUtils.isEmpty(search.getBackgroundColor())) {
            if (search.getBackgroundColor().indexOf("#") != -1) {
                searchView.setBackgroundColor(TextUtils.isEmpty(search.getBackgroundColor()) ? Color
                        .WHITE : Color.parseColor(search.getBackgroundColor()));
            } else {
                searchView.setBackgroundColor(Color.WHITE);
            }
        }
        // The inner text field is found by the framework id "search_src_text", so that text color,
        // hint color and size can be styled.
        int textViewId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(textViewId);
        textView.setTextColor(TextUtils.isEmpty(search.getColor()) ? Color.GRAY : Color.parseColor(search.getColor()));
        textView.setHintTextColor(Color.parseColor("#CCCCCC"));
        textView.setTextSize(TextUtils.isEmpty(search.getFontSize()) ? 16 : Float.valueOf(search.getFontSize()));
        textView.setPadding(5, 0, 0, 0);
        // Inserted as child index 3 of the content layout, which fixes its place in the child
        // order.
        relativeLayout.addView(searchView, 3);
        takeOutUnderLine(searchView);
        // 事件设置
        settingEvent(searchView, callback);
    }

    /**
     * Wires query events to the page's callback. submit sends the query, and clearing the text
     * sends an empty string so the page can reset its results.
     */
    private void settingEvent(final SearchView searchView, final String callback) {
        if (searchView == null || TextUtils.isEmpty(callback)) {
            Toast.makeText(this, "回调的js方法不存在...", Toast.LENGTH_SHORT).show();
            return;
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                DebugFlags.logD("onQueryTextSubmit,query：" + query);
                if (TextUtils.isEmpty(query)) {
                    Toast.makeText(WV8_.this, "请输入要搜索的内容...", Toast.LENGTH_SHORT).show();
                }
                //  当点击搜索按钮时触发该方法
                searchView.setFocusable(false);
                // Focus is dropped after submit. An empty query is still sent, just with a toast
                // shown first.
                searchView.clearFocus();
                WV_AndroidCallJS.androidCallJSCustom1(WV8_.this, "Up_Load_BD", mWebView, callback, query);
                // Returning true tells SearchView the submit was handled, so it takes no default
                // search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                //  当搜索内容改变时触发该方法
                if (TextUtils.isEmpty(newText)) {
                    // Only the transition to empty text is reported; ordinary typing is not
                    // forwarded to the page.
                    WV_AndroidCallJS.androidCallJSCustom1(WV8_.this, "Up_Load_BD", mWebView, callback, "");
                }
                DebugFlags.logD("onQueryTextChange,newText：" + newText);
                return false;
            }
        });
    }

    /**
     * Reads SearchView's private "mSearchPlate" view by reflection and makes its background
     * transparent. Any exception is caught and printed, which leaves the default look.
     */
    private void takeOutUnderLine(SearchView searchView) {
        try {
            if (searchView != null) {
                Field mSearchEditView = searchView.getClass().getDeclaredField("mSearchPlate");
                mSearchEditView.setAccessible(true);
                View editView = (View) mSearchEditView.get(searchView);
                editView.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * <p>配置WebView并加载url</p>
     */
    private void Setting() {
        //webviewsettings
        WV_WebViewSettings.webViewSettings(this, mWebView, ProgressBar_rl, error_rl, "", isCache);
        //WebChromeclient方法
        WV_MyWebChromeClient webChromeClient = new WV_MyWebChromeClient(this, mWebView, ProgressBar_rl,error_rl, "");
        // Settings are applied first, then the chrome client is attached, and only then is the URL
        // loaded, so the first load uses the configured WebView.
        mWebView.setWebChromeClient(webChromeClient);
        // webViewLoadUrl
        WV_WebViewSettings.webViewloadUrl(this, mWebView, url);
    }

    // 监听下载功能，当文件存在WebView无法打开，调用系统其他软件打开
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength) {
        // Logs the download details, then hands the URL to any app that handles ACTION_VIEW for
        // it.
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
     * <p>Force为"1"时延迟关闭页面，否则WebView返回上一页</p>
     */
    private void backJudge(String Force) {
        // Only the exact string "1" closes the page. null or any other value goes back one step in
        // the WebView.
        if (Force != null && Force.equals("1")) {
            // Finishing waits 500 ms on a Handler tied to the main thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    WV8_.this.finish();
                }
            }, 500);//直接finish
        } else {
            WV_WebViewSettings.WebViewGoBack(this, mWebView);//返回上个页面
        }
    }

    /**
     * Back always goes through backJudge("0"), so it walks the web history instead of closing
     * directly. Returning false reports the key as unhandled to the caller.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            backJudge("0");
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // The stack entry is removed and the WebView destroyed before the static handle is cleared
        // and super runs.
        StackManager.deleteActivityStack(this);
        WV_WebViewSettings.destroyWebView(this, mWebView);
        if (sInstance == this) {
            sInstance = null;
        }
        // unregisterReceiver throws if the receiver is no longer registered, so the failure is
        // caught and logged.
        try {
            unregisterReceiver(mReceiver);//取消注册广播
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Routes by request code: 1 uses the single-Uri upload callback, REQUEST_SELECT_FILE the
     * Uri-array callback, and LOCATION_CODE a return from the GPS settings screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (1 == requestCode) {
            // With no waiting callback there is nothing to answer, so the result is dropped.
            if (null == mUploadMessage)
                return;
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                    : intent.getData();
            DebugFlags.logE("onActivityResult111");
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (REQUEST_SELECT_FILE == requestCode) {
            //WebChromeclient 方法中上传图片
            try {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } catch (Exception e) {
                e.printStackTrace();
                DebugFlags.logE("onActivityResult222报错！！！");
            }
        } else if (requestCode == LocationFactory.LOCATION_CODE) { // 开启定位
            // Location starts only if the user actually turned GPS on. Otherwise nothing is sent
            // to the page.
            if (locationFactory.isOpenGPS()) {
                excuteLocation(locationFactory);
            }
        }

    }


    /**
     * Answers the array-form file chooser. It stays null when the user cancels or no data came
     * back, and the WebView receives that null.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SELECT_FILE || UploadMsg2 == null)
            return;

        Uri[] results = null;

        // 检查返回是否有数据
        if (resultCode == Activity.RESULT_OK && data != null) {
            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();

            // 这里是多选情况使用
            if (clipData != null) {
                // Multi-select results come in ClipData. For example, picking 3 images gives an
                // array of 3 Uris in pick order.
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }

            // 只选了一张图片的情况使用
            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }

        // When both ClipData and a data string exist, the single Uri from the data string replaces
        // the multi-select array. The callback is then cleared so it is answered only once.
        UploadMsg2.onReceiveValue(results);
        UploadMsg2 = null;
    }

    /**
     * Both actions reach mReceiver, but it acts only on "JavaScriptinterface_BD"; other actions
     * match no branch and have no effect.
     */
    private IntentFilter mIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CANCLE");
        intentFilter.addAction("JavaScriptinterface_BD");
        return intentFilter;
    }

    /**
     * Every live instance registered with the same filter receives each broadcast. The branches
     * below therefore check a class name where only one page should respond, and setJSInfor_BD is
     * the one that runs in every instance.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("JavaScriptinterface_BD")) {
                String Flag = intent.getExtras().getString("Flag");
                String content;
                // LA_URL_BD loads the given URL in this WebView and shows the progress layout. A
                // null URL hides the progress layout and shows a failure toast.
                if (Flag != null && Flag.equals("LA_URL_BD")) {
                    String url = intent.getExtras().getString("url");
                    DebugFlags.logE("登录界面广播接收url:" + url);
                    if (url != null && mWebView != null) {
                        ProgressBar_rl.setVisibility(View.VISIBLE);
                        mWebView.loadUrl(url);
                    } else {
                        Toast.makeText(WV8_.this, "加载失败", Toast.LENGTH_LONG).show();
                        ProgressBar_rl.setVisibility(View.GONE);
                    }
                } else if (Flag != null && Flag.equals("Finish_BD")) {
                    // Finish_BD acts when the "content" list contains this class's name as
                    // processed by dealClassEnd, a substring test; Force then picks close or back.
                    content = intent.getExtras().getString("content");
                    String Force = intent.getExtras().getString("Force");
                    DebugFlags.logD("当前类去掉后面：" + WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + ",收到内容" + content);
                    if (content != null && content.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())) != -1) {
                        backJudge(Force);
                    }
                } else if (Flag != null && Flag.equals("setJSInfor_BD")) {
                    content = intent.getExtras().getString("content");
                    try {
                        // The content must be a JSON object. For example,
                        // {"JSMethodName":"f","JSMethodContent":"x"} calls page function f with
                        // "x", and a parse failure shows an error toast.
                        JSONObject jsonObject = new JSONObject(content);
                        String JSMethodName = jsonObject.optString("JSMethodName");
                        String JSMethodContent = jsonObject.optString("JSMethodContent");
                        // optString returns "" for a missing key, so the length checks are what
                        // reject absent fields.
                        if (JSMethodName != null && JSMethodName.length() > 0 &&
                                JSMethodContent != null && JSMethodContent.length() > 0) {
                            WV_AndroidCallJS.androidCallJSCustom1(WV8_.this, "Up_Load_BD", mWebView, JSMethodName, JSMethodContent);
                        } else {
                            Toast.makeText(context, "解析数据为空！", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
                    }
                } else if (Flag != null && Flag.equals("setJSInforSpecial_BD")) {
                    content = intent.getExtras().getString("content");
                    // Same JSON call as setJSInfor_BD, but only when specialClass contains this
                    // class's processed name.
                    String specialClass = intent.getExtras().getString("specialClass");
                    if (specialClass != null && specialClass.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName()
                            .toString().trim())) != -1) {
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            String JSMethodName = jsonObject.optString("JSMethodName");
                            String JSMethodContent = jsonObject.optString("JSMethodContent");
                            if (JSMethodName != null && JSMethodName.length() > 0 && JSMethodContent != null &&
                                    JSMethodContent.length() > 0) {
                                WV_AndroidCallJS.androidCallJSCustom1(WV8_.this, "Up_Load_BD",
                                        mWebView, JSMethodName, JSMethodContent);
                            } else {
                                Toast.makeText(context, "解析数据为空！", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (Flag != null && Flag.equals(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim
                        ()) + "onResumBackName_BD")) {
                    // This flag's name itself contains the processed class name, so only the
                    // matching class stores the resume callback used in onResume.
                    DebugFlags.logD(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + "类接收JS发过来,onResumBackName");
                    String onResumBackName = intent.getExtras().getString("onResumBackName");
                    WV8_.this.onResumBackName = onResumBackName;
                } else if (Flag != null && Flag.equals("SEARCH_VIEW_SHOW")) {
                    content = intent.getExtras().getString("content");
                    String callback = intent.getExtras().getString("jsCallback");
                    String thizz = intent.getExtras().getString("thizz");
                    String name = WV8_.this.getClass().getName();
                    // Exact match against the full runtime class name; any other class only logs
                    // an error.
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(name)) {
                        appSearchView(content, callback);
                    } else {
                        DebugFlags.logE("SEARCH_VIEW_SHOW IS ERROR!");
                    }
                } else if (Flag != null && Flag.equals("open_location_BD")) {
                    // The callback is stored before the class check and before the permission
                    // request, so the permission result and later location updates can find it.
                    locationJSMethod = intent.getExtras().getString("jsCallback");
                    String thizz = intent.getExtras().getString("thizz");
                    String name = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(name)) {
                        // The outcome arrives in handlePermissionResult with LOCATION_CODE.
                        requestDangerousPermissions(CommonData.LOCATION_PERMISSIONS, LocationFactory.LOCATION_CODE);
                    } else {
                        DebugFlags.logE("OPEN_LOCATION_BD IS ERROR!");
                    }
                } else if (Flag != null && Flag.equals("TOOLBAR_VIEW_SHOW")) {
                    content = intent.getExtras().getString("content");
                    String type = intent.getExtras().getString("type");
                    String toolBarClass = intent.getExtras().getString("thizz");
                    String name = context.getClass().getName();
                    if (!TextUtils.isEmpty(toolBarClass) && toolBarClass.equals(name)) {
                        // The toolbar container and divider are shown before being filled.
                        // addToolBar hides them again if the content parses to null.
                        contToolBar.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                        addToolBar(content, type);
                    } else {
                        DebugFlags.logE("TOOLBAR_VIEW_SHOW IS ERROR!");
                    }
                } else if (Flag != null && Flag.equals("sliding_show")) {
                    String sliding = intent.getExtras().getString("sliding");
                    String thizz = intent.getExtras().getString("thizz");
                    String name = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(name)) {
                        // "true" in any letter case turns sliding on; anything else, including a
                        // missing value, turns it off.
                        Boolean content1 = Boolean.valueOf(sliding);
                        DebugFlags.logE("SLIDING_SHOW: " + content1);
                        setEnableSliding(content1);
                    } else {
                        DebugFlags.logE("SLIDING_SHOW IS ERROR!");
                    }
                } else if (Flag != null && Flag.equals("DOWNLOAD_OFFLINE_RESOURCE")) {
                    String updateUrl = intent.getExtras().getString("updateUrl");
                    String callBackJS = intent.getExtras().getString("callBackJS");
                    String progress = intent.getExtras().getString("progress");
                    String thizz = intent.getExtras().getString("thizz");
                    String name = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(name)) {
                        // The update URL, callback name, progress value and WebView are handed to
                        // CheckHtmlUpdate.
                        CheckHtmlUpdate.CheckAssetsIsCopyToSDCard(context, updateUrl, callBackJS, progress, mWebView);
                    } else {
                        DebugFlags.logE("DOWNLOAD_OFFLINE_RESOURCE IS ERROR!");
                    }
                }
            }
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && mWebView.getProgress() < 100) {
                timer.cancel();
                timer.purge();
                loadError();
            }
            super.handleMessage(msg);
        }
    };

    private void loadError() {
        DebugFlags.logE("执行loadError()！");
        error_rl.setVisibility(View.VISIBLE);
        Toast.makeText(this, "加载失败！", Toast.LENGTH_SHORT).show();
        ProgressBar_rl.setVisibility(View.GONE);
    }

    /**
     * <p>开启定位.</p>
     */
    private void openLocation(Context context, String locationJSMethod) {
        // Uses the shared LocationFactory instance, initializes it with this context, and then
        // checks GPS before starting.
        locationFactory = LocationFactory.getInstance();
        locationFactory.initSetting(context);
        startLocation(locationFactory);
    }

    /**
     * Serializes a LocationBean and sends it to the page. success is "1" only when a location
     * exists and its longitude and latitude are not both zero.
     */
    public void callBackJS(Location location, String locationJSMethod) {
        LocationBean bean = new LocationBean();
        if (location != null) {
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            // A fix at exactly 0,0 is reported as success "0" with both coordinates 0.0. A null
            // location sets only success "0".
            if (longitude != 0 || latitude != 0) {
                bean.setLongitude(longitude);
                bean.setLatitude(latitude);
                bean.setSuccess("1");
            } else {
                bean.setLongitude(longitude);
                bean.setLatitude(latitude);
                bean.setSuccess("0");
            }
        } else {
            bean.setSuccess("0");
        }
        Gson gson = new Gson();
        // The JSON goes to the page on the open_location_BD path, the same path the denial uses
        // with "ERROR".
        String locationJson = gson.toJson(bean);
        DebugFlags.logD("callBackJS   locationJson: " + locationJson);
        WV_AndroidCallJS.androidCallJSCustom1(context, "open_location_BD", mWebView, locationJSMethod, locationJson);
    }

    private void startLocation(final LocationFactory locationFactory) {

        // With GPS off, the user is asked to open settings and the method returns early. Location
        // starts later from onActivityResult if GPS was switched on.
        if (!locationFactory.isOpenGPS()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.AlertDialog);
            dialog.setIcon(getDrawable(R.mipmap.ic_launcher_round));
            dialog.setTitle("GPS定位服务");
            dialog.setMessage("GPS未打开，你是否打开?");

            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // 跳转到GPS设置
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // The request code matches the LOCATION_CODE branch in onActivityResult.
                    startActivityForResult(intent, LocationFactory.LOCATION_CODE);
                }
            });

            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling just closes the dialog; the page receives no callback.
                    dialog.dismiss();
                }
            });
            dialog.show();

            return;
        }

        // GPS is already on here, so updates start at once.
        excuteLocation(locationFactory);
    }

    private void excuteLocation(LocationFactory locationFactory) {
        // The first result and every later change go to the same callback, so the page can be
        // called many times. The field is read at each update, so a newer open_location_BD
        // redirects later updates.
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
        // The reference is kept because toolbar items are added later, from broadcasts, outside
        // the menu callbacks.
        this.menu = menu;
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * At most one toolbar bean is set at a time, because addToolBar clears the other. The home
     * arrow sends the bean's callJsMethod a fixed message instead of going back.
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
            if (buttonList != null && buttonList.size() > 0)
                for (int i = 0; i < buttonList.size(); i++) {
                    ToolBarBean.ButtonListBean itemBean = buttonList.get(i);
                    // Every list entry whose id matches fires its callback, and the loop does not
                    // return, so the click still reaches super afterwards.
                    if (itemBean != null && item.getItemId() == itemBean.getItemId()) {
                        String callJsMethod = itemBean.getCallJsMethod();
                        WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, itemBean.getItemId() + "");
                    }
                }
        }
        if (toolBarTwoBean != null) {
            if (item.getItemId() == android.R.id.home) {
                String callJsMethod = toolBarTwoBean.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, "点击系统返回按键...");
                return true;
            }
            ToolBarTwoBean.ButtonBean1Bean button1 = toolBarTwoBean.getButtonBean1();
            if (button1 != null && item.getItemId() == button1.getItemId()) {
                String callJsMethod = button1.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, button1.getItemId() + "");
                // The single first button consumes the click, unlike the overflow list entries
                // below.
                return true;
            }
            ToolBarTwoBean.ButtonBean2Bean button2 = toolBarTwoBean.getButtonBean2();
            if (button2 != null) {
                List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanList = button2.getButtonBeanList();
                if (buttonBeanList != null && buttonBeanList.size() > 0)
                    for (int i = 0; i < buttonBeanList.size(); i++) {
                        ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean itemBean = buttonBeanList.get(i);
                        if (itemBean != null && item.getItemId() == itemBean.getItemId()) {
                            String callJsMethod = itemBean.getCallJsMethod();
                            WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD",
                                    mWebView, callJsMethod, itemBean.getItemId() + "");
                        }
                    }

            }
        }


        return super.onOptionsItemSelected(item);
    }

    private void addToolBar(String content, String type) {

        Gson gson = new Gson();
        // A non-empty type other than "0" selects the ToolBarBean layout; null, empty or "0"
        // select ToolBarTwoBean. The unused bean is set to null first.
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

    private void setToolBar1(ToolBarBean toolBarBean) {
        // Gson returns null for null or empty content, and that case hides the toolbar container
        // and divider.
        if (toolBarBean == null) {
            contToolBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }
        // All items are added in group 0, so removing that group clears the previous toolbar's
        // buttons before rebuilding.
        menu.removeGroup(0);
        List<ToolBarBean.ButtonListBean> buttonList = toolBarBean.getButtonList();
        // With buttons present the title loses its right padding. With none it gets 80 px on the
        // right.
        if (buttonList != null && buttonList.size() > 0) {
            customTitle.setPadding(0, 0, 0, 0);
            for (int i = 0; i < buttonList.size(); i++) {
                ToolBarBean.ButtonListBean button = buttonList.get(i);
                buttonBean = button;
                MenuItem item = menu.add(0, button.getItemId(), i, button.getTitle());
                if (!TextUtils.isEmpty(button.getIcon())) {
                    // Icons are looked up by name among mipmap resources.
                    int iconId = getResources().getIdentifier(button.getIcon(), "mipmap", context.getPackageName());
                    item.setIcon(iconId);
                }
                // Only the first two buttons may sit in the bar. For example, 4 buttons give 2
                // shown if room and 2 in the overflow menu.
                if (i > 1) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                } else {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }
            }
        } else {
            customTitle.setPadding(0, 0, 80, 0);
        }

        customTitle.setText(TextUtils.isEmpty(toolBarBean.getTitle()) ? "" : toolBarBean.getTitle());
        customTitle.setTextColor(TextUtils.isEmpty(toolBarBean.getTextColor()) ? Color.WHITE : Color.parseColor(toolBarBean.getTextColor()));
        if (!TextUtils.isEmpty(toolBarBean.getBackgroundColor())) {
            // The same parsed color is used for both the toolbar and the status bar.
            setToolBarBGColor(Color.parseColor(toolBarBean.getBackgroundColor()));
            setStatusBarColor(Color.parseColor(toolBarBean.getBackgroundColor()));
        }
        if (!TextUtils.isEmpty(toolBarBean.getBackIcon())) {
            int iconId = getResources().getIdentifier(toolBarBean.getBackIcon(), "mipmap", context.getPackageName());
            // getIdentifier returns 0 for an unknown name, so the back icon changes only when the
            // resource exists.
            if (iconId > 0) setActionBarIcon(iconId);
        }
    }

    private void setToolBar2(ToolBarTwoBean toolBarTwoBean) {
        if (toolBarTwoBean == null) {
            contToolBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }
        // Rebuilds from scratch like setToolBar1. button1 gets order 0 and is shown if there is
        // room.
        menu.removeGroup(0);
        ToolBarTwoBean.ButtonBean1Bean button1 = toolBarTwoBean.getButtonBean1();
        if (button1 != null) {
            customTitle.setPadding(0, 0, 0, 0);
            MenuItem item = menu.add(0, button1.getItemId(), 0, button1.getTitle());
            if (!TextUtils.isEmpty(button1.getIcon())) {
                int iconId = getResources().getIdentifier(button1.getIcon(), "mipmap", context.getPackageName());
                item.setIcon(iconId);
            }
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        } else {
            customTitle.setPadding(0, 0, 80, 0);
        }
        ToolBarTwoBean.ButtonBean2Bean button2 = toolBarTwoBean.getButtonBean2();
        if (button2 != null) {
            // The padding set in this button2 block runs last, so it decides the title padding.
            // With button1 present but no button2, the title still ends with 80 px on the right.
            customTitle.setPadding(0, 0, 0, 0);
            List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanList = button2.getButtonBeanList();
            if (buttonBeanList != null && buttonBeanList.size() > 0) {
                // The overflow icon is replaced only when the named mipmap exists.
                if (!TextUtils.isEmpty(button2.getIcon()) && getResources().getIdentifier(button2.getIcon(), "mipmap", context.getPackageName()) > 0) {
                    Drawable drawable = ContextCompat.getDrawable(this, getResources().getIdentifier(button2.getIcon(), "mipmap", context.getPackageName()));
                    setToolBarOverFlowIcon(drawable);
                }

                for (int i = 0; i < buttonBeanList.size(); i++) {
                    ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean buttonBeanListBean = buttonBeanList.get(i);
                    // List entries take orders 1 to n and always go into the overflow menu behind
                    // button2's icon.
                    MenuItem item = menu.add(0, buttonBeanListBean.getItemId(), i + 1, buttonBeanListBean.getTitle());
                    if (!TextUtils.isEmpty(buttonBeanListBean.getIcon())) {
                        int iconId = getResources().getIdentifier(buttonBeanListBean.getIcon(), "mipmap", context.getPackageName());
                        item.setIcon(iconId);
                    }
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }
            } else {
                // A button2 with no list becomes one item with order 2 that is always shown.
                MenuItem item = menu.add(0, button2.getItemId(), 2, button2.getTitle());
                if (!TextUtils.isEmpty(button2.getIcon())) {
                    int iconId = getResources().getIdentifier(button2.getIcon(), "mipmap", context.getPackageName());
                    item.setIcon(iconId);
                }
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        } else {
            customTitle.setPadding(0, 0, 80, 0);
        }

        customTitle.setText(TextUtils.isEmpty(toolBarTwoBean.getTitle()) ? "" : toolBarTwoBean.getTitle());
        customTitle.setTextColor(TextUtils.isEmpty(toolBarTwoBean.getTextColor()) ? Color.WHITE : Color.parseColor(toolBarTwoBean.getTextColor()));
        if (!TextUtils.isEmpty(toolBarTwoBean.getBackgroundColor())) {
            setToolBarBGColor(Color.parseColor(toolBarTwoBean.getBackgroundColor()));
            setStatusBarColor(Color.parseColor(toolBarTwoBean.getBackgroundColor()));
        }
        if (!TextUtils.isEmpty(toolBarTwoBean.getBackIcon())) {
            int iconId = getResources().getIdentifier(toolBarTwoBean.getBackIcon(), "mipmap", context.getPackageName());
            // Only a back icon name that resolves to an existing mipmap replaces the action bar
            // icon.
            if (iconId > 0) setActionBarIcon(iconId);
        }
    }
}
