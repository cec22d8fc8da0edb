/*
 * Hosts a WebView that loads the URL passed in the launching Intent and lets the page drive native
 * features through broadcasts with action "JavaScriptinterface_BD", whose "Flag" extra picks the
 * command. Commands can load another URL, go back or close, forward a method name and content to
 * JavaScript, register a callback for resume, build a SearchView or a toolbar menu from JSON,
 * request the location permission and report a position, toggle sliding and start an offline
 * resource download. Results return to the page through WV_AndroidCallJS.androidCallJSCustom1 on
 * mWebView, the state that nearly every path shares. onCreate must find the views and read the URL
 * before the receiver acts or the page loads. The toolbar paths rely on onPrepareOptionsMenu
 * having stored the menu first.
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
 * Builds on SlindingActivity, which supplies the action bar, status bar, permission request,
 * sliding and toolbar icon helpers called below.
 */
public class WV7_ extends SlindingActivity {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to the instance being
     * destroyed, so a newer WV7_ created before an older one is destroyed keeps its reference.
     */
    public static WV7_ sInstance;
    WebView mWebView;
    /**
     * Multi-URI file chooser callback; onActivityResultAboveL completes it once for request code 2
     * and then sets it to null.
     */
    public ValueCallback<Uri[]> UploadMsg2;
    RelativeLayout ProgressBar_rl;
    RelativeLayout error_rl;
    ImageView new_work_details_headerback;
    Button refresh_bt;
    Button cha_bt;
    PushAgent mPushAgent;
    String Account = "";
    String Password = "";
    private String LocalVersion = "";     //当前APP版本号
    private String version = "";
    private String versionState = "";
    private String versionURL = "";
    private String versionDescription = "";

    Timer timer;
    TimerTask tt;

    /**
     * Read from the "URL" extra; a null or empty value makes onCreate finish before any WebView
     * setup, and the refresh button reloads this same value.
     */
    String url = "";
    /**
     * Parsed with Boolean.valueOf from a string extra, so only "true" in any letter case gives
     * true; a missing extra gives false.
     */
    private boolean isCache;
    private LocationFactory locationFactory;
    /**
     * Handed to StackManager on every onResume together with mWebView.
     */
    String JSname = "";
    TextView set_ip_port;
    private SPUtils spUtils;
    private String onResumBackName = "";    //onResumeBack的时候 回调到页面的方法的name组件
    /**
     * Set by the open_location_BD broadcast before the permission request and read later by
     * handlePermissionResult and the location listener in excuteLocation.
     */
    private String locationJSMethod = ""; //获取地址信息的method名称
    /**
     * Single-URI file chooser callback, completed and cleared for request code 1 in
     * onActivityResult.
     */
    private ValueCallback<Uri> mUploadMessage;
    private RelativeLayout relativeLayout;
    private SearchView searchView;

