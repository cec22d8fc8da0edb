/*
 * Shows a web page whose URL arrives in the launching intent, and lets that page drive native
 * parts of the screen through broadcasts. A receiver registered in onCreate takes the
 * "JavaScriptinterface_BD" action and branches on the "Flag" extra. The branches load a URL, go
 * back or close, call a named JavaScript function, cache a function name for onResume, build a
 * search box or toolbar, toggle sliding, start location or download offline resources. Most
 * branches act only when an extra names this activity's class, so broadcasts meant for other pages
 * are ignored. Replies reach the page through WV_AndroidCallJS.androidCallJSCustom1 with a
 * JavaScript method name. onDestroy unregisters the receiver, destroys the WebView and clears
 * sInstance.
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

public class WV9_ extends SlindingActivity {
    TextView set_ip_port;
    Button cha_bt;
    ImageView new_work_details_headerback;
    WebView mWebView;
    Button refresh_bt;
    RelativeLayout ProgressBar_rl, error_rl;
    PushAgent mPushAgent;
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
    private String onResumBackName = "";//onResumBackName存储在界面切换时JS前端发来的方法名称
    /**
     * Captured at construction, so context.getClass().getName() in the receiver equals this
     * activity's class name, the same value that the "thizz" checks compare against.
     */
    private Context context = this;
    private SPUtils spUtils;
    /**
     * Single-URI file callback answered for request code 1 in onActivityResult, then reset to null
     * so each callback is answered at most once.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Multi-URI file callback answered in onActivityResultAboveL and then nulled. It is public, so
     * it can be assigned from outside this class.
     */
    public ValueCallback<Uri[]> UploadMsg2;
    private LocationFactory locationFactory;
    /**
     * JavaScript callback name from the open_location_BD broadcast. handlePermissionResult and the
     * location listener read it later, so it has to be set before the permission flow starts.
     */
    private String locationJSMethod;
    /**
     * Parsed with Boolean.valueOf, so a missing extra or any text other than "true" (in any letter
     * case) gives false.
     */
    private boolean isCache;
    /**
     * After addToolBar at most one of this field and toolBarTwoBean is non-null, and
     * onOptionsItemSelected routes menu clicks according to which one is set.
     */
    private ToolBarBean toolBarBean;
    private ToolBarTwoBean toolBarTwoBean;
    private ToolBarBean.ButtonListBean buttonBean;
    private TextView customTitle;
    private View contToolBar;
    private View divider;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this instance, so
     * destroying an older instance does not wipe a newer one.
     */
    public static WV9_ sInstance;
    //接收消息
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("JavaScriptinterface_BD")) {
                String FlagInfo = intent.getExtras().getString("Flag");
                // Shows the progress overlay before loading so the page is covered until the load
                // finishes. A null URL, or a WebView that is not there, gives a toast and hides
                // the overlay instead.
                if (FlagInfo != null && FlagInfo.equals("LA_URL_BD")) {
                    String url_BD = intent.getExtras().getString("url");
                    DebugFlags.logE("登录界面广播接收url:" + url_BD);
                    if (url_BD != null && mWebView != null) {
                        ProgressBar_rl.setVisibility(View.VISIBLE);
                        mWebView.loadUrl(url_BD);
                    } else {
                        Toast.makeText(WV9_.this, "加载失败", Toast.LENGTH_LONG).show();
                        ProgressBar_rl.setVisibility(View.GONE);
                    }
                } else if (FlagInfo != null && FlagInfo.equals("Finish_BD")) {
                    // "content" may list several class names. This activity reacts when its
                    // trimmed class name appears anywhere in the list, so one broadcast can close
                    // or step back several pages.
                    String thisContentClassName = intent.getExtras().getString("content");
                    String Flag = intent.getExtras().getString("Force");
                    DebugFlags.logD("当前类去掉后面：" + WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())
                            + ",收到内容" + thisContentClassName);
                    if (thisContentClassName != null && thisContentClassName.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())) != -1) {
                        backJudge(Flag);
                    }
                } else if (FlagInfo != null && FlagInfo.equals("setJSInfor_BD")) {
                    String setJSInforIntentValue = intent.getExtras().getString("content");
                    try {
                        // Expects JSON such as {"JSMethodName":"f","JSMethodContent":"x"}, which
                        // calls f with x. optString returns "" for missing keys, so the length
                        // checks catch absent fields, and text that is not JSON ends in the catch
                        // branch with a toast.
                        JSONObject jsonObject = new JSONObject(setJSInforIntentValue);
                        String JSMethodName = jsonObject.optString("JSMethodName");
                        String JSMethodContent = jsonObject.optString("JSMethodContent");
                        if (JSMethodName != null && JSMethodName.length() > 0 && JSMethodContent != null && JSMethodContent.length() > 0) {
                            WV_AndroidCallJS.androidCallJSCustom1(WV9_.this, "Up_Load_BD", mWebView, JSMethodName, JSMethodContent);
                        } else {
                            Toast.makeText(context, "解析数据为空！", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
                    }
                } else if (FlagInfo != null && FlagInfo.equals("setJSInforSpecial_BD")) {
                    String setJSInforIntentValue = intent.getExtras().getString("content");
                    String specialClass = intent.getExtras().getString("specialClass");
                    // Same as setJSInfor_BD, except the call happens only when "specialClass"
                    // contains this activity's trimmed class name. When it does not, the broadcast
                    // is dropped without a toast.
                    if (specialClass != null
                            && specialClass.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())) != -1) {
                        try {
                            JSONObject jsonObject = new JSONObject(setJSInforIntentValue);
                            String JSMethodName = jsonObject.optString("JSMethodName");
                            String JSMethodContent = jsonObject.optString("JSMethodContent");
                            if (JSMethodName != null && JSMethodName.length() > 0 && JSMethodContent != null && JSMethodContent.length() > 0) {
                                WV_AndroidCallJS.androidCallJSCustom1(WV9_.this, "Up_Load_BD", mWebView, JSMethodName, JSMethodContent);
                            } else {
                                Toast.makeText(context, "解析数据为空！", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (FlagInfo != null && FlagInfo.equals(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + "onResumBackName_BD")) {
                    DebugFlags.logD(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + "类接收JS发过来,onResumBackName");
                    String JSMethodName = intent.getExtras().getString("onResumBackName");
                    onResumBackName = JSMethodName;
                } else if (FlagInfo != null && FlagInfo.equals("SEARCH_VIEW_SHOW")) { //显示搜索框
                    String jsJsonBean = intent.getExtras().getString("content");//JS发过来的配置json
                    String js_callback = intent.getExtras().getString("jsCallback");
                    String thizz = intent.getExtras().getString("thizz");
                    String className = WV9_.this.getClass().getName();
                    // Unlike the substring matching used by Finish_BD, this needs an exact match
                    // with the full class name.
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(className)) {
                        appSearchView(jsJsonBean, js_callback);
                    } else {
                        DebugFlags.logE("SEARCH_VIEW_SHOW IS ERROR!");
                    }
                } else if (FlagInfo != null && FlagInfo.equals("open_location_BD")) {
                //js请求app打开定位功能
                locationJSMethod = intent.getExtras().getString("jsCallback");//获得js的回调方法
                // locationJSMethod above is assigned before this class check, so any
                // open_location_BD broadcast that reaches the receiver replaces it.
                String thizz = intent.getExtras().getString("thizz");
                String className = context.getClass().getName();
                if (!TextUtils.isEmpty(thizz) && thizz.equals(className)) {
                    // The outcome comes back through handlePermissionResult with
                    // LocationFactory.LOCATION_CODE.
                    requestDangerousPermissions(CommonData.LOCATION_PERMISSIONS, LocationFactory.LOCATION_CODE);//检查并动态获取定位权限
                } else {
                    DebugFlags.logE("OPEN_LOCATION_BD IS ERROR!");
                }
            } else if (FlagInfo != null && FlagInfo.equals("TOOLBAR_VIEW_SHOW")) {
                    String content = intent.getExtras().getString("content");//JS发过来的配置json
                    String type = intent.getExtras().getString("type");
                    String thizz = intent.getExtras().getString("thizz");
                    String className = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(className)) {
                        // The toolbar container and divider are shown first. setToolBar1 or
                        // setToolBar2 hides them again when the JSON parses to null.
                        contToolBar.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                        addToolBar(content, type);
                    } else {
                        DebugFlags.logE("TOOLBAR_VIEW_SHOW IS ERROR!");
                    }
                } else if (FlagInfo != null && FlagInfo.equals("sliding_show")) {
                    String sliding = intent.getExtras().getString("sliding");
                    String thizz = intent.getExtras().getString("thizz");
                    String className = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(className)) {
                        // Boolean.valueOf is true only for "true" in any letter case, so a missing
                        // or different "sliding" value turns sliding off.
                        Boolean isSliding = Boolean.valueOf(sliding);
                        DebugFlags.logE("SLIDING_SHOW: " + isSliding);
                        setEnableSliding(isSliding);
                    } else {
                        DebugFlags.logE("SLIDING_SHOW IS ERROR!");
                    }
                } else if (FlagInfo != null && FlagInfo.equals("DOWNLOAD_OFFLINE_RESOURCE")) {
                    String updateUrl = intent.getExtras().getString("updateUrl");
                    String callBackJS = intent.getExtras().getString("callBackJS");
                    String progress = intent.getExtras().getString("progress");
                    String thizz = intent.getExtras().getString("thizz");
                    String className = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(className)) {
                        // Hands the update URL, JavaScript callback and progress value to
                        // CheckHtmlUpdate together with this WebView.
                        CheckHtmlUpdate.CheckAssetsIsCopyToSDCard(context, updateUrl, callBackJS, progress, mWebView);
                    } else {
                        DebugFlags.logE("DOWNLOAD_OFFLINE_RESOURCE IS ERROR!");
                    }
                }
            }
        }
    };

    /**
     * Acts as a load timeout. When message 1 arrives and the page is still under 100% progress,
     * the timer is stopped and the error layout is shown. mWebView must be initialised by the time
     * a message comes in.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (mWebView.getProgress() < 100) {
                    timer.cancel();
                    timer.purge();
                    loadError();
                }
            }
            super.handleMessage(msg);
        }

        ;
    };

    /**
     * Both actions are registered, but only "JavaScriptinterface_BD" has branches in mReceiver.
     */
    private IntentFilter mIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CANCLE");
        intentFilter.addAction("JavaScriptinterface_BD");
        return intentFilter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view2);
        mPushAgent = PushAgent.getInstance(WV9_.this);
        mPushAgent.onAppStart();
        Utils.initSystemBar(this, R.color.sky_blue1);
        sInstance = this;
        // The receiver is registered before the URL check, so it is also registered on the path
        // that finishes at once. onDestroy unregisters it inside a try block.
        registerReceiver(mReceiver, mIntentFilter());
        // Views must be bound before getReceivedData and Setting, because Setting passes
        // ProgressBar_rl, error_rl and mWebView into the WebView setup.
        InitViews();
        para();
        getReceivedData();
        if (url != null && url.length() != 0) {
            // Cookies for the URL are synced before Setting starts the load, so the first request
            // can carry them.
            WV_WebViewSettings.synCookies(this, url);
            Setting();
        } else {
            DebugFlags.logE(getClass().getName() + "中url为空，不再加载webview，关闭类");
            // finish() does not stop onCreate, so the status bar, action bar and button listeners
            // below are still set up.
            finish();
        }
        setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setSupportActionBar();
        setSupportArrowActionBar(true);
        // Retry hides the error layout and reloads the same intent URL.
        refresh_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                error_rl.setVisibility(View.GONE);
                WV_WebViewSettings.webViewloadUrl(WV9_.this, mWebView, url);
            }
        });
        cha_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WV9_.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Updates the activity stack entry with this activity's JSname and WebView each time the
        // activity comes back to the front.
        StackManager.updateActivityStack(this, JSname, mWebView);
        // The cached method is called with empty content only when MyApplication.mFinalCount
        // equals 1 and a name has been stored through the onResumBackName_BD broadcast.
        if (MyApplication.mFinalCount == 1) {
            if (onResumBackName != null && onResumBackName.length() > 0) {//onResumBackName是缓存JS方法名的；
                if (mWebView != null) {
                    WV_AndroidCallJS.androidCallJSCustom1(this, "Up_Load_BD", mWebView, onResumBackName, "");
                }
            }
        }
    }


    //复写父类方法
    @Override
    public boolean handlePermissionResult(int requestCode, boolean isOhYeah) {
        // If permission is granted, location starts and true is returned without calling super. If
        // it is denied, a toast is shown, the JavaScript callback gets "ERROR", and control falls
        // through to super.
        if (requestCode == LocationFactory.LOCATION_CODE) {
            if (isOhYeah) {
                openLocation(context, locationJSMethod);
                return true;
            } else {
                Toast.makeText(this,"定位权限被拒绝！", Toast.LENGTH_LONG).show();
                WV_AndroidCallJS.androidCallJSCustom1(this,"open_location_BD", mWebView, locationJSMethod, "ERROR");
            }
        }
        return super.handlePermissionResult(requestCode, isOhYeah);
    }

    private void para() {
        spUtils = new SPUtils(this, "now_user_sp");
    }

    /**
     * getStringExtra returns null for a missing key instead of throwing, so a missing URL is
     * caught by the empty check in onCreate rather than by this catch.
     */
    private void getReceivedData() {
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
            isCache = Boolean.valueOf(intent.getStringExtra("isCache"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also assigns relativeLayout, which appSearchView uses as the parent for the search box.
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

    private RelativeLayout relativeLayout;
    private SearchView searchView;

    /**
     * 加入顶部搜索框
     */
    private void appSearchView(String content, String js_callback) {
        // Needs both the JSON config and a callback name. Without either, no search box is built.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(js_callback)) {
            return;
        }
        SearchBean searchBean = new Gson().fromJson(content, SearchBean.class);
        DebugFlags.logE("appSearchView:  " + content + "--------callback: " + js_callback);
        DebugFlags.logD("xian cheng 是: " + Thread.currentThread().getName());
        // Removes the previous search box first, so repeated broadcasts keep at most one on
        // screen.
        if (searchView != null) {
            relativeLayout.removeView(searchView);
        }
        searchView = new SearchView(this);
        // Position values arrive as strings and are parsed with Float.valueOf. A missing value
        // means 0, and text that is not a number throws.
        searchView.setX(searchBean.getX() != null ? Float.valueOf(searchBean.getX()) : 0);
        searchView.setY(searchBean.getY() != null ? Float.valueOf(searchBean.getY()) : 0);
        searchView.setQueryHint(TextUtils.isEmpty(searchBean.getPlaceholder()) ? "" : searchBean.getPlaceholder());
        searchView.setIconifiedByDefault(false);
        //android默认看似获取了焦点但是软键盘没有弹出来 解决办法searchView.setIconified(false);
        if (!TextUtils.isEmpty(searchBean.getAutofocus()) && Boolean.valueOf(searchBean.getAutofocus())) {
            searchView.setFocusable(true);
            searchView.requestFocusFromTouch();
            searchView.setIconified(false);
        }
        searchView.setPadding(-10, 0, 0, 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
        // Width and height strings are parsed as integer pixels. Defaults are MATCH_PARENT for
        // width and 40 for height.
        params.width = searchBean.getWidth() != null ? Integer.valueOf(searchBean.getWidth()) : ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = searchBean.getHeight() != null ? Integer.valueOf(searchBean.getHeight()) : 40;
        searchView.setLayoutParams(params);
        if (!TextUtils.isEmpty(searchBean.getBackgroundColor())) {
            // A color is applied only when it contains "#". For example "#FF0000" is parsed, while
            // "red" turns the background white. With no color given, the background is left
            // unchanged.
            if (searchBean.getBackgroundColor().indexOf("#") != -1) {
                searchView.setBackgroundColor(TextUtils.isEmpty(searchBean.getBackgroundColor()) ? Color.WHITE : Color.parseColor(searchBean.getBackgroundColor()));
            } else {
                searchView.setBackgroundColor(Color.WHITE);
            }
        }
        // Looks up the framework id of the SearchView's internal text field by name, so its text
        // color, hint color, size and padding can be styled.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(id);
        textView.setTextColor(TextUtils.isEmpty(searchBean.getColor()) ? Color.GRAY : Color.parseColor(searchBean.getColor()));
        textView.setHintTextColor(Color.parseColor("#CCCCCC"));
        // setTextSize(float) is in sp, so the default is 16sp, or the parsed "fontSize" value if
        // one is given.
        textView.setTextSize(TextUtils.isEmpty(searchBean.getFontSize()) ? 16 : Float.valueOf(searchBean.getFontSize()));//设置字体大小
        textView.setPadding(5, 0, 0, 0);
        // The search box is inserted at child index 3 of the content layout, which fixes its place
        // in the drawing order among the other children.
        relativeLayout.addView(searchView, 3);
        takeOutUnderLine(searchView);
        settingEvent(searchView, js_callback);

    }

    /**
     * searchView 事件监听
     */
    private void settingEvent(SearchView searchView, String js_callback) {
        // Without a callback name no listener is attached, so typing in the box reaches nothing.
        if (searchView == null || TextUtils.isEmpty(js_callback)) {
            Toast.makeText(this, "回调的js方法不存在...", Toast.LENGTH_SHORT).show();
            return;
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                DebugFlags.logD("onQueryTextSubmit,query：" + query);
                if (TextUtils.isEmpty(query)) {
                    Toast.makeText(WV9_.this, "请输入要搜索的内容...", Toast.LENGTH_SHORT).show();
                }
                searchView.setFocusable(false);
                searchView.clearFocus();
                WV_AndroidCallJS.androidCallJSCustom1(WV9_.this, "Up_Load_BD", mWebView, js_callback, query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (TextUtils.isEmpty(newText)) {
                    WV_AndroidCallJS.androidCallJSCustom1(WV9_.this, "Up_Load_BD", mWebView, js_callback, "");
                }
                DebugFlags.logD("onQueryTextChange,newText：" + newText);
                return false;
            }
        });
    }

    /**
     * 去掉下划线方法
     */
    private void takeOutUnderLine(SearchView searchView) {
        if (searchView != null) {
            try {    //--拿到字节码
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
    }

    /**
     * Order matters: WebView settings first, then the chrome client, and only then the load of
     * url.
     */
    private void Setting() {
        WV_WebViewSettings.webViewSettings(this, mWebView, ProgressBar_rl, error_rl, "", isCache);
        mWebView.setWebChromeClient(new WV_MyWebChromeClient(this, mWebView, ProgressBar_rl, error_rl, ""));
        WV_WebViewSettings.webViewloadUrl(this, mWebView, url);
    }

    /**
     * Logs the download details and hands the URL to whichever app handles ACTION_VIEW.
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
     * "1" finishes the activity after a 500 ms delay posted on the main thread. Any other value,
     * including null, asks WV_WebViewSettings to go back in the WebView history.
     */
    private void backJudge(String Flag) {
        if (Flag != null && Flag.equals("1")) {//判断是否要完全退出
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    WV9_.this.finish();
                }
            }, 500);
        } else {
            WV_WebViewSettings.WebViewGoBack(this, mWebView);

        }
    }

    //重写返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always takes the go-back path with "0". Closing the activity happens only
        // through a Finish_BD broadcast with Force "1" or the close button.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            backJudge("0");
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference, removes the stack entry and destroys the WebView, and only
        // then calls super.
        if (sInstance == this) {
            sInstance = null;
        }
        //清除activity占用堆栈的管理
        StackManager.deleteActivityStack(this);
        //销毁WebView，释放相关资源；
        WV_WebViewSettings.destroyWebView(this, mWebView);
        try {
            // Unregistering is wrapped in a try block so that a failure there does not stop
            // super.onDestroy.
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    //选择拍照取
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri result = null;
        // Request code 1 is the single-file chooser. A cancel, or a null intent, answers the
        // callback with null, so the WebView still receives a reply.
        if (1 == requestCode) {
            if (null == mUploadMessage) {
                return;
            }
            if (intent != null && resultCode == RESULT_OK) {
                result = intent.getData();
            } else {
                //进到这里可能是我们调用onOpenFileChooser()点击了取消键
                result = null;
            }
            DebugFlags.logE("onActivityResult111");
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (2 == requestCode) {//Android L(Android 5.0) 以上版本采用如下写法
            try {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } catch (Exception e) {
                e.printStackTrace();
                DebugFlags.logE("onActivityResult222报错！！！");
            }
        }else if(requestCode == LocationFactory.LOCATION_CODE){
            // This is the return from the location settings screen opened by startLocation. GPS is
            // checked again, and location starts only if it is now on, using the factory that
            // openLocation stored.
            LocationFactory factory = locationFactory;
            if(factory.isOpenGPS()){
                excuteLocation(factory);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != 2 || UploadMsg2 == null) {
            return;
        }
        // Results stay null when the result is not RESULT_OK. Each clip item's Uri fills the
        // array, for example three picked files give three Uris. A non-null data string then
        // replaces the array with that single Uri.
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
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        UploadMsg2.onReceiveValue(results);
        UploadMsg2 = null;
    }

    /**
     * @Description：加载失败展示方法
     */
    private void loadError() {
        DebugFlags.logE("执行loadError()！");
        error_rl.setVisibility(View.VISIBLE);
        Toast.makeText(this, "加载失败！", Toast.LENGTH_SHORT).show();
        ProgressBar_rl.setVisibility(View.GONE);
    }


    /**
     * 开启定位
     */
    private void openLocation(Context context, String methodName) {
        // Gets the shared LocationFactory, initialises it with this context and keeps it in the
        // field for the GPS-settings return in onActivityResult.
        locationFactory = LocationFactory.getInstance();
        locationFactory.initSetting(context);
        startLocation(locationFactory);
    }

    /**
     * 回调JS定位方法的返回值
     * @param location 定位方法返回定位信息
     * @param methodName 回调js的方法名
     */
    public void callBackJS(Location location, String methodName) {
        // success is "1" only when location is non-null and at least one coordinate is non-zero.
        // For example (0,0) gives "0" with both coordinates included, and a null location gives
        // "0" with no coordinates. The bean is serialized with Gson and sent to methodName.
        LocationBean locationBean = new LocationBean();
        if (location != null) {
            double longitude = location.getLongitude();//经度
            double latitude = location.getLatitude();//纬度
            if (longitude == 0 && latitude == 0) {
                locationBean.setLongitude(longitude);
                locationBean.setLatitude(latitude);
                locationBean.setSuccess("0");
            } else {
                locationBean.setLongitude(longitude);
                locationBean.setLatitude(latitude);
                locationBean.setSuccess("1");
            }
        } else {
            locationBean.setSuccess("0");
        }
        String locationJson = new Gson().toJson(locationBean);
        DebugFlags.logD("callBackJS   locationJson: "+locationJson);
        WV_AndroidCallJS.androidCallJSCustom1(context, "open_location_BD", mWebView, methodName, locationJson);
    }


    /**
     * 打开定位功能
     * @param locationFactory
     */
    private void startLocation(LocationFactory locationFactory) {
        // With GPS on, location starts at once. Otherwise a dialog asks the user. Confirming opens
        // the system location settings for a result with LOCATION_CODE, and cancelling only closes
        // the dialog, with no JavaScript callback.
        if (locationFactory.isOpenGPS()) {
            excuteLocation(locationFactory);
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context, R.style.AlertDialog);
            builder.setIcon(getDrawable(R.mipmap.ic_launcher_round));
            builder.setTitle("GPS定位服务");
            builder.setMessage("GPS未打开，你是否打开?");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    //跳转到定位设置
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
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
     * 执行定位
     * @param locationFactory
     */
    private void excuteLocation(LocationFactory locationFactory) {
        // Both the first result and every later change call callBackJS, so the page's method can
        // be called many times for one request.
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

    private Menu menu;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Keeps the menu so setToolBar1 and setToolBar2 can add items. Both use it directly, so
        // they rely on this method having run first.
        this.menu=menu;
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String callJsMethod;
        if (toolBarBean != null) {
            if (item.getItemId() == android.R.id.home) {
                callJsMethod = toolBarBean.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, "点击系统返回按键...");
                return true;
            }
            List<ToolBarBean.ButtonListBean> buttonbeans = toolBarBean.getButtonList();
            if (buttonbeans != null && buttonbeans.size() > 0) {
                for (int i = 0; i < buttonbeans.size(); i++) {
                    ToolBarBean.ButtonListBean listBean = buttonbeans.get(i);
                    if(listBean!=null){
                        if (item.getItemId() == listBean.getItemId()) {
                            callJsMethod = listBean.getCallJsMethod();
                            WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, listBean.getItemId() + "");
                        }
                    }

                }
            }
        }
        if (toolBarTwoBean != null) {
            if (item.getItemId() == android.R.id.home) {
                callJsMethod = toolBarTwoBean.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, "点击系统返回按键...");
                return true;
            }
            ToolBarTwoBean.ButtonBean1Bean buttonBean1 = toolBarTwoBean.getButtonBean1();
            if (buttonBean1 != null) {
                // The single first button of the type-two toolbar returns true as soon as its id
                // matches.
                if (item.getItemId() == buttonBean1.getItemId()) {
                    callJsMethod = buttonBean1.getCallJsMethod();
                    WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, buttonBean1.getItemId() + "");
                    return true;
                }
            }
            ToolBarTwoBean.ButtonBean2Bean buttonBean2 = toolBarTwoBean.getButtonBean2();
            if (buttonBean2 != null) {
                List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanList = buttonBean2.getButtonBeanList();
                if (buttonBeanList != null && buttonBeanList.size() > 0){
                    for (int i = 0; i < buttonBeanList.size(); i++) {
                        ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean buttonBeanListBean = buttonBeanList.get(i);
                        if(buttonBeanListBean!=null){
                            if (item.getItemId() == buttonBeanListBean.getItemId()) {
                                callJsMethod = buttonBeanListBean.getCallJsMethod();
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
        // An empty or "0" type parses the two-button layout, and any other value parses the
        // button-list layout. The other bean is cleared so onOptionsItemSelected routes by one
        // layout only.
        if (TextUtils.isEmpty(type) || "0".equals(type)) {
            toolBarTwoBean = gson.fromJson(content, ToolBarTwoBean.class);
            toolBarBean = null;
            setToolBar2(toolBarTwoBean);
        } else {
            toolBarBean = gson.fromJson(content, ToolBarBean.class);
            toolBarTwoBean = null;
            setToolBar1(toolBarBean);
        }
    }

    private void setToolBar1(ToolBarBean toolBarBean) {
        if(toolBarBean==null){
            contToolBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }
        // All items are added to group 0, so removing that group clears the previous toolbar's
        // items before new ones are built.
        menu.removeGroup(0);
        List<ToolBarBean.ButtonListBean> buttonbeans = toolBarBean.getButtonList();
        if (buttonbeans != null && buttonbeans.size() > 0) {
            customTitle.setPadding(0, 0, 0, 0);
            // The first two buttons (i of 0 and 1) show in the bar if there is room, and later
            // ones go to the overflow menu. For example four buttons put items 0 and 1 in the bar
            // and items 2 and 3 in the overflow.
            for (int i = 0; i < buttonbeans.size(); i++) {
                buttonBean = buttonbeans.get(i);
                MenuItem menuItem = menu.add(0, buttonBean.getItemId(), i, buttonBean.getTitle());
                if(!TextUtils.isEmpty(buttonBean.getIcon())){
                    menuItem.setIcon(getResources().getIdentifier(buttonBean.getIcon(), "mipmap", context.getPackageName()));
                }
                if(i>1){
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }else{
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }
            }
        } else {
            // With no buttons, 80 of right padding is added to the title.
            customTitle.setPadding(0, 0, 80, 0);
        }
        customTitle.setText(TextUtils.isEmpty(toolBarBean.getTitle())?"":toolBarBean.getTitle());
        customTitle.setTextColor(TextUtils.isEmpty(toolBarBean.getTextColor())?Color.WHITE:Color.parseColor(toolBarBean.getTextColor()));
        if(!TextUtils.isEmpty(toolBarBean.getBackgroundColor())){
            // The same parsed color is used for both the toolbar and the status bar. A value that
            // is not a valid color string makes Color.parseColor throw.
            setToolBarBGColor(Color.parseColor(toolBarBean.getBackgroundColor()));
            setStatusBarColor(Color.parseColor(toolBarBean.getBackgroundColor()));
        }
        //设置返回图标
        if(!TextUtils.isEmpty(toolBarBean.getBackIcon())){
            int resId = getResources().getIdentifier(toolBarBean.getBackIcon(), "mipmap", context.getPackageName());
            // getIdentifier returns 0 when no mipmap has that name, so an unknown back-icon name
            // leaves the current icon.
            if (resId > 0) {
                setActionBarIcon(resId);
            }
        }
    }


    private void setToolBar2(ToolBarTwoBean toolBarTwoBean) {
        if(toolBarTwoBean==null){
            contToolBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }
        menu.removeGroup(0);
        ToolBarTwoBean.ButtonBean1Bean buttonBean1 = toolBarTwoBean.getButtonBean1();
        if (buttonBean1 != null) {
            customTitle.setPadding(0, 0, 0, 0);
            // The first button is added at order 0 and shows in the bar if there is room.
            MenuItem menuItem= menu.add(0, buttonBean1.getItemId(), 0, buttonBean1.getTitle());
            if(!TextUtils.isEmpty(buttonBean1.getIcon())){
                menuItem.setIcon(getResources().getIdentifier(buttonBean1.getIcon(), "mipmap", context.getPackageName()));
            }
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        } else {
            customTitle.setPadding(0, 0, 80, 0);
        }
        ToolBarTwoBean.ButtonBean2Bean buttonBean2 = toolBarTwoBean.getButtonBean2();
        if (buttonBean2 != null) {
            // The padding is reset here even when the missing first button had set 80, so the
            // second button decides the final padding.
            customTitle.setPadding(0, 0, 0, 0);
            List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanList = buttonBean2.getButtonBeanList();
            if(buttonBeanList!=null && buttonBeanList.size()>0){
                // The overflow icon is replaced only when the named mipmap exists. The list items
                // follow at orders i+1 and always stay in the overflow menu.
                if(!TextUtils.isEmpty(buttonBean2.getIcon()) && getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()) > 0){
                    setToolBarOverFlowIcon(ContextCompat.getDrawable(this, getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName())));
                }
                for (int i = 0; i < buttonBeanList.size(); i++) {
                    ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean buttonBeanListBean = buttonBeanList.get(i);
                    MenuItem menuItem = menu.add(0, buttonBeanListBean.getItemId(), i+1, buttonBeanListBean.getTitle());
                    if(!TextUtils.isEmpty(buttonBeanListBean.getIcon())){
                        menuItem.setIcon(getResources().getIdentifier(buttonBeanListBean.getIcon(), "mipmap", context.getPackageName()));
                    }
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }
            }else{
                // With no list, the second button becomes a single item at order 2 that always
                // shows in the bar.
                MenuItem menuItem =menu.add(0, buttonBean2.getItemId(), 2, buttonBean2.getTitle());
                if(!TextUtils.isEmpty(buttonBean2.getIcon())){
                    menuItem.setIcon(getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()));
                }
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

        } else {
            // With neither button present, the title gets 80 of right padding, the same as
            // setToolBar1 with no buttons.
            customTitle.setPadding(0, 0, 80, 0);
        }
        customTitle.setText(TextUtils.isEmpty(toolBarTwoBean.getTitle())?"":toolBarTwoBean.getTitle());
        customTitle.setTextColor(TextUtils.isEmpty(toolBarTwoBean.getTextColor())?Color.WHITE:Color.parseColor(toolBarTwoBean.getTextColor()));
        if(!TextUtils.isEmpty(toolBarTwoBean.getBackgroundColor())){
            setToolBarBGColor(Color.parseColor(toolBarTwoBean.getBackgroundColor()));
            setStatusBarColor(Color.parseColor(toolBarTwoBean.getBackgroundColor()));
        }
        //设置返回图标
        if(!TextUtils.isEmpty(toolBarTwoBean.getBackIcon())){
            int resId = getResources().getIdentifier(toolBarTwoBean.getBackIcon(), "mipmap", context.getPackageName());
            if (resId > 0) {
                setActionBarIcon(resId);
            }
        }
    }
}
