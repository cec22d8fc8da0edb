/*
 * Shows a web page in an Activity that loads the "URL" extra from its Intent, and lets that page
 * drive native features through broadcasts. onCreate binds the views, registers the receiver, then
 * reads the "URL", "JSname" and "isCache" extras. If the URL is empty the activity finishes;
 * otherwise it configures the WebView and loads the page. The receiver dispatches on the "Flag"
 * extra to load another URL, close the page or go back, run a JavaScript callback, insert a
 * SearchView, build toolbar menu items from JSON, toggle sliding, start location, or check offline
 * resources. Results go back to the page through WV_AndroidCallJS, and the fields menu,
 * toolBarBean, toolBarTwoBean and locationJSMethod carry state between these paths.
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

/**
 * Several helpers used below are inherited, not defined in this class: setSupportActionBar,
 * bindViewId, setToolBarBGColor, setStatusBarColor, setToolBarOverFlowIcon, setActionBarIcon,
 * requestDangerousPermissions and setEnableSliding.
 */
public class WV10_ extends SlindingActivity {

    /**
     * Set in onCreate. onDestroy clears it only while it still points at the instance being
     * destroyed, so an older instance being destroyed cannot wipe a newer one.
     */
    public static WV10_ sInstance;

    RelativeLayout ProgressBar_rl;
    RelativeLayout error_rl;
    Button refresh_bt;
    Button cha_bt;
    WebView mWebView;
    ImageView new_work_details_headerback;

    TextView set_ip_port;

    PushAgent mPushAgent;// 友盟推送

    String Account = "";
    String Password = "";
    private String LocalVersion = "";// 本地版本号
    private String version = "";// 最新版本号
    private String versionState = "";// 是否是强制更新
    private String versionURL = "";// 版本更新URL
    private String versionDescription = "";// 版本更新描述

    /**
     * Created in para() for the "now_user_sp" preference file.
     */
    private SPUtils spUtils;// 存取当前用户的sp
    String url = "";// 访问链接
    /**
     * Comes from the "JSname" extra and is passed to StackManager on every onResume.
     */
    String JSname = "";// 当前类的标识

    Timer timer;// 加载等待，用于超时提示
    TimerTask tt;// 加载等待，用于超时提示,监控网页加载进度的任务

    /**
     * Set by a broadcast whose Flag is the processed class name followed by "onResumBackName_BD".
     * While it is non-empty, onResume calls this page function.
     */
    private String onResumBackName = "";// 第一次跳转时，onResum方法回传的JS名称

    /**
     * Assigned when the activity is constructed. Anonymous listeners and callbacks use it to reach
     * the activity, because inside them this refers to the inner object.
     */
    private Context context = this;

    /**
     * At most one of toolBarBean and toolBarTwoBean is non-null at a time, because addToolBar
     * clears one whenever it fills the other. onOptionsItemSelected checks toolBarBean first.
     */
    private ToolBarBean toolBarBean;
    private ToolBarTwoBean toolBarTwoBean;
    private ToolBarBean.ButtonListBean buttonBean;

    private RelativeLayout relativeLayout;
    private SearchView searchView;
    private View divider;
    private View contToolBar;
    private TextView customTitle;
    /**
     * Filled with Boolean.valueOf on a string extra. It is true only for "true" in any letter
     * case; a missing extra gives false.
     */
    private boolean isCache;
    /**
     * Captured in onPrepareOptionsMenu. setToolBar1 and setToolBar2 call menu.removeGroup, so they
     * depend on that callback having run first.
     */
    private Menu menu;
    private LocationFactory locationFactory;
    /**
     * Holds the page's location callback name. handlePermissionResult and both location listener
     * methods read it when they fire, not when they were created.
     */
    private String locationJSMethod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // InitViews must run before Setting, and Setting uses mWebView. The receiver is registered
        // before the URL check, and if the activity finishes early, onDestroy unregisters it
        // inside a try block.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view2);
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        Utils.initSystemBar(this, R.color.sky_blue1);

        sInstance = this;

        InitViews();
        para();
        registerReceiver(mReceiver, mIntentFilter());// 广播接收
        getReceivedData();
        // getStringExtra returns null when the extra is absent, so both the null case and the
        // empty case end the activity without touching the WebView.
        if (url == null || url.length() == 0) {
            DebugFlags.logE(this.getClass().getName() + "中url为空，不再加载webview，关闭类");
            this.finish();
        } else {
            /*同步cookies*/
            WV_WebViewSettings.synCookies(this, url);
            Setting();
        }

        // 设置状态栏颜色
        setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        // 初始化toolbar
        setSupportActionBar();
        // 开启返回按钮
        setSupportArrowActionBar(true);