    private View contToolBar;
    private View divider;
    /**
     * Captured in onPrepareOptionsMenu; setToolBar1 and setToolBar2 call removeGroup on it, so a
     * toolbar broadcast has to arrive after the menu has been prepared.
     */
    private Menu menu;
    private TextView customTitle;
    private ToolBarBean toolBarBean;
    private ToolBarTwoBean toolBarTwoBean;
    /**
     * Holds the last button processed by the loop in setToolBar1.
     */
    private ToolBarBean.ButtonListBean buttonBean;
    /**
     * Points at this activity; used for resource lookups and in the JavaScript calls made from the
     * options menu.
     */
    private Context context = WV7_.this;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view2);
        mPushAgent = PushAgent.getInstance(this);
        //推送统计
        mPushAgent.onAppStart();

        Utils.initSystemBar(this, R.color.sky_blue1);
        // Published only after setContentView and the push agent start.
        sInstance = this;
        // Views are bound before the receiver is registered, because the receiver touches
        // mWebView, ProgressBar_rl, contToolBar and divider.
        InitViews();
        registerReceiver(mReceiver, mIntentFilter());
        para();

        // Fills url, JSname and isCache; these must be set before the check below and before
        // Setting, which reads isCache.
        getReceivedData();
        // A null url comes from a missing "URL" extra; both null and empty close the activity
        // without loading anything.
        if (url == null || url.length() == 0) {
            DebugFlags.logE(getClass().getName() + "中url为空，不再加载webview，关闭类");
            finish();
        } else {
            //同步cookie到webview
            WV_WebViewSettings.synCookies(this, url);
            Setting();
        }

        setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setSupportActionBar();
        setSupportArrowActionBar(true);

        // Hides the error layout and reloads the original url, not whatever page the WebView last
        // showed.
        refresh_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                error_rl.setVisibility(View.GONE);
                WV_WebViewSettings.webViewloadUrl(WV7_.this, mWebView, url);
            }
        });
        cha_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 注册广播
     */
    @Override
    protected void onResume() {
        super.onResume();
        StackManager.updateActivityStack(WV7_.this, JSname, mWebView);
        // Calls back into the page only when MyApplication.mFinalCount equals 1 and a callback
        // name was registered through the onResumBackName broadcast; the content sent is an empty
        // string.
        if (MyApplication.mFinalCount == 1 && onResumBackName != null && onResumBackName.length() > 0 && mWebView != null) {
            WV_AndroidCallJS.androidCallJSCustom1(WV7_.this,"Up_Load_BD", mWebView, onResumBackName,"");
        }
    }

    @Override
    public boolean handlePermissionResult(int requestCode, boolean grant) {
        // For the location request a grant starts locating and consumes the result with true; a
        // denial shows a toast, sends "ERROR" to locationJSMethod and then still falls through to
        // super. Other request codes go straight to super.
        if (requestCode == LocationFactory.LOCATION_CODE) {
            if (grant) {
                openLocation(WV7_.this, locationJSMethod);
                return true;
            } else {
                Toast.makeText(WV7_.this, "定位权限被拒绝！", Toast.LENGTH_LONG).show();
                WV_AndroidCallJS.androidCallJSCustom1(WV7_.this,"open_location_BD", mWebView, locationJSMethod, "ERROR");
            }
        }
        return super.handlePermissionResult(requestCode, grant);
    }

    private void para() {
        // Opens the "now_user_sp" preference store through SPUtils.
        spUtils = new SPUtils(this, "now_user_sp");
    }

    //获取上个页面传过来的url
    private void getReceivedData() {
        Intent intent = getIntent();
        try {
            url = intent.getStringExtra("URL");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "链接有问题", Toast.LENGTH_LONG).show();
            finish();
        }
        // Read in a separate try block, so a failure here keeps the URL and does not close the
        // activity.
        try {
            JSname = intent.getStringExtra("JSname");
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
        // Attaches SetOpenIPPortListener's handling to the set_ip_port view.
        SetOpenIPPortListener.setOpenIPPortListenerControl(WV7_.this, set_ip_port);
        // This RelativeLayout is the parent that appSearchView inserts its SearchView into.
        relativeLayout = (RelativeLayout) findViewById(R.id.content);
        contToolBar = bindViewId(R.id.contToolBar);
        customTitle = (TextView) bindViewId(R.id.customTitle);
        divider = bindViewId(R.id.divider);

    }

    /**
     * Does nothing unless both the JSON and the callback name are non-empty; each call replaces
     * any earlier SearchView, so at most one is attached.
     */
    private void appSearchView(String searchViewJson, String jsCallback) {
        if (!TextUtils.isEmpty(searchViewJson) && !TextUtils.isEmpty(jsCallback)) {
            // Fields come in as strings and are converted below; a malformed number makes
            // Float.valueOf or Integer.valueOf throw NumberFormatException.
            SearchBean searchBean = new Gson().fromJson(searchViewJson, SearchBean.class);
            DebugFlags.logE("wv7 appSearchView:  " + searchViewJson + "--------callback: " + jsCallback);
            DebugFlags.logD("xian cheng 是: " + Thread.currentThread().getName());

            if (searchView != null) {
                relativeLayout.removeView(searchView);
            }
            searchView = new SearchView(this);
            // A missing x or y puts the view at 0 on that axis.
            searchView.setX(searchBean.getX() != null ? Float.valueOf(searchBean.getX()) : 0);
            searchView.setY(searchBean.getY() != null ? Float.valueOf(searchBean.getY()) : 0);

            searchView.setQueryHint(TextUtils.isEmpty(searchBean.getPlaceholder()) ? "" : searchBean.getPlaceholder());
            searchView.setIconifiedByDefault(false);
            if (!TextUtils.isEmpty(searchBean.getAutofocus()) && Boolean.valueOf(searchBean.getAutofocus())) {
                searchView.setFocusable(true);
                searchView.requestFocusFromTouch();
                searchView.setIconified(false);
            }

            // A negative left padding shifts the content a little toward the left edge.
            searchView.setPadding(-10, 0, 0, 0);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
            // Width and height are in pixels. With {"width":"300"} and no height the view is 300
            // wide and 40 high; with no width it uses MATCH_PARENT.
            layoutParams.width = searchBean.getWidth() != null ? Integer.valueOf(searchBean.getWidth()) : ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = searchBean.getHeight() != null ? Integer.valueOf(searchBean.getHeight()) : 40;
            searchView.setLayoutParams(layoutParams);

            // A colour is applied only when it contains "#"; any other non-empty value gives
            // white, and an empty value leaves the default background. A value like "#12" makes
            // Color.parseColor throw IllegalArgumentException.
            if (!TextUtils.isEmpty(searchBean.getBackgroundColor())) {
                if (searchBean.getBackgroundColor().indexOf("#") != -1) {
                    searchView.setBackgroundColor(!TextUtils.isEmpty(searchBean.getBackgroundColor()) ? Color.parseColor(searchBean.getBackgroundColor()) : Color.WHITE);
                } else {
                    searchView.setBackgroundColor(Color.WHITE);
                }

            }

            // Looks up the framework id of the SearchView's inner text field by name so that its
            // text can be styled directly.
            int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            //拿到输入框
            TextView searchPlate = (TextView) searchView.findViewById(searchPlateId);
            // Text defaults to gray and 16 (sp, as setTextSize takes it) when the bean gives no
            // colour or size; the hint is always #CCCCCC.
            searchPlate.setTextColor(TextUtils.isEmpty(searchBean.getColor()) ? Color.GRAY : Color.parseColor(searchBean.getColor()));
            searchPlate.setHintTextColor(Color.parseColor("#CCCCCC"));
            searchPlate.setTextSize(TextUtils.isEmpty(searchBean.getFontSize()) ? 16 : Float.valueOf(searchBean.getFontSize()));
            searchPlate.setPadding(5, 0, 0, 0);

            // Inserted at child index 3, so the layout needs at least three children, otherwise
            // addView throws IndexOutOfBoundsException.
            relativeLayout.addView(searchView, 3);


            // The underline is removed and the listener attached only after the view is in the
            // layout.
            takeOutUnderLine(searchView);
            settingEvent(searchView, jsCallback);


        }
    }

    /**
     * With no callback name only a toast is shown and the SearchView works without any listener.
     */
    private void settingEvent(SearchView searchView, String jsCallback) {
        if (searchView != null && !TextUtils.isEmpty(jsCallback)) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    DebugFlags.logD("onQueryTextSubmit,query：" + query);
                    // An empty submit still reaches JavaScript with an empty query; the toast is
                    // only a hint.
                    if (TextUtils.isEmpty(query)) {
                        Toast.makeText(WV7_.this, "请输入要搜索的内容...", Toast.LENGTH_SHORT).show();
                    }
                    // Focus is dropped so the keyboard closes once a query has been sent.
                    searchView.setFocusable(false);
                    searchView.clearFocus();
                    WV_AndroidCallJS.androidCallJSCustom1(WV7_.this,"Up_Load_BD", mWebView, jsCallback, query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Only a cleared field is forwarded (with ""), letting the page reset its
                    // results; non-empty typing is not sent. Returning false keeps the
                    // SearchView's default handling.
                    if (TextUtils.isEmpty(newText)) {
                        WV_AndroidCallJS.androidCallJSCustom1(WV7_.this,"Up_Load_BD", mWebView, jsCallback, "");
                    }
                    DebugFlags.logD("onQueryTextChange,newText：" + newText);
                    return false;
                }
            });
        } else {
            Toast.makeText(this, "回调的js方法不存在...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the private "mSearchPlate" field by reflection and makes it transparent; if the field
     * does not exist on this platform the exception is printed and the default underline stays.
     */
    private void takeOutUnderLine(SearchView searchView) {
        try {
            if (searchView != null) {
                Field underLine = searchView.getClass().getDeclaredField("mSearchPlate");
                underLine.setAccessible(true);
                View v = (View) underLine.get(searchView);
                v.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * webview基本设定
     */
    private void Setting() {
        DebugFlags.logD("执行Setting()");

        // The WebView is configured before the chrome client is set and before the first load, so
        // the progress and error layouts are wired when loading starts.
        WV_WebViewSettings.webViewSettings(this, mWebView, ProgressBar_rl, error_rl, "", isCache);
        mWebView.setWebChromeClient(new WV_MyWebChromeClient(this, mWebView, ProgressBar_rl, error_rl, ""));
        WV_WebViewSettings.webViewloadUrl(this, mWebView, url);
    }


    /**
     * 下载开始时，交给外部应用打开下载链接
     */
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Only logs the download fields; the file itself is opened by whatever app handles
        // ACTION_VIEW for the URI.
        DebugFlags.logE("url=" + url);
        DebugFlags.logE("userAgent=" + userAgent);
        DebugFlags.logE("contentDisposition=" + contentDisposition);
        DebugFlags.logE("mimetype=" + mimetype);
        DebugFlags.logE("contentLength=" + contentLength);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // If no app can handle the URI, startActivity throws ActivityNotFoundException.
        startActivity(intent);
    }

    /**
     * 返回处理
     *
     * @param force : "1"：强制直接finish，"0"：根据条件执行
     */
    private void backJudge(String force) {
        //判断安卓返回方法后退执行，还是直接finish（如：跳转的时候）
        if (force != null && force.equals("1")) {
            // A force of "1" closes the activity after a 500 ms delay on the main thread; null or
            // any other value makes the WebView go back through WV_WebViewSettings.WebViewGoBack.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 500);
        } else {
            WV_WebViewSettings.WebViewGoBack(this, mWebView);
        }
    }

    /**
     * 处理返回键的监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key never reaches super.onKeyDown, so backJudge alone decides between going
            // back in the page and leaving the activity.
            case KeyEvent.KEYCODE_BACK: //返回键
                backJudge("0");
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if a newer instance has not replaced it.
        if (sInstance == this) {
            sInstance = null;
        }
        StackManager.deleteActivityStack(WV7_.this);
        // The WebView is destroyed before super.onDestroy, while the activity still exists.
        WV_WebViewSettings.destroyWebView(this, mWebView);
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so the call is wrapped.
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 1 is the single-URI chooser; a cancel or a null intent passes null so the
        // WebView's pending chooser is still completed, and the callback is cleared to deliver
        // only once.
        if (1 == requestCode) {  //android返回判断

            if (null == mUploadMessage) return;
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            DebugFlags.logE("onActivityResult111");
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (2 == requestCode) { //大于等于5.0
            try {
                // Request 2 is the multi-URI chooser; any exception while building the result is
                // caught and logged.
                onActivityResultAboveL(requestCode, resultCode, intent);
            } catch (Exception e) {
                e.printStackTrace();
                DebugFlags.logE("onActivityResult222报错！！！");
            }
        } else if (requestCode == LocationFactory.LOCATION_CODE) {  //从GPS设置页返回后进行判断
            if (locationFactory.isOpenGPS()) {
                excuteLocation(locationFactory);
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2) {
            if (null == UploadMsg2)
                return;
            Uri[] results = null;
            // A cancel leaves results null, which is passed on so the chooser completes empty.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    // Several picked items come back as ClipData; for example three files give a
                    // three-element array.
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    // A non-null data string replaces any ClipData results with a single-element
                    // array.
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            UploadMsg2.onReceiveValue(results);
            UploadMsg2 = null;
            return;
        }
    }

    /**
     * 注册广播过滤器
     */
    private IntentFilter mIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CANCLE");
        intentFilter.addAction("JavaScriptinterface_BD");    //javascriptInterface
        return intentFilter;
    }

    /**
     * Each live WV7_ registers this receiver, so branches without a class check (LA_URL_BD and
     * setJSInfor_BD) act in every such instance; the others compare a class name first.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("JavaScriptinterface_BD")) {
                String Flag = intent.getExtras().getString("Flag");
                if (Flag != null && Flag.equals("LA_URL_BD")) {
                    String js_url_bd = intent.getExtras().getString("url");
                    DebugFlags.logE("登录界面广播接收url:" + js_url_bd);
                    // A null URL hides the spinner and shows a toast; otherwise the spinner is
                    // shown and the page loads in the current WebView.
                    if (js_url_bd == null || mWebView == null) {
                        Toast.makeText(WV7_.this, "加载失败", Toast.LENGTH_LONG).show();
                        ProgressBar_rl.setVisibility(View.GONE);
                    } else {
                        ProgressBar_rl.setVisibility(View.VISIBLE);
                        mWebView.loadUrl(js_url_bd);
                    }
                } else if (Flag != null && Flag.equals("Finish_BD")) {
                    //关闭此activity
                    String close_activity = intent.getExtras().getString("content");
                    String set_Force = intent.getExtras().getString("Force");
                    DebugFlags.logD("当前类去掉后面：" + WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + ",收到内容" + close_activity);
                    // Acts when the "content" extra contains this class's name after dealClassEnd;
                    // "Force" then picks between a delayed finish and going back.
                    if (close_activity != null && close_activity.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())) != -1) {
                        backJudge(set_Force);
                    }
                } else if (Flag != null && Flag.equals("setJSInfor_BD")) {
                    //将content中的方法名和参数转发给js层
                    String json = intent.getExtras().getString("content");
                    try {
                        // Expects {"JSMethodName":..., "JSMethodContent":...}; optString gives ""
                        // for a missing key, so an absent field falls into the empty-data toast.
                        // For example {"JSMethodName":"refresh","JSMethodContent":"1"} calls
                        // refresh with "1".
                        JSONObject jsonObject = new JSONObject(json);
                        String JSMethodName = jsonObject.optString("JSMethodName");
                        String JSMethodContent = jsonObject.optString("JSMethodContent");
                        if (JSMethodName != null && JSMethodName.length() > 0 && JSMethodContent != null && JSMethodContent.length() > 0) {
                            WV_AndroidCallJS.androidCallJSCustom1(WV7_.this,"Up_Load_BD", mWebView, JSMethodName, JSMethodContent);
                        } else {
                            Toast.makeText(context, "解析数据为空！", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
                    }
                } else if (Flag != null && Flag.equals("setJSInforSpecial_BD")) {
                    String json = intent.getExtras().getString("content");
                    String specialClass = intent.getExtras().getString("specialClass");
                    // Same forwarding as setJSInfor_BD, but only in the activity whose name, after
                    // dealClassEnd, occurs in "specialClass".
                    if (specialClass != null && specialClass.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())) != -1) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            String JSMethodName = jsonObject.optString("JSMethodName");
                            String JSMethodContent = jsonObject.optString("JSMethodContent");
                            if (JSMethodName != null && JSMethodName.length() > 0 && JSMethodContent != null && JSMethodContent.length() > 0) {
                                WV_AndroidCallJS.androidCallJSCustom1(WV7_.this,"Up_Load_BD", mWebView, JSMethodName, JSMethodContent);
                            } else {
                                Toast.makeText(context, "解析数据为空！", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (Flag != null && (Flag.equals(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + "onResumBackName_BD"))) {
                    //当前activity onResumeBack调用
                    DebugFlags.logD(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + "类接收JS发过来,onResumBackName");
                    String onResumeBackName = intent.getExtras().getString("onResumBackName");
                    WV7_.this.onResumBackName = onResumeBackName;
                } else if (Flag != null && (Flag.equals("SEARCH_VIEW_SHOW"))) {
                    String content = intent.getExtras().getString("content");
                    String jsCallback = intent.getExtras().getString("jsCallback");
                    String thizz = intent.getExtras().getString("thizz");   //JS传的类名
                    String name = WV7_.this.getClass().getName();
                    // Unlike the indexOf checks above, "thizz" must equal the full class name
                    // exactly.
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(name)) {
                        appSearchView(content, jsCallback);
                    } else {
                        DebugFlags.logE("SEARCH_VIEW_SHOW IS ERROR!");
                    }

                } else if (Flag != null && (Flag.equals("open_location_BD"))) {
                    // The callback name is stored before the class check, so it changes even when
                    // this instance then ignores the request.
                    locationJSMethod = intent.getExtras().getString("jsCallback");
                    String thizz = intent.getExtras().getString("thizz");   //JS传的类名
                    String name = WV7_.this.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(name)) {
                        // The outcome arrives in handlePermissionResult with LOCATION_CODE.
                        requestDangerousPermissions(CommonData.LOCATION_PERMISSIONS, LocationFactory.LOCATION_CODE);

                    } else {
                        DebugFlags.logE("OPEN_LOCATION_BD IS ERROR!");
                    }

                } else if (Flag != null && (Flag.equals("TOOLBAR_VIEW_SHOW"))) {
                    String content = intent.getExtras().getString("content");
                    String toolbar_type = intent.getExtras().getString("type");
                    String thizz = intent.getExtras().getString("thizz");
                    String name = WV7_.this.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(name)) {
                        // The toolbar container and divider are shown before the JSON is applied;
                        // setToolBar1 and setToolBar2 hide them again only for a null bean.
                        contToolBar.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                        addToolBar(content, toolbar_type);
                    } else {
                        DebugFlags.logE("TOOLBAR_VIEW_SHOW IS ERROR!");
                    }

                }
                else if(Flag!=null&&(Flag.equals("sliding_show"))){  //是否开启侧滑功能
                    String b = intent.getExtras().getString("sliding");
                    String thizz=intent.getExtras().getString("thizz");
                    String name = WV7_.this.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(name)) {
                        // Boolean.valueOf yields true only for "true" in any letter case; null or
                        // any other text turns sliding off.
                        Boolean isEnable = Boolean.valueOf(b);
                        DebugFlags.logE("SLIDING_SHOW: " + isEnable);
                        setEnableSliding(isEnable);

                    } else {
                        DebugFlags.logE("SLIDING_SHOW IS ERROR!");
                    }
                }
                else if (Flag != null && (Flag.equals("DOWNLOAD_OFFLINE_RESOURCE"))) {
                   String updateUrl = intent.getExtras().getString("updateUrl");
                    String callBackJS = intent.getExtras().getString("callBackJS");
                    String progress = intent.getExtras().getString("progress");
                    String thizz = intent.getExtras().getString("thizz");  //类名
                    // Here "thizz" is compared with the class name of the context handed to
                    // onReceive.
                    String name = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(name)) {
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
        public void handleMessage(android.os.Message msg) {
            // Message 1 checks whether the page has finished; progress under 100 stops the timer
            // and shows the error layout.
            if (msg.what == 1) {
                if (mWebView.getProgress() < 100) {
                    timer.cancel();
                    timer.purge();
                    loadError();
                }
            }
            super.handleMessage(msg);
        }
    };

    //加载错误时调用
    private void loadError() {
        DebugFlags.logE("执行loadError()！");

        // Shows the error layout with its refresh and close buttons and hides the spinner.
        error_rl.setVisibility(View.VISIBLE);
        Toast.makeText(this, "加载失败！", Toast.LENGTH_SHORT).show();
        ProgressBar_rl.setVisibility(View.GONE);
    }


    /**
     * 开始获取地址信息
     */
    private void openLocation(Context context, String jsMethod) {
        // Uses the shared LocationFactory instance; the JavaScript callback name comes from
        // locationJSMethod, which excuteLocation reads.
        locationFactory = LocationFactory.getInstance();
        locationFactory.initSetting(context);
        startLocation(locationFactory);
    }

    /**
     * Sends JSON to jsMethod with success "1" when a location exists and its coordinates are not
     * both 0; for example longitude 116.4 and latitude 39.9 give success "1". A (0, 0) fix still
     * carries its coordinates but reports "0", and a null location reports "0" with the bean's
     * default coordinates.
     */
    public void callBackJS(Location location, String jsMethod) {
        LocationBean bean = new LocationBean();
        if (location != null) {
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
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
        String locationJson = new Gson().toJson(bean);
        DebugFlags.logD("callBackJS   locationJson: " + locationJson);
        WV_AndroidCallJS.androidCallJSCustom1(this,"open_location_BD", mWebView, jsMethod, locationJson);

    }

    private void startLocation(LocationFactory locationFactory) {
        // GPS on starts locating at once; otherwise a dialog offers the system location settings,
        // whose return is handled in onActivityResult with LOCATION_CODE.
        if (locationFactory.isOpenGPS()) {
            excuteLocation(locationFactory);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
            builder.setIcon(ContextCompat.getDrawable(context, R.mipmap.ic_launcher_round));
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
            // Cancelling only closes the dialog, so the page gets no location callback.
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
        // Both the first result and each later change call callBackJS, so the JavaScript callback
        // can run more than once.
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
        this.menu = menu;
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Which bean is non-null, set by addToolBar, decides the button layout the click is
        // matched against.
        if (toolBarBean != null) {
            // The home (back arrow) item calls the bar's callJsMethod with a fixed text and
            // consumes the click.
            if (item.getItemId() == android.R.id.home) {
                String methodName = toolBarBean.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, methodName, "点击系统返回按键...");
                return true;
            }
            List<ToolBarBean.ButtonListBean> buttonList = toolBarBean.getButtonList();
            if (buttonList != null && buttonList.size() > 0) {
                for (int i = 0; i < buttonList.size(); i++) {
                    ToolBarBean.ButtonListBean buttonListBean = buttonList.get(i);
                    // A match calls JavaScript with the item id as text but does not return, so
                    // the item also reaches super.onOptionsItemSelected, and two buttons sharing
                    // an id would both fire.
                    if (buttonListBean != null && item.getItemId() == buttonListBean.getItemId()) {
                        String methodName = buttonListBean.getCallJsMethod();
                        WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, methodName, item.getItemId() + "");

                    }

                }
            }
        }
        if (toolBarTwoBean != null) {
            if (item.getItemId() == android.R.id.home) {
                String methodName = toolBarTwoBean.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, methodName, "点击系统返回按键...");
                return true;
            }
            ToolBarTwoBean.ButtonBean1Bean buttonBean1 = toolBarTwoBean.getButtonBean1();
            // The single first button consumes the click, unlike the list items below.
            if (buttonBean1 != null && item.getItemId() == buttonBean1.getItemId()) {
                String methodName = buttonBean1.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, methodName, item.getItemId() + "");
                return true;
            }
            ToolBarTwoBean.ButtonBean2Bean buttonBean2 = toolBarTwoBean.getButtonBean2();
            if (buttonBean2 != null) {
                List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanList = buttonBean2.getButtonBeanList();
                if (buttonBeanList != null && buttonBeanList.size() > 0) {
                    for (int i = 0; i < buttonBeanList.size(); i++) {
                        ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean buttonBeanListBean = buttonBeanList.get(i);
                        if (buttonBeanListBean != null && item.getItemId() == buttonBeanListBean.getItemId()) {
                            String methodName = buttonBeanListBean.getCallJsMethod();
                            WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, methodName, item.getItemId() + "");

                        }
                    }
                }
            }



        }

        return super.onOptionsItemSelected(item);

    }


    /**
     * An empty type or "0" parses ToolBarTwoBean, and any other type, for example "1", parses
     * ToolBarBean. The other bean is set to null so clicks are not matched against stale buttons.
     */
    private void addToolBar(String toolBarJson, String toolBarType) {
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(toolBarType) && !"0".equals(toolBarType)) {
            toolBarBean = gson.fromJson(toolBarJson, ToolBarBean.class);
            toolBarTwoBean = null;
            setToolBar1(toolBarBean);
        } else {
            toolBarTwoBean = gson.fromJson(toolBarJson, ToolBarTwoBean.class);
            toolBarBean = null;
            setToolBar2(toolBarTwoBean);
        }
    }

    private void setToolBar1(ToolBarBean toolBarBean) {
        if (toolBarBean == null) {
            contToolBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }
        // Every item is added in group 0, so removing that group clears the buttons of any earlier
        // toolbar first.
        menu.removeGroup(0);

        List<ToolBarBean.ButtonListBean> buttonList = toolBarBean.getButtonList();
        if (buttonList != null && buttonList.size() > 0) {
            // Title padding is 0 when buttons exist and 80 on the right when there are none.
            customTitle.setPadding(0, 0, 0, 0);

            for (int i = 0; i < buttonList.size(); i++) {
                buttonBean = buttonList.get(i);
                MenuItem menuItem = menu.add(0, buttonBean.getItemId(), i, buttonBean.getTitle());
                if (!TextUtils.isEmpty(buttonBean.getIcon())) {
                    int iconId = getResources().getIdentifier(buttonBean.getIcon(), "mipmap", context.getPackageName());
                    menuItem.setIcon(iconId);
                }
                // The first two buttons show on the bar if there is room; the rest go to the
                // overflow. For example, four buttons give two on the bar and two in the overflow.
                if (i > 1) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                } else {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }


            }
        } else {
            customTitle.setPadding(0, 0, 80, 0);
        }

        customTitle.setText(TextUtils.isEmpty(toolBarBean.getTitle()) ? "" : toolBarBean.getTitle());
        // Text defaults to white; a malformed colour makes Color.parseColor throw.
        customTitle.setTextColor(TextUtils.isEmpty(toolBarBean.getTextColor()) ? Color.WHITE : Color.parseColor(toolBarBean.getTextColor()));
        if (!TextUtils.isEmpty(toolBarBean.getBackgroundColor())) {
            // The same colour is applied to the toolbar and the status bar.
            setToolBarBGColor(Color.parseColor(toolBarBean.getBackgroundColor())); // 设置整个toolBar的背景颜色
            setStatusBarColor(Color.parseColor(toolBarBean.getBackgroundColor()));  //设置statusBar的背景颜色
        }
        if (!TextUtils.isEmpty(toolBarBean.getBackIcon())) {
            int backIcon = getResources().getIdentifier(toolBarBean.getBackIcon(), "mipmap", context.getPackageName());
            // getIdentifier returns 0 for an unknown name, so the back icon changes only when the
            // resource exists.
            if (backIcon > 0) {
                setActionBarIcon(backIcon);  //设置toolBar左边的图标,位于title的前边
            }
        }
    }

    private void setToolBar2(ToolBarTwoBean toolBarTwoBean) {
        if (toolBarTwoBean == null) {
            contToolBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }

        // Clears the group-0 items of any earlier toolbar.
        menu.removeGroup(0);
        ToolBarTwoBean.ButtonBean1Bean buttonBean1 = toolBarTwoBean.getButtonBean1();
        if (buttonBean1 != null) {
            customTitle.setPadding(0, 0, 0, 0);
            // The first button has order 0 and shows on the bar if there is room.
            MenuItem menuItem = menu.add(0, buttonBean1.getItemId(), 0, buttonBean1.getTitle());
            if (!TextUtils.isEmpty(buttonBean1.getIcon())) {
                int iconId1 = getResources().getIdentifier(buttonBean1.getIcon(), "mipmap", context.getPackageName());
                menuItem.setIcon(iconId1);
            }
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        } else {
            customTitle.setPadding(0, 0, 80, 0);
        }

        // Title padding ends up 0 only when buttonBean2 exists: with only buttonBean1, padding is
        // first set to 0 and then to 80 in the last else branch.
        ToolBarTwoBean.ButtonBean2Bean buttonBean2 = toolBarTwoBean.getButtonBean2();
        if (buttonBean2 != null) {
            customTitle.setPadding(0, 0, 0, 0);
            List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanList = buttonBean2.getButtonBeanList();
            if (buttonBeanList != null && buttonBeanList.size() > 0) {
                // With a list, the overflow icon is replaced by buttonBean2's icon when that
                // resource exists, and every list item (orders 1, 2, …) goes into the overflow.
                if (!TextUtils.isEmpty(buttonBean2.getIcon()) && getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()) > 0) {
                    int actionBarIcon = getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName());
                    setToolBarOverFlowIcon(ContextCompat.getDrawable(this, actionBarIcon));  //放在toolBar右边的小点处
                }
                for (int i = 0; i < buttonBeanList.size(); i++) {
                    ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean buttonBeanListBean = buttonBeanList.get(i);
                    MenuItem menuItem = menu.add(0, buttonBeanListBean.getItemId(), i + 1, buttonBeanListBean.getTitle());
                    if (!TextUtils.isEmpty(buttonBeanListBean.getIcon())) {
                        int overFlowIcon = getResources().getIdentifier(buttonBeanListBean.getIcon(), "mipmap", context.getPackageName());
                        menuItem.setIcon(overFlowIcon);
                    }
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }
            } else {
                // Without a list, buttonBean2 becomes one item with order 2 that is always shown
                // on the bar.
                MenuItem menuItem = menu.add(0, buttonBean2.getItemId(), 2, buttonBean2.getTitle());
                if (!TextUtils.isEmpty(buttonBean2.getIcon())) {
                    int iconId2 = getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName());
                    menuItem.setIcon(iconId2);
                }
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        } else {
            customTitle.setPadding(0, 0, 80, 0);
        }
        customTitle.setText(TextUtils.isEmpty(toolBarTwoBean.getTitle()) ? "" : toolBarTwoBean.getTitle());
        customTitle.setTextColor(TextUtils.isEmpty(toolBarTwoBean.getTextColor()) ? Color.WHITE : Color.parseColor(toolBarTwoBean.getTextColor()));

        // Toolbar and status bar share the background colour; a malformed value makes
        // Color.parseColor throw.
        if (!TextUtils.isEmpty(toolBarTwoBean.getBackgroundColor())) {
            setToolBarBGColor(Color.parseColor(toolBarTwoBean.getBackgroundColor()));
            setStatusBarColor(Color.parseColor(toolBarTwoBean.getBackgroundColor()));
        }

        if (!TextUtils.isEmpty(toolBarTwoBean.getBackIcon())) {
            // The back icon changes only when the named mipmap resource resolves to a non-zero id.
            int backIcon = getResources().getIdentifier(toolBarTwoBean.getBackIcon(), "mipmap", context.getPackageName());
            if (backIcon > 0) {
                setActionBarIcon(backIcon);
            }
        }


    }


}