        refresh_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the error layout and reloads the original URL, not the page currently
                // shown. loadError makes that layout visible again if the reload times out.
                error_rl.setVisibility(View.GONE);
                /*WebView控件重新加载*/
                WV_WebViewSettings.webViewloadUrl(WV10_.this, mWebView, url);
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
        // 为Activity堆栈加入新的成员，并更新S web的Activity堆栈
        StackManager.updateActivityStack(this, JSname, mWebView);
        // The page callback runs only when MyApplication.mFinalCount equals 1, a callback name has
        // been registered and the WebView exists. It is called with an empty argument.
        if (MyApplication.mFinalCount == 1 && onResumBackName != null
                && onResumBackName.length() > 0 && mWebView != null) {
            WV_AndroidCallJS.androidCallJSCustom1(this, "Up_Load_BD", mWebView, onResumBackName, "");
        }
    }

    @Override
    public boolean handlePermissionResult(int requestCode, boolean result) {
        // Handles only the location request code. If permission was granted, it starts location
        // and returns true. If it was denied, it shows a toast, sends "ERROR" to the page callback
        // and falls through to super. Other codes go straight to super.
        if (requestCode == LocationFactory.LOCATION_CODE) {
            if (result) {
                openLocation(context, locationJSMethod);
                return true;
            } else {
                Toast.makeText(this, "定位权限被拒绝！", Toast.LENGTH_LONG).show();
                WV_AndroidCallJS.androidCallJSCustom1(this, "open_location_BD", mWebView, locationJSMethod, "ERROR");
            }
        }
        return super.handlePermissionResult(requestCode, result);
    }

    private void para() {
        spUtils = new SPUtils(this, "now_user_sp");
    }

    /**
     * 获取从上一个类传递过来的数据
     */
    private void getReceivedData() {
        // An absent extra makes getStringExtra return null rather than throw. After a caught
        // exception, finish() only schedules the close, and the method goes on to read the other
        // extras.
        Intent intent = this.getIntent();
        try {
            url = intent.getStringExtra("URL");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "链接有问题", Toast.LENGTH_LONG).show();
            this.finish();
        }

        try {
            JSname = intent.getStringExtra("JSname");
            // Boolean.valueOf(null) is false, so caching is off unless the extra is exactly
            // "true", ignoring case.
            isCache = Boolean.valueOf(intent.getStringExtra("isCache"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化各个控件
     */
    private void InitViews() {
        ProgressBar_rl = (RelativeLayout) this.findViewById(R.id.web_view2_web_view_ProgressBar_rl);
        error_rl = (RelativeLayout) this.findViewById(R.id.web_view2_web_view_error_rl);
        refresh_bt = (Button) this.findViewById(R.id.web_view2_web_view_refresh_bt);

        cha_bt = (Button) this.findViewById(R.id.web_view2_cha_bt);
        mWebView = (WebView) this.findViewById(R.id.web_view2_web_view_webView1);
        set_ip_port = (TextView) this.findViewById(R.id.web_view2_set_ip_port);
        // Attaches SetOpenIPPortListener's handling to the set_ip_port text view.
        SetOpenIPPortListener.setOpenIPPortListenerControl(this, set_ip_port);
        relativeLayout = (RelativeLayout) this.findViewById(R.id.content);
        // bindViewId is the inherited lookup, used here for the toolbar container, its divider and
        // the custom title.
        divider = bindViewId(R.id.divider);
        contToolBar = bindViewId(R.id.contToolBar);
        customTitle = (TextView) bindViewId(R.id.customTitle);
    }


    /**
     * webView中增加searchView控件
     */
    private void appSearchView(String params, String jsCallback) {
        // Does nothing when either the JSON or the callback name is empty. The remaining fields
        // are strings parsed with Float.valueOf and Integer.valueOf, so a non-numeric x, y, width,
        // height or fontSize throws NumberFormatException out of this method.
        if (TextUtils.isEmpty(params) || TextUtils.isEmpty(jsCallback)) return;
        SearchBean searchData = new Gson().fromJson(params, SearchBean.class);
        DebugFlags.logE("appSearchView:  " + params + "--------callback: " + jsCallback);
        DebugFlags.logD("xian cheng 是: " + Thread.currentThread().getName());
        // Removes any earlier search view, so repeated broadcasts leave a single one in the
        // layout.
        if (searchView != null) relativeLayout.removeView(searchView);
        searchView = new SearchView(context);
        searchView.setX(searchData.getX() != null ? Float.valueOf(searchData.getX()) : 0);
        searchView.setY(searchData.getY() != null ? Float.valueOf(searchData.getY()) : 0);
        searchView.setQueryHint(TextUtils.isEmpty(searchData.getPlaceholder()) ? "" : searchData.getPlaceholder());
        searchView.setIconifiedByDefault(false);
        // Focus and expansion happen only when autofocus parses as true. For example, "true" or
        // "TRUE" focus the field, while "yes" does not.
        if (!TextUtils.isEmpty(searchData.getAutofocus()) && Boolean.valueOf(searchData.getAutofocus())) {
            searchView.setFocusable(true);
            searchView.requestFocusFromTouch();
            searchView.setIconified(false);
        }
        searchView.setPadding(-10, 0, 0, 0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
        // LayoutParams sizes are in pixels. A width of "300" gives 300 px; a missing width fills
        // the parent, and a missing height becomes 40 px.
        layoutParams.width = searchData.getWidth() != null ? Integer.valueOf(searchData.getWidth()) : ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = searchData.getHeight() != null ? Integer.valueOf(searchData.getHeight()) : 40;
        searchView.setLayoutParams(layoutParams);
        if (!TextUtils.isEmpty(searchData.getBackgroundColor())) {
            // The background is set only when a color string is present. A value containing '#',
            // such as "#FF0000", is parsed with Color.parseColor; any other value, such as "red",
            // gives white. With no value, the default background is kept.
            if (searchData.getBackgroundColor().indexOf("#") != -1)
                searchView.setBackgroundColor(!TextUtils.isEmpty(searchData.getBackgroundColor()) ? Color.parseColor(searchData
                        .getBackgroundColor()) : Color.WHITE);
            else
                searchView.setBackgroundColor(Color.WHITE);
        }
        // Finds the SearchView's inner text field by its framework resource name, so its text
        // color, hint color, size and padding can be styled.
        int search_mag_icon_id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(search_mag_icon_id);
        textView.setTextColor(TextUtils.isEmpty(searchData.getColor()) ? Color.GRAY : Color.parseColor(searchData.getColor()));
        textView.setHintTextColor(Color.parseColor("#CCCCCC"));
        // TextView.setTextSize(float) uses sp units. A missing fontSize gives 16 sp, and "18"
        // gives 18 sp.
        textView.setTextSize(TextUtils.isEmpty(searchData.getFontSize()) ? 16 : Float.valueOf(searchData.getFontSize()));
        textView.setPadding(5, 0, 0, 0);
        // Inserts the view at child index 3, which sets its drawing order among the layout's
        // children. The layout must already hold at least three children, or addView throws
        // IndexOutOfBoundsException.
        relativeLayout.addView(searchView, 3);
        takeOutUnderLine(searchView);
        settingEvent(searchView, jsCallback);

    }

    /**
     * Sends the query to the page callback. Clearing the text sends an empty string, and
     * submitting sends the typed query, even an empty one after the toast.
     */
    private void settingEvent(SearchView searchView, String callback) {
        if (searchView == null || TextUtils.isEmpty(callback)) {
            Toast.makeText(context, "回调的js方法不存在...", Toast.LENGTH_SHORT).show();
            return;
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            /*用户输入字符时激发该方法*/
            @Override
            public boolean onQueryTextChange(String newText) {
                if (TextUtils.isEmpty(newText)) {
                    WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callback, "");
                }
                DebugFlags.logD("onQueryTextChange,newText：" + newText);
                // Returning false here keeps SearchView's default handling of text changes.
                return false;
            }

            /*单击搜索按钮时激发该方法*/
            @Override
            public boolean onQueryTextSubmit(String query) {
                DebugFlags.logD("onQueryTextSubmit,query：" + query);
                if (TextUtils.isEmpty(query)) {
                    Toast.makeText(context, "请输入要搜索的内容...", Toast.LENGTH_SHORT).show();
                }
                // Clearing focus on submit hides the input focus before the query is handed to the
                // page.
                searchView.setFocusable(false);
                searchView.clearFocus();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callback, query);
                // Returning true marks the submit as handled, so SearchView does not run its own
                // search action.
                return true;
            }
        });
    }

    /**
     * Uses reflection on SearchView's private "mSearchPlate" field to make the underline
     * background transparent. The view is always a plain SearchView created above, so
     * getDeclaredField looks in that class. If the field is absent or inaccessible, the exception
     * is logged and the default underline stays.
     */
    private void takeOutUnderLine(SearchView searchView) {
        if (searchView != null)
            try {
                Class<?> argClass = searchView.getClass();
                Field ownField = argClass.getDeclaredField("mSearchPlate");
                ownField.setAccessible(true);
                View mView = (View) ownField.get(searchView);
                mView.setBackgroundColor(Color.TRANSPARENT);    // 底部background背景设置为透明色
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Settings and the chrome client must be in place before webViewloadUrl starts the first load.
     * The chrome client is what lets the page show alert() dialogs.
     */
    private void Setting() {
        // WebViewSettings以及加载url
        WV_WebViewSettings.webViewSettings(this, mWebView, ProgressBar_rl, error_rl, "", isCache);
        mWebView.setWebChromeClient(new WV_MyWebChromeClient(this, mWebView, ProgressBar_rl, error_rl, ""));// 这句话是通过WebView实现Alert()
        WV_WebViewSettings.webViewloadUrl(this, mWebView, url);
    }

    // 让外部的浏览器执行下载
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype,
                                long contentLength) {
        DebugFlags.logE("url=" + url);
        DebugFlags.logE("userAgent=" + userAgent);
        DebugFlags.logE("contentDisposition=" + contentDisposition);
        DebugFlags.logE("mimetype=" + mimetype);
        DebugFlags.logE("contentLength=" + contentLength);
        // Hands the URL to whichever app handles ACTION_VIEW. If no app can handle it,
        // startActivity throws ActivityNotFoundException.
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setData(Uri.parse(url));
        startActivity(it);
    }

    /**
     * "1" closes the activity after 500 ms through a Handler on the main looper. Any other value,
     * null included, goes back one step in the WebView's history through WebViewGoBack.
     */
    private void backJudge(String isJudge) {
        if (isJudge != null && isJudge.equals("1")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    WV10_.this.finish();
                }
            }, 500);
        } else {
            WV_WebViewSettings.WebViewGoBack(this, mWebView);
        }
    }

    /**
     * webView再重写onKeyDown()方法时候，不再按下返回键关闭该Activity
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always goes through backJudge("0") and returns false without calling super.
        // The activity's default back handling is therefore skipped, and navigation is left to the
        // WebView.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backJudge("0");
                return false;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Order of teardown: clear the static reference, remove this activity from the stack,
        // destroy the WebView, then unregister. The unregister call sits in a try block so that an
        // unregistered receiver cannot stop super.onDestroy from running.
        if (sInstance == this) {
            sInstance = null;
        }
        StackManager.deleteActivityStack(this);
        WV_WebViewSettings.destroyWebView(this, mWebView);
        try {
            unregisterReceiver(mReceiver);// 注销广播接收器
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * (Android 5.0以下)接收从file选择器里选到的照片，并发送到需要被选择的input标签里
     * (Android 5.0以上要看callback的类型是不是ValueCallback<Uri>，如果是才需要写这个接收器)
     */
    private ValueCallback<Uri> mUploadMessage;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request codes 1 and 2 carry file-chooser results for the older and newer callback types.
        // LOCATION_CODE arrives when the user returns from the location settings screen.
        if (1 == requestCode) {//(Android 5.0以下)
            if (null == mUploadMessage) {
                return;
            }
            // A cancelled pick or a null intent sends null, which tells the page that no file was
            // chosen.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            DebugFlags.logE("onActivityResult111");
            // onReceiveValue会将result发给input标签，从而++++完成了照片的选取与显示功能++++
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (2 == requestCode) {
            //(Android 5.0以上)
            try {
                // Exceptions from the multi-URI path are caught and logged so that they do not
                // escape onActivityResult.
                onActivityResultAboveL(requestCode, resultCode, intent);
            } catch (Exception e) {
                e.printStackTrace();
                DebugFlags.logE("onActivityResult222报错！！！");
            }
        } else if (requestCode == LocationFactory.LOCATION_CODE) {
            // 从GPS设置页返回
            if (locationFactory.isOpenGPS()) {
                excuteLocation(locationFactory);
            }
        }
    }

    // 只用于(Android 5.0以上)
    public ValueCallback<Uri[]> UploadMsg2;

    /*接收从file选择器里选到的照片，并发送到需要被选择的input标签里*/
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode,
                                        Intent intent) {
        // Multiple picks fill the array from ClipData, but a non-null data string replaces it with
        // a single URI. For example, three clip items and no data string give three URIs, while a
        // single pick with a data string gives one. A cancel gives null.
        if (requestCode != 2 || UploadMsg2 == null)
            return;
        Uri[] results = null;
        if (resultCode == RESULT_OK && intent != null) {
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
        /*onReceiveValue会将result发给input标签，从而++++完成了照片的选取与显示功能++++*/
        UploadMsg2.onReceiveValue(results);
        UploadMsg2 = null;
    }
    /**
     * 为广播接收器提供信息
     *
     * @return 过滤器
     */
    private IntentFilter mIntentFilter() {
        // Both actions are registered, but onReceive acts only on "JavaScriptinterface_BD"; a
        // "CANCLE" broadcast is ignored.
        IntentFilter filter = new IntentFilter();
        filter.addAction("CANCLE");
        filter.addAction("JavaScriptinterface_BD");

        return filter;
    }

    // 广播接收器
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("JavaScriptinterface_BD")) {/*获取"JavaScriptinterface_BD"广播*/
                String jsMethodName, jsMethodContent;
                String Flag = intent.getExtras().getString("Flag");
                // Loads the given URL into the current WebView and shows the progress layout. A
                // null URL, or a missing WebView, gives a failure toast instead.
                if (Flag != null && Flag.equals("LA_URL_BD")) {
                    String url = intent.getExtras().getString("url");
                    DebugFlags.logE("登录界面广播接收url:" + url);
                    if (url != null && mWebView != null) {
                        ProgressBar_rl.setVisibility(View.VISIBLE);
                        mWebView.loadUrl(url);
                    } else {
                        Toast.makeText(WV10_.this, "加载失败", Toast.LENGTH_LONG).show();
                        ProgressBar_rl.setVisibility(View.GONE);
                    }
                } else if (Flag != null && Flag.equals("Finish_BD")) {
                    // Acts only when "content" contains the processed class name. The "Force"
                    // extra then chooses between closing the activity and going back in the
                    // WebView.
                    String className = intent.getExtras().getString("content");
                    String isJudge = intent.getExtras().getString("Force");
                    DebugFlags.logD("当前类去掉后面：" + WV_JavaScriptinterface.dealClassEnd(this.getClass().getName().toString().trim()) + ",收到内容" + className);
                    if (className != null && className.indexOf(WV_JavaScriptinterface.dealClassEnd(this.getClass().getName().toString().trim())) != -1) {
                        backJudge(isJudge);
                    }
                } else if (Flag != null && Flag.equals("setJSInfor_BD")) {
                    // Expects JSON such as {"JSMethodName":"f","JSMethodContent":"x"}, which calls
                    // f with "x". optString returns "" for a missing key, so the length checks
                    // reject incomplete data. Every registered instance receives this flag.
                    String Extras = intent.getExtras().getString("content");
                    try {
                        JSONObject jSonResultData = new JSONObject(Extras);
                        jsMethodName = jSonResultData.optString("JSMethodName");
                        jsMethodContent = jSonResultData.optString("JSMethodContent");
                        if (jsMethodName == null || jsMethodName.length() <= 0 || jsMethodContent == null || jsMethodContent.length() <= 0) {
                            Toast.makeText(context, "解析数据为空！", Toast.LENGTH_LONG).show();
                            return;
                        }
                        WV_AndroidCallJS.androidCallJSCustom1(WV10_.this, "Up_Load_BD", mWebView, jsMethodName, jsMethodContent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
                        return;
                    }
                } else if (Flag != null && Flag.equals("setJSInforSpecial_BD")) {
                    // Same as setJSInfor_BD, but it applies only when "specialClass" contains the
                    // processed class name.
                    String js = intent.getExtras().getString("content");
                    String specialClass = intent.getExtras().getString("specialClass");
                    if (specialClass == null || specialClass.indexOf(WV_JavaScriptinterface.dealClassEnd(this.getClass().getName().toString().trim())) == -1) {
                        return;
                    }
                    try {
                        JSONObject jSonResultData = new JSONObject(js);
                        jsMethodName = jSonResultData.optString("JSMethodName");
                        jsMethodContent = jSonResultData.optString("JSMethodContent");
                        if (jsMethodName == null || jsMethodName.length() <= 0 || jsMethodContent == null || jsMethodContent.length() <= 0) {
                            Toast.makeText(context, "解析数据为空！", Toast.LENGTH_LONG).show();
                            return;
                        }
                        WV_AndroidCallJS.androidCallJSCustom1(WV10_.this, "Up_Load_BD", mWebView, jsMethodName, jsMethodContent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
                        return;
                    }
                } else if (Flag != null && Flag.equals(WV_JavaScriptinterface.dealClassEnd(this.getClass().getName().toString().trim()) + "onResumBackName_BD")) {
                    DebugFlags.logD(WV_JavaScriptinterface.dealClassEnd(this.getClass().getName().toString().trim()) + "类接收JS发过来,onResumBackName");
                    String name = intent.getExtras().getString("onResumBackName");
                    onResumBackName = name;
                } else if (Flag != null && Flag.equals("SEARCH_VIEW_SHOW")) {
                    String data = intent.getExtras().getString("content");
                    String callback = intent.getExtras().getString("jsCallback");
                    String className = intent.getExtras().getString("thizz");
                    String cur_class_name = WV10_.this.getClass().getName();
                    // "thizz" must equal the activity's fully qualified class name exactly;
                    // otherwise the request is logged and ignored.
                    if (TextUtils.isEmpty(className) || !className.equals(cur_class_name)) {
                        DebugFlags.logE("SEARCH_VIEW_SHOW IS ERROR!");
                        return;
                    }
                    appSearchView(data, callback);
                } else if (Flag != null && Flag.equals("open_location_BD")) {/*获取定位信息*/
                    // The callback name is stored before the permission request. Its result comes
                    // back in handlePermissionResult under LOCATION_CODE.
                    locationJSMethod = intent.getExtras().getString("jsCallback");
                    String className = intent.getExtras().getString("thizz");
                    String cur_class_name = context.getClass().getName();
                    if (TextUtils.isEmpty(className) || !className.equals(cur_class_name)) {
                        DebugFlags.logE("OPEN_LOCATION_BD IS ERROR!");
                        return;
                    }
                    requestDangerousPermissions(CommonData.LOCATION_PERMISSIONS, LocationFactory.LOCATION_CODE);
                } else if (Flag != null && Flag.equals("TOOLBAR_VIEW_SHOW")) {
                    String buttonList = intent.getExtras().getString("content");
                    String chooseStyle = intent.getExtras().getString("type");
                    String className = intent.getExtras().getString("thizz");
                    String cur_class_name = context.getClass().getName();
                    if (TextUtils.isEmpty(className) || !className.equals(cur_class_name)) {
                        DebugFlags.logE("TOOLBAR_VIEW_SHOW IS ERROR!");
                        return;
                    }
                    // The toolbar container and divider are shown before addToolBar runs.
                    // addToolBar hides them again if the JSON parses to null.
                    contToolBar.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                    addToolBar(buttonList, chooseStyle);
                }else if (Flag != null && Flag.equals("sliding_show")) {
                    String sliding = intent.getExtras().getString("sliding");
                    String className = intent.getExtras().getString("thizz");
                    String cur_class_name = context.getClass().getName();
                    if (TextUtils.isEmpty(className) || !className.equals(cur_class_name)) {
                        DebugFlags.logE("SLIDING_SHOW IS ERROR!");
                        return;
                    }
                    // Only "true", in any letter case, enables sliding. Any other value, or a
                    // missing one, disables it.
                    Boolean isSlid = Boolean.valueOf(sliding);
                    DebugFlags.logE("SLIDING_SHOW: "+isSlid);
                    setEnableSliding(isSlid);
                }else if (Flag != null && Flag.equals("DOWNLOAD_OFFLINE_RESOURCE")) {
                    String updateUrl = intent.getExtras().getString("updateUrl");
                    String callBackJS = intent.getExtras().getString("callBackJS");
                    String progress = intent.getExtras().getString("progress");
                    String className = intent.getExtras().getString("thizz");
                    String cur_class_name = context.getClass().getName();
                    if (TextUtils.isEmpty(className) || !className.equals(cur_class_name)) {
                        DebugFlags.logE("DOWNLOAD_OFFLINE_RESOURCE IS ERROR!");
                        return;
                    }
                    // Hands the update URL, the callback name, the progress value and the WebView
                    // to CheckHtmlUpdate, which performs the check and copy.
                    CheckHtmlUpdate.CheckAssetsIsCopyToSDCard(context, updateUrl, callBackJS, progress, mWebView);
                }
            }
        }
    };

    // 加载超时时显示错误页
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

    // 设置加载失败
    private void loadError() {
        // Shows the error layout and hides the progress layout. The refresh button hides the error
        // layout again before it reloads.
        DebugFlags.logE("执行loadError()！");
        error_rl.setVisibility(View.VISIBLE);
        Toast.makeText(this, "加载失败！", Toast.LENGTH_SHORT).show();
        ProgressBar_rl.setVisibility(View.GONE);
    }

    /**
     * 定位
     */
    private void openLocation(Context context, String jsCallback) {
        // Gets the shared LocationFactory and initialises it with this context before
        // startLocation checks GPS. The callback name used later comes from the locationJSMethod
        // field.
        locationFactory = LocationFactory.getInstance();
        locationFactory.initSetting(context);
        startLocation(locationFactory);
    }

    /**
     * Success is "1" unless both coordinates are exactly 0. For example, lon 116.4 and lat 39.9
     * give "1", while 0/0 gives "0" with the zeros included. A null location gives "0" with no
     * coordinates set. The bean is sent to the page as JSON.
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

    /**
     * GPS已打开则直接定位，否则提示打开GPS设置
     */
    private void startLocation(LocationFactory factory) {
        // If GPS is off, a dialog offers to open the location settings with LOCATION_CODE, and
        // onActivityResult resumes from there. Choosing cancel only dismisses the dialog and sends
        // nothing to the page.
        if (factory.isOpenGPS()) {
            excuteLocation(factory);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
            // getDrawable(int) on a Context needs API 21 or higher.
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

    private void excuteLocation(LocationFactory factory) {
        // Both the first result and later location changes call back into the page, so the page
        // can receive several results. Each one uses whatever locationJSMethod holds at that
        // moment.
        factory.startLocation(new LocationFactory.OnLocationResultListener() {
            @Override
            public void onLocationResult(final Location location) {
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
        // Keeps the menu so that the toolbar builders can add and remove items later.
        this.menu = menu;
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With a scrolling-style toolbar, Home sends a fixed message to the bar's callback. A
        // matching button sends its item id as a string. Unmatched items fall through to the next
        // checks.
        if (toolBarBean != null) {
            if (item.getItemId() == android.R.id.home) {
                String callJs = toolBarBean.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJs, "点击系统返回按键...");
                return true;
            }
            List<ToolBarBean.ButtonListBean> buttonList = toolBarBean.getButtonList();
            if (buttonList != null && buttonList.size() > 0) {
                for (int i = 0; i < buttonList.size(); i++) {
                    ToolBarBean.ButtonListBean bean = buttonList.get(i);
                    if (bean != null && item.getItemId() == bean
                            .getItemId()) {
                        String callJs = bean.getCallJsMethod();
                        WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD",
                                mWebView, callJs, bean.getItemId() + "");
                        return true;
                    }
                }
            }
        }

        // With a collapsed-style toolbar, Home and the single button return right after calling
        // the page. Items in the overflow list call the page and then reach the super call.
        if (toolBarTwoBean != null) {
            if (item.getItemId() == android.R.id.home) {
                String callJs = toolBarTwoBean.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJs, "点击系统返回按键...");
                return true;
            }
            ToolBarTwoBean.ButtonBean1Bean buttonBean1 = toolBarTwoBean.getButtonBean1();
            if (buttonBean1 != null && item.getItemId() == buttonBean1.getItemId()) {
                String callJs = buttonBean1.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJs, buttonBean1.getItemId() + "");
                return true;
            }
            ToolBarTwoBean.ButtonBean2Bean buttonBean2 = toolBarTwoBean.getButtonBean2();
            if (buttonBean2 != null) {
                List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanList = buttonBean2.getButtonBeanList();
                if (buttonBeanList != null && buttonBeanList.size() > 0) {
                    for (int i = 0; i < buttonBeanList.size(); i++) {
                        ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean bean = buttonBeanList.get(i);
                        if (bean != null && item.getItemId() == bean.getItemId()) {
                            String callJs = bean.getCallJsMethod();
                            WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJs, bean.getItemId() + "");
                        }
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * @param buttonList 工具栏配置的JSON
     */
    private void addToolBar(String buttonList, String chooseStyle) {
        Gson gson = new Gson();
        // A style of null, empty or "0" builds the collapsed bar; any other value, such as "1",
        // builds the scrolling bar. Gson returns null for null or empty JSON, and the builder then
        // hides the toolbar.
        if (!TextUtils.isEmpty(chooseStyle) && !"0".equals(chooseStyle)) {
            toolBarTwoBean = null;
            toolBarBean = gson.fromJson(buttonList, ToolBarBean.class);
            setToolBar1(toolBarBean);
        } else {
            toolBarBean = null;
            toolBarTwoBean = gson.fromJson(buttonList, ToolBarTwoBean.class);
            setToolBar2(toolBarTwoBean);
        }
    }

    /**
     * 为toolBar添加ButtonList，滚动样式
     *
     * @param toolBarBean
     */
    private void setToolBar1(ToolBarBean toolBarBean) {
        if (toolBarBean == null) {
            contToolBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }
        // All items are added to group 0, so removing that group clears the previous toolbar
        // before the new one is built.
        menu.removeGroup(0);
        List<ToolBarBean.ButtonListBean> buttonList = toolBarBean.getButtonList();
        if (buttonList != null && buttonList.size() > 0) {
            customTitle.setPadding(0, 0, 0, 0);
            for (int i = 0; i < buttonList.size(); i++) {
                buttonBean = buttonList.get(i);
                MenuItem item = menu.add(0, buttonBean.getItemId(), i, buttonBean.getTitle());
                if (!TextUtils.isEmpty(buttonBean.getIcon())) {
                    item.setIcon(getResources().getIdentifier(buttonBean.getIcon(), "mipmap", context.getPackageName()));
                }
                // The first two buttons show when there is room, and the rest go to overflow. For
                // example, with four buttons, indices 0 and 1 may show and indices 2 and 3 are
                // always in overflow.
                if (i > 1) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                } else {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }
            }
        } else {
            // With no buttons, 80 px of right padding is added to the title.
            customTitle.setPadding(0, 0, 80, 0);
        }
        customTitle.setText(TextUtils.isEmpty(toolBarBean.getTitle()) ? "" : toolBarBean.getTitle());
        // Color.parseColor throws IllegalArgumentException for unknown strings, such as a color
        // without '#'. A missing text color gives white, and a missing background keeps the
        // current colors.
        customTitle.setTextColor(TextUtils.isEmpty(toolBarBean.getTextColor()) ? Color.WHITE : Color.parseColor(toolBarBean.getTextColor()));
        if (!TextUtils.isEmpty(toolBarBean.getBackgroundColor())) {
            setToolBarBGColor(Color.parseColor(toolBarBean.getBackgroundColor()));
            setStatusBarColor(Color.parseColor(toolBarBean.getBackgroundColor()));
        }
        if (!TextUtils.isEmpty(toolBarBean.getBackIcon())) {
            // getIdentifier returns 0 when no mipmap has that name, so the back icon changes only
            // for a positive id.
            int icon = getResources().getIdentifier(toolBarBean.getBackIcon(), "mipmap", context.getPackageName());
            if (icon > 0) setActionBarIcon(icon);
        }
    }

    /**
     * 为toolBar添加ButtonList，坍塌样式
     *
     * @param toolBarTwoBean
     */
    private void setToolBar2(final ToolBarTwoBean toolBarTwoBean) {
        if (toolBarTwoBean == null) {
            contToolBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }
        // Item order is: button1 at 0, overflow-list items at 1, 2 and so on, or button2 alone at
        // 2.
        menu.removeGroup(0);
        ToolBarTwoBean.ButtonBean1Bean buttonBean1 = toolBarTwoBean.getButtonBean1();
        if (buttonBean1 != null) {
            customTitle.setPadding(0, 0, 0, 0);
            // The single primary button shows only when there is room.
            MenuItem item = menu.add(0, buttonBean1.getItemId(), 0, buttonBean1.getTitle());
            if (!TextUtils.isEmpty(buttonBean1.getIcon()))
                item.setIcon(getResources().getIdentifier(buttonBean1.getIcon(), "mipmap", context.getPackageName()));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        } else {
            customTitle.setPadding(0, 0, 80, 0);
        }
        ToolBarTwoBean.ButtonBean2Bean buttonBean2 = toolBarTwoBean.getButtonBean2();
        if (buttonBean2 != null) {
            // button2 resets the title padding to 0 even when a missing button1 had set 80. For
            // example, no button1 plus a button2 gives padding 0.
            customTitle.setPadding(0, 0, 0, 0);
            List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanList = buttonBean2.getButtonBeanList();
            if (buttonBeanList != null && buttonBeanList.size() > 0) {
                // When button2 has a list, its icon replaces the overflow icon, and only if that
                // mipmap exists. Each list item is then placed in overflow.
                if (!TextUtils.isEmpty(buttonBean2.getIcon()) && getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()) > 0)
                    setToolBarOverFlowIcon(ContextCompat.getDrawable(this, getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName())));
                for (int i = 0; i < buttonBeanList.size(); i++) {
                    ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean bean = buttonBeanList.get(i);
                    MenuItem item = menu.add(0, bean.getItemId(), ((i + 1)), bean.getTitle());
                    if (!TextUtils.isEmpty(bean.getIcon()))
                        item.setIcon(getResources().getIdentifier(bean.getIcon(), "mipmap", context.getPackageName()));
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }

            } else {
                // With no list, button2 itself is always shown on the toolbar at order 2.
                MenuItem item = menu.add(0, buttonBean2.getItemId(), 2, buttonBean2.getTitle());
                if (!TextUtils.isEmpty(buttonBean2.getIcon()))
                    item.setIcon(getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()));
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

        } else {
            customTitle.setPadding(0, 0, 80, 0);
        }
        customTitle.setText(TextUtils.isEmpty(toolBarTwoBean.getTitle()) ? "" : toolBarTwoBean.getTitle());
        // Same title, color and back-icon rules as the scrolling style: a missing text color gives
        // white, and the background is applied to both the toolbar and the status bar.
        customTitle.setTextColor(TextUtils.isEmpty(toolBarTwoBean.getTextColor()) ? Color.WHITE : Color.parseColor(toolBarTwoBean.getTextColor()));
        if (!TextUtils.isEmpty(toolBarTwoBean.getBackgroundColor())) {
            setToolBarBGColor(Color.parseColor(toolBarTwoBean.getBackgroundColor()));
            setStatusBarColor(Color.parseColor(toolBarTwoBean.getBackgroundColor()));
        }
        if (!TextUtils.isEmpty(toolBarTwoBean.getBackIcon())) {
            int icon = getResources().getIdentifier(toolBarTwoBean.getBackIcon(), "mipmap", context.getPackageName());
            if (icon > 0) setActionBarIcon(icon);
        }
    }

}
