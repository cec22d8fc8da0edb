/*
 * Hosts a WebView page whose URL, cache flag and page name come from the launching intent. The
 * page's JavaScript side drives native features through broadcasts with action
 * JavaScriptinterface_BD. The receiver dispatches on the Flag extra to load URLs, close or go
 * back, call named JS methods, show a native SearchView, request location, build the toolbar menu,
 * toggle sliding and fetch offline resources. Results go back into the page through
 * WV_AndroidCallJS.androidCallJSCustom1, using JS method names that earlier broadcasts supplied.
 * Shared state such as locationJSMethod, onResumBackName, the captured menu and the current
 * toolbar bean is written by the receiver and read later by lifecycle, permission, activity-result
 * and menu callbacks.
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
 * webView加载全栈号--1.5
 * 
 */
public class WV15_ extends SlindingActivity {

	RelativeLayout ProgressBar_rl;
	RelativeLayout error_rl;
	Button cha_bt;
	Button refresh_bt;
	WebView mWebView;
    Timer timer;
    TimerTask tt;
    
    TextView set_ip_port;
    /**
     * Pending single-file chooser callback; onActivityResult answers it for request code 1 and
     * then clears it, so it is answered at most once.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Public and not assigned in this class; onActivityResultAboveL answers it for request code 2
     * and then clears it.
     */
    public ValueCallback<Uri[]> UploadMsg2;
    ImageView new_work_details_headerback;
    PushAgent mPushAgent;
	String Account =""; 
	String Password=""; 
	private String LocalVersion=""; 
	private String version=""; 
	private String versionState=""; 
	private String versionURL=""; 
	private String versionDescription=""; 
    private SPUtils spUtils;
	String url="";
	String JSname = "";
    /**
     * 再次回到前台时要调用的JS方法名
     */
    private String onResumBackName="" ;
    /**
     * Read from the intent's isCache extra and passed to WV_WebViewSettings.webViewSettings in
     * Setting.
     */
    private boolean isCache;

    /**
     * Set to this activity and never reassigned, so anonymous listeners can reach it. Inside the
     * broadcast receiver, the onReceive parameter of the same name shadows it.
     */
    private Context context = this;
    /**
     * Container found by R.id.content; appSearchView inserts the SearchView into it.
     */
    private RelativeLayout relativeLayout;
    /**
     * The SearchView currently shown, if any. appSearchView removes it before attaching a
     * replacement, so at most one is attached at a time.
     */
    private SearchView searchView;
    private View contToolBar;
    private View divider;
    /**
     * JS callback name from the latest open_location_BD broadcast. Every location result and the
     * permission-denied "ERROR" are sent to it.
     */
    private String locationJSMethod;
    /**
     * Set by openLocation. onActivityResult reads it when returning from the GPS settings screen,
     * and that screen is only started after openLocation has run.
     */
    private LocationFactory locationFactory;
    private TextView customTitle;
    /**
     * Captured in onPrepareOptionsMenu. setToolBar1 and setToolBar2 add items to it, so a toolbar
     * broadcast needs the menu to have been prepared first.
     */
    private Menu menu;
    /**
     * At most one of toolBarBean and toolBarTwoBean is non-null, because addToolBar clears one
     * whenever it parses the other. onOptionsItemSelected acts on whichever is set.
     */
    private ToolBarBean toolBarBean;
    private ToolBarTwoBean toolBarTwoBean;
    /**
     * Holds the last button added by the loop in setToolBar1.
     */
    private ToolBarBean.ButtonListBean buttonBean;


    /**
     * Builds the page in a fixed order: the layout first so InitViews can find the views, then
     * sInstance, the receiver, SPUtils and the intent data. Only a non-empty URL gets its cookies
     * synced and the WebView configured and loaded. An empty or null URL calls finish(), which
     * does not return, so the status bar, action bar and button listeners below are still set up.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view2);

        //  推送统计
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();

        Utils.initSystemBar(this,R.color.sky_blue1);

        sInstance = this;
		InitViews();
		registerReceiver(mReceiver, mIntentFilter());
        para();
		getReceivedData();

		if (url==null ||url.length() == 0 ) {
			DebugFlags.logE(getClass().getName()+"中url为空，不再加载webview，关闭类");
			finish();
		}else {
			WV_WebViewSettings.synCookies(this,url);//执行完全部Cookie交互后，再加载该页面
			Setting();//webview设置
		}

        setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setSupportActionBar();
        setSupportArrowActionBar(true);

        refresh_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /**
                 * WebView加载错误后
                 * 点击 “重新加载”，隐藏错误页并重新加载初始页面
                 */
                error_rl.setVisibility(View.GONE);
                // Reloads the URL from the intent, not whatever page the WebView has navigated to
                // since.
                WV_WebViewSettings.webViewloadUrl(WV15_.this,mWebView,url);
            }
        });

        // The close button finishes the activity outright instead of walking back through WebView
        // history.
        cha_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Handles only the location request code here. If granted, it starts openLocation and reports
     * the request as handled. If denied, it shows a toast and sends "ERROR" to the stored JS
     * callback, then falls through to the superclass like any other request code.
     */
    @Override
    public boolean handlePermissionResult(int requestCode, boolean pGranted) {

        if (requestCode == LocationFactory.LOCATION_CODE){

            if (pGranted){
                openLocation(context,locationJSMethod);
                return true;
            }
            Toast.makeText(this, "定位权限被拒绝！", Toast.LENGTH_LONG).show();
            WV_AndroidCallJS.androidCallJSCustom1(WV15_.this, "open_location_BD", mWebView, locationJSMethod, "ERROR");

        }

        return super.handlePermissionResult(requestCode, pGranted);
    }

    /**
     * Runs on every return to the foreground, so the StackManager entry for this JSname and
     * WebView is refreshed each time.
     */
    @Override
	protected void onResume() {
		super.onResume();
        StackManager.updateActivityStack(WV15_.this,JSname,mWebView);// 每个WebView页面都record一下
        // 进入后台(少解锁、锁屏)后再次唤醒APP时，调用指定JS方法
        if (MyApplication.mFinalCount == 1){
            // The JS method stored by the onResumBackName_BD broadcast is called with an empty
            // argument only when MyApplication.mFinalCount equals 1 and a non-empty name is
            // stored.
            if (onResumBackName!=null&&onResumBackName.length()>0&&mWebView!=null){
                WV_AndroidCallJS.androidCallJSCustom1(WV15_.this, "Up_Load_BD", mWebView, onResumBackName ,"");
            }
        }

	}

    private void para(){
        spUtils = new SPUtils(this, "now_user_sp");
    }

    /**
	 * 获取传入的值
	 */
	private void getReceivedData() {
		// A failure while reading URL shows a toast and finishes; failures on the other extras are
		// only logged. isCache uses Boolean.valueOf, so only a case-insensitive "true" gives true.
		// "TRUE" yields true, while "1", "yes" or a missing extra yield false.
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
	 * Must run after setContentView so findViewById resolves. Besides finding views, it hands
	 * set_ip_port to SetOpenIPPortListener.
	 */
	private void InitViews() {

		ProgressBar_rl = (RelativeLayout) findViewById(R.id.web_view2_web_view_ProgressBar_rl);
		error_rl = (RelativeLayout) findViewById(R.id.web_view2_web_view_error_rl);
		refresh_bt = (Button) findViewById(R.id.web_view2_web_view_refresh_bt);
		cha_bt = (Button) findViewById(R.id.web_view2_cha_bt);
		mWebView = (WebView) findViewById(R.id.web_view2_web_view_webView1);
        set_ip_port = (TextView) findViewById(R.id.web_view2_set_ip_port);
        SetOpenIPPortListener.setOpenIPPortListenerControl(WV15_.this,set_ip_port);
        relativeLayout = (RelativeLayout) findViewById(R.id.content);

        divider = bindViewId(R.id.divider);
        contToolBar = bindViewId(R.id.contToolBar);
        customTitle = (TextView) bindViewId(R.id.customTitle);
	}

	/**
	 * Applies the base settings with the progress and error layouts and installs the chrome client
	 * before loading the URL, so the first load already uses both.
	 */
	private void Setting() {
		WV_WebViewSettings.webViewSettings(WV15_.this, mWebView , ProgressBar_rl, error_rl,"" , isCache);//webview的基本设置
		mWebView.setWebChromeClient(new WV_MyWebChromeClient(WV15_.this, mWebView, ProgressBar_rl, error_rl,""));
		WV_WebViewSettings.webViewloadUrl(WV15_.this, mWebView, url);//webview加载url
	}

	/**
	 * Logs the download details and hands the URL to whichever app handles ACTION_VIEW for it; the
	 * MIME type and size are only logged.
	 */
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		DebugFlags.logE("url="+url);
		DebugFlags.logE("userAgent="+userAgent);
		DebugFlags.logE("contentDisposition="+contentDisposition);
		DebugFlags.logE("mimetype="+mimetype);
		DebugFlags.logE("contentLength="+contentLength);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}


	/**
	 * 判断是否关闭该页面
	 * @param force   0为不强制 1  为强制
	 */
	private void backJudge(String force){

        // 判断是否强制关闭当前页面
        if (null != force && force.equals("1")){
            // 延迟0.5秒后再关闭当前页面
            Handler handler = new Handler();
            // Only the exact string "1" forces the close, posted 500 ms later through a Handler on
            // the calling thread's looper. Null, "0" or any other value go back through
            // WV_WebViewSettings.WebViewGoBack instead.
            handler.postDelayed(new Runnable() {
                public void run() {
                    finish();
                }
            }, 500);
        }else {
            WV_WebViewSettings.WebViewGoBack(this, mWebView);
        }
    }

    /**
     * The back key never reaches super.onKeyDown, so the default back handling does not run and
     * backJudge("0") decides what happens. Other keys pass through unchanged.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backJudge("0");
            return false;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

	/**
	 * Removes this page from StackManager and releases the WebView before the superclass teardown.
	 * sInstance is cleared only while it still points here, so a newer instance that already
	 * replaced it is kept. Unregistering is wrapped because unregisterReceiver throws
	 * IllegalArgumentException for a receiver that is not registered.
	 */
	@Override
	protected void onDestroy() {

        // 删除自己
        StackManager.deleteActivityStack(WV15_.this);
        WV_WebViewSettings.destroyWebView(WV15_.this, mWebView);
        if (sInstance == this) {
            sInstance = null;
        }

        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

		super.onDestroy();
	}

	/**
	 * Most recently created instance; set in onCreate and cleared in onDestroy.
	 */
	public static WV15_ sInstance;

    /**
     * Routes three request codes. Code 1 answers the single-file callback with the picked Uri, or
     * null when cancelled or when the intent has no data. Code 2 delegates to
     * onActivityResultAboveL and logs any exception. The location code, on return from the
     * settings screen, starts positioning only if GPS is now on; otherwise nothing is reported to
     * JS.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(1 == requestCode) {
            if(mUploadMessage==null) return;
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            DebugFlags.logE("onActivityResult111");
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if(2 == requestCode) {

            try {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } catch (Exception e) {
                e.printStackTrace();
                DebugFlags.logE("onActivityResult222报错！！！");
            }
        }else if (requestCode == LocationFactory.LOCATION_CODE){
            // 从GPS设置页返回，已打开则开始定位
            if (locationFactory.isOpenGPS()) {
                excuteLocation(locationFactory);
            }
        }
    }

    /**
     * Builds the Uri array for the multi-file callback; a cancelled result or a null intent
     * answers null. Clip data fills one entry per item, but a non-null data string then replaces
     * the whole array with a single Uri. For example, three clip items plus a data string yield an
     * array of length 1. The callback is cleared afterwards, so it fires once.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if(requestCode != 2 || UploadMsg2 == null)
            return;

        Uri[] results = null;

        if(resultCode == RESULT_OK) {
            if(intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if(clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for(int i = 0; i < clipData.getItemCount(); i ++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if(dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        UploadMsg2.onReceiveValue(results);
        UploadMsg2 = null;
    }

    /**
     * Every branch reads its values from intent.getExtras(). Branches that check thizz or
     * specialClass ignore broadcasts addressed to another class, and most of them log an error
     * when they do.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
		public void onReceive(Context context, Intent intent) {
            // Intents with the CANCLE action also reach this receiver but match no branch here.
            if (intent.getAction().equals("JavaScriptinterface_BD")) {

                String Flag = intent.getExtras().getString("Flag");
                /**
                 * 登录界面 发出 广播，加载URL
                 * 发出的是 URL，这里直接负责加载好URL
                 */
                if (Flag!= null && Flag.equals("LA_URL_BD")) {
                    // A null URL or a missing WebView shows a toast and hides the progress layout.
                    // Otherwise the progress layout is shown before loading.
                    String url = intent.getExtras().getString("url");
                    DebugFlags.logE("登录界面广播接收url:"+url);
                    if (null != url && null != mWebView){
                        ProgressBar_rl.setVisibility(View.VISIBLE);
                        mWebView.loadUrl(url);
                    }else {
                        Toast.makeText(WV15_.this, "加载失败", Toast.LENGTH_LONG).show();
                        ProgressBar_rl.setVisibility(View.GONE);
                    }

                /**
                 * 收到关闭广播，按Force判断关闭页面或后退
                 */
                }else if (Flag!= null && Flag.equals("Finish_BD")) {
                    String content = intent.getExtras().getString("content");
                    String Force = intent.getExtras().getString("Force");
                    // dealClassEnd is applied to this class's full name, and the result must
                    // appear inside content for this page to react. Force then chooses between a
                    // delayed finish and going back.
                    DebugFlags.logD("当前类去掉后面："+WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())+",收到内容"+content);
                    if (null != content && content.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())) != -1) {
                        backJudge(Force);
                    }

                }else if (Flag!= null && Flag.equals("setJSInfor_BD")) {

                    String content = intent.getExtras().getString("content");
                    try {
                        // content must be a JSON object with non-empty JSMethodName and
                        // JSMethodContent. For example, {"JSMethodName":"f","JSMethodContent":"x"}
                        // calls f with "x". optString turns missing keys into empty strings, which
                        // lead to the empty-data toast, while malformed JSON leads to the
                        // parse-error toast.
                        JSONObject jsonObject = new JSONObject(content);
                        String JSMethodName = jsonObject.optString("JSMethodName");
                        String JSMethodContent = jsonObject.optString("JSMethodContent");
                        if (null != JSMethodName && JSMethodName.length() > 0
                                && null != JSMethodContent && JSMethodContent.length() > 0){
                            WV_AndroidCallJS.androidCallJSCustom1(WV15_.this, "Up_Load_BD", mWebView, JSMethodName ,JSMethodContent);
                        }else {
                            Toast.makeText(context, "解析数据为空！", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
                    }
                }else if (Flag!= null && Flag.equals("setJSInforSpecial_BD")) {

                    String content = intent.getExtras().getString("content");
                    // 从那个特殊类发起的更新
                    String specialClass = intent.getExtras().getString("specialClass");
                    // Same JSON handling as setJSInfor_BD, but only when specialClass contains
                    // this class's processed name; otherwise the broadcast is ignored without a
                    // log.
                    if (null != specialClass && specialClass.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())) != -1){

                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            String JSMethodName = jsonObject.optString("JSMethodName");
                            String JSMethodContent = jsonObject.optString("JSMethodContent");
                            if (null != JSMethodName && JSMethodName.length() > 0
                                    && null != JSMethodContent && JSMethodContent.length() > 0){
                                WV_AndroidCallJS.androidCallJSCustom1(WV15_.this, "Up_Load_BD", mWebView, JSMethodName ,JSMethodContent);
                            }else {
                                Toast.makeText(context, "解析数据为空！", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
                        }
                    }
                }else if (Flag!= null && Flag.equals(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())+"onResumBackName_BD")) {

                    DebugFlags.logD(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())+"类接收JS发过来,onResumBackName");
                    // Here the Flag itself carries the class: the processed class name followed by
                    // "onResumBackName_BD". The stored name is used by onResume, and a null extra
                    // effectively disables the resume call because onResume skips null or empty
                    // names.
                    String onResumBackName = intent.getExtras().getString("onResumBackName");
                    WV15_.this.onResumBackName = onResumBackName;
                }else if (Flag != null && Flag.equals("SEARCH_VIEW_SHOW")){

                    String content = intent.getExtras().getString("content");
                    String jsCallback = intent.getExtras().getString("jsCallback");
                    String thizz = intent.getExtras().getString("thizz");
                    // Compares against the full class name, not the processed name used by the
                    // branches above.
                    String class_name = WV15_.this.getClass().getName();

                    // 只有是当前的类，才响应广播
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(class_name)){
                        appSearchView(content,jsCallback);
                    }else {
                        DebugFlags.logE("SEARCH_VIEW_SHOW IS ERROR!");
                    }
                }else if (Flag != null && Flag.equals("open_location_BD")){

                    // receive method name, which would be a callback for js.
                    locationJSMethod = intent.getExtras().getString("jsCallback");
                    // The callback name is stored before the class check, so a broadcast addressed
                    // to another class still replaces locationJSMethod. The permission result
                    // arrives later in handlePermissionResult.
                    String thizz = intent.getExtras().getString("thizz");
                    String class_name = context.getClass().getName();

                    // 只有是当前的类，才响应广播

                    if (!TextUtils.isEmpty(thizz) && thizz.equals(class_name)){
                        requestDangerousPermissions(CommonData.LOCATION_PERMISSIONS, LocationFactory.LOCATION_CODE);
                    }else {
                        DebugFlags.logE("OPEN_LOCATION_BD IS ERROR!");
                    }

                }else if (Flag != null && Flag.equals("TOOLBAR_VIEW_SHOW")){

                    String content = intent.getExtras().getString("content");
                    String type = intent.getExtras().getString("type");
                    String thizz = intent.getExtras().getString("thizz");
                    String class_name = context.getClass().getName();

                    // 只有是当前的类，才响应广播
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(class_name)){

                        // The toolbar container and divider are shown before parsing. setToolBar1
                        // or setToolBar2 hides them again if parsing yields null.
                        contToolBar.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                        addToolBar(content,type);
                    }else {
                        DebugFlags.logE("TOOLBAR_VIEW_SHOW IS ERROR!");
                    }
                }else if (Flag != null && Flag.equals("sliding_show")) {

                    String sliding = intent.getExtras().getString("sliding");
                    String thizz = intent.getExtras().getString("thizz");
                    String class_name = context.getClass().getName();

                    // 只有是当前的类，才响应广播
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(class_name)){

                        // Boolean.valueOf maps only a case-insensitive "true" to true, so a
                        // missing or any other value turns sliding off.
                        Boolean isSliding = Boolean.valueOf(sliding);
                        DebugFlags.logE("SLIDING_SHOW: " + isSliding);
                        setEnableSliding(isSliding);

                    }else {
                        DebugFlags.logE("SLIDING_SHOW IS ERROR!");
                    }

                }else if (Flag != null && Flag.equals("DOWNLOAD_OFFLINE_RESOURCE")) {

                    String updateUrl = intent.getExtras().getString("updateUrl");

                    /**
                     * 第一个回调函数，用于网络离线包未下载或者下载完成后的回调
                     */
                    String callBackJS = intent.getExtras().getString("callBackJS");

                    /**
                     * 下载进度的结果回调js方法
                     */
                    String progress = intent.getExtras().getString("progress");
                    String thizz = intent.getExtras().getString("thizz");
                    String className = context.getClass().getName();

                    // only current class can respond to the braodcast
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(className)){

                        // Forwards the update URL, both JS callback names and the WebView to
                        // CheckHtmlUpdate.CheckAssetsIsCopyToSDCard.
                        CheckHtmlUpdate.CheckAssetsIsCopyToSDCard(context,updateUrl,callBackJS,progress, mWebView);

                    }else {
                        DebugFlags.logE("DOWNLOAD_OFFLINE_RESOURCE IS ERROR!");
                    }

                }

			}
		}
    };


    private IntentFilter mIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CANCLE");
        intentFilter.addAction("JavaScriptinterface_BD");
        return intentFilter;
    }


    /**
     * Shows the error layout with its reload button and hides the progress layout; called by the
     * timeout handler.
     */
    private void loadError() {
        DebugFlags.logE("执行loadError()！");
        error_rl.setVisibility(View.VISIBLE);
        Toast.makeText(this, "加载失败！", Toast.LENGTH_SHORT).show();
        ProgressBar_rl.setVisibility(View.GONE);
    }

    /**
     * On a message with what equal to 1, a WebView progress below 100 counts as a timeout: the
     * timer and its queued tasks are stopped, then the error page is shown. Progress of 100 or any
     * other message code does nothing extra.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                if (mWebView.getProgress() < 100) {// 加载超时
                    // 1
                    timer.cancel();
                    timer.purge();
                    // 2
                    loadError();
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Parses the JSON into SearchBean and builds a fresh SearchView in place of any earlier one;
     * an empty JSON or callback returns with no change. Numeric fields arrive as strings: x and y
     * default to 0, width to MATCH_PARENT and height to 40 pixels. For {"x":"10","width":"300"}
     * the view sits at x 10, y 0 and measures 300 by 40.
     */
    private void appSearchView(String data_json,String jsCallback){

        if (TextUtils.isEmpty(data_json) || TextUtils.isEmpty(jsCallback)){
            return;
        }

        SearchBean searchBean = new Gson().fromJson(data_json,SearchBean.class);

        DebugFlags.logE("appSearchView:  " + data_json + "--------callback: "+ jsCallback);
        DebugFlags.logD("xian cheng 是: "+Thread.currentThread().getName());
        /**
         * 一、定义SearchView
         */
        if (searchView != null) {
            relativeLayout.removeView(searchView);
        }
        searchView = new SearchView(context);
        /*(1)坐标*/
        searchView.setX(searchBean.getX() != null ? Float.valueOf(searchBean.getX()) : 0);
        searchView.setY(searchBean.getY() != null ? Float.valueOf(searchBean.getY()) : 0);
        /*(2)部件*/
        searchView.setQueryHint(TextUtils.isEmpty(searchBean.getPlaceholder()) ? "" : searchBean.getPlaceholder());
        searchView.setIconifiedByDefault(false);
        // Autofocus is honoured only for a case-insensitive "true".
        if (!TextUtils.isEmpty(searchBean.getAutofocus()) && Boolean.valueOf(searchBean.getAutofocus())) {
            searchView.setFocusable(true);
            searchView.requestFocusFromTouch();
            searchView.setIconified(false);
        }
        /*(3)间距*/
        searchView.setPadding(-10,0,0,0);
        /*(4)布局*/
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,0);
        layoutParams.width = searchBean.getWidth() != null ? Integer.valueOf(searchBean.getWidth()) : ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = searchBean.getHeight() != null ? Integer.valueOf(searchBean.getHeight()) : 40;
        searchView.setLayoutParams(layoutParams);
        /*(5)背景色*/
        if (!TextUtils.isEmpty(searchBean.getBackgroundColor())) {
            if (searchBean.getBackgroundColor().indexOf("#")!=-1){
               searchView.setBackgroundColor(TextUtils.isEmpty(searchBean.getBackgroundColor()) ? Color.WHITE : Color.parseColor(searchBean.getBackgroundColor()));
            }else {
               searchView.setBackgroundColor(Color.WHITE);
            }
        }

        /*(6)文本*/
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text",null,null);
        TextView textView = (TextView) searchView.findViewById(id);
        textView.setTextColor(TextUtils.isEmpty(searchBean.getColor()) ? Color.GRAY : Color.parseColor(searchBean.getColor()));
        textView.setHintTextColor(Color.parseColor("#CCCCCC"));
        textView.setTextSize(TextUtils.isEmpty(searchBean.getFontSize()) ? 16 : Float.valueOf(searchBean.getFontSize()));
        textView.setPadding(5,0,0,0);

        /**
         * 二、设置SearchView
         */
        /*(1)添加到指定容器中和指定位置*/
        relativeLayout.addView(searchView,3);
        /*(2)去掉下划线*/
        takeOutUnderLine(searchView);
        /*(3)设置事件*/
        settingEvent(searchView,jsCallback);
    }
    /**
     * Wires the search events to the JS callback. Submit clears focus and sends the query, even an
     * empty one after its toast. A text change sends "" only when the field becomes empty and
     * returns false, so the SearchView's default handling continues. A null view or an empty
     * callback name only shows a toast.
     */
    private void settingEvent(SearchView searchView,String js){
        if (searchView != null && !TextUtils.isEmpty(js)){
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    DebugFlags.logD("onQueryTextSubmit,query："+s);

                    if (TextUtils.isEmpty(s)){
                        Toast.makeText(context, "请输入要搜索的内容...", Toast.LENGTH_SHORT).show();
                    }
                    searchView.setFocusable(false);
                    searchView.clearFocus();// 当用户提交的时候,去掉焦点,隐藏输入法面板

                    WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, js ,s);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {

                    if (TextUtils.isEmpty(newText)){
                        WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, js ,"");
                    }
                    DebugFlags.logD("onQueryTextChange,newText："+newText);

                    return false;
                }
            });
        }else {
            Toast.makeText(context, "回调的js方法不存在...", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Reads the private mSearchPlate field by reflection and makes it transparent. If the field is
     * missing or inaccessible, the exception is logged and the view keeps its look.
     */
    private void takeOutUnderLine(SearchView searchView){
        if (searchView != null){
            try {
                Field field = searchView.getClass().getDeclaredField("mSearchPlate");
                field.setAccessible(true);
                View view = (View) field.get(searchView);
                view.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the LocationFactory singleton in locationFactory before initialising it, so
     * onActivityResult can reuse it after the GPS settings screen.
     */
    private void openLocation(Context context, String locationJSMethod) {

        locationFactory = LocationFactory.getInstance();
        locationFactory.initSetting(context);

        startLocation(locationFactory);

    }

    /**
     * Reports a location as JSON to the given JS method. A location counts as success "1" when
     * either coordinate is non-zero; for example, longitude 116.4 with latitude 0 gives "1".
     * Exactly (0, 0) is sent with its coordinates but success "0", and a null location sends only
     * success "0".
     */
    public void callBackJS(Location location, String locationJSMethod) {

        LocationBean locationBean = new LocationBean();
        if (location != null) {
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            if (longitude != 0 || latitude != 0) {
                locationBean.setLongitude(longitude);
                locationBean.setLatitude(latitude);
                locationBean.setSuccess("1");
            }else {
                locationBean.setLongitude(longitude);
                locationBean.setLatitude(latitude);
                locationBean.setSuccess("0");
            }

        }else {
            locationBean.setSuccess("0");
        }
        String locationJson = new Gson().toJson(locationBean);
        DebugFlags.logD("callBackJS   locationJson: "+locationJson);
        WV_AndroidCallJS.androidCallJSCustom1(context, "open_location_BD", mWebView, locationJSMethod , locationJson);
    }

    /**
     * Starts positioning at once when GPS is on; otherwise it asks with a dialog. Confirming opens
     * the system location settings with LOCATION_CODE, so the return is handled in
     * onActivityResult. Cancelling sends nothing to JS.
     */
    private void startLocation(LocationFactory factory) {

        if (factory.isOpenGPS()) {
            // GPS已经打开
            excuteLocation(factory);

        }else {
            // GPS未打开，提示用户去设置页打开
            AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.AlertDialog);
            builder.setIcon(getDrawable(R.mipmap.ic_launcher_round));
            builder.setTitle("GPS定位服务");
            builder.setMessage("GPS未打开，你是否打开?");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent,LocationFactory.LOCATION_CODE);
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
     * Both the first result and every later change go to callBackJS with the current
     * locationJSMethod field. A later open_location_BD broadcast therefore redirects ongoing
     * updates to its new callback.
     */
    private void excuteLocation(LocationFactory factory) {

        factory.startLocation(new LocationFactory.OnLocationResultListener() {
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

    /**
     * Stores the menu each time it is prepared, so the toolbar builders can change it outside the
     * menu callbacks.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        this.menu = menu;

        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * The home item calls the toolbar's callJsMethod with a fixed message and is consumed. In the
     * first layout, a matching button is sent to its own callJsMethod with the item id as a string
     * and then still goes to super. In the second layout the single button is consumed, while
     * overflow list items also fall through to super. Only one bean is set at a time, so only one
     * block acts.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (toolBarBean != null){

            if (item.getItemId() == android.R.id.home) {
                String callJsMethod = toolBarBean.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod ,"点击系统返回按键...");
                return true;
            }

           List<ToolBarBean.ButtonListBean> buttonList = toolBarBean.getButtonList();
           if (buttonList != null && buttonList.size() > 0) {
               for (int i = 0; i < buttonList.size(); i++) {

                   ToolBarBean.ButtonListBean buttonItem = buttonList.get(i);
                   if (buttonItem != null && item.getItemId() == buttonItem.getItemId()){
                       String callJsMethod = buttonItem.getCallJsMethod();
                       WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod ,buttonItem.getItemId()+"");
                   }
               }
           }
        }

        if (toolBarTwoBean != null){

            if (item.getItemId() == android.R.id.home) {
                String callJsMethod = toolBarTwoBean.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod ,"点击系统返回按键...");
                return true;
            }

            // 单个按钮
            ToolBarTwoBean.ButtonBean1Bean buttonBean1 = toolBarTwoBean.getButtonBean1();
            if (buttonBean1 != null && item.getItemId() == buttonBean1.getItemId()){
                String callJsMethod = buttonBean1.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod ,buttonBean1.getItemId()+"");
                return true;
            }

            // 更多按钮
            ToolBarTwoBean.ButtonBean2Bean buttonBean2 = toolBarTwoBean.getButtonBean2();
            if (buttonBean2 != null) {

                   List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanList = buttonBean2.getButtonBeanList();
                    if (buttonBeanList != null && buttonBeanList.size() > 0) {
                        for (int i = 0; i < buttonBeanList.size(); i++) {

                            ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean buttonItem = buttonBeanList.get(i);
                            if (buttonItem != null && item.getItemId() == buttonItem.getItemId()){
                                String callJsMethod = buttonItem.getCallJsMethod();
                                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod ,buttonItem.getItemId()+"");
                            }
                        }
                    }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Picks the layout from type. Any non-empty value other than "0", such as "1", parses
     * ToolBarBean; null, empty or "0" parses ToolBarTwoBean. The other bean is nulled first, so
     * onOptionsItemSelected never sees both.
     */
    private void addToolBar(String data_json,String type) {

        Gson gson = new Gson();
        if (!TextUtils.isEmpty(type) && !"0".equals(type)){
            toolBarTwoBean = null;
            toolBarBean = gson.fromJson(data_json,ToolBarBean.class);
            setToolBar1(toolBarBean);
        }else {
            toolBarBean = null;
            toolBarTwoBean = gson.fromJson(data_json,ToolBarTwoBean.class);
            setToolBar2(toolBarTwoBean);
        }
    }

    /**
     * Rebuilds menu group 0 from the button list, in list order. The first two buttons are shown
     * if there is room and the rest go to overflow, so four buttons give two visible and two in
     * overflow. With no buttons the title gets 80 px of right padding. Icons are mipmap names
     * resolved at runtime, and the back icon is applied only if it resolves.
     */
    private void setToolBar1(ToolBarBean toolBarBean) {

        if (toolBarBean == null){
            contToolBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }

        menu.removeGroup(0);

        /*条目集合*/
        List<ToolBarBean.ButtonListBean> buttonList = toolBarBean.getButtonList();
        if (buttonList != null && buttonList.size() > 0) {
            /*title标题居中显示*/
            customTitle.setPadding(0,0,0,0);
            for (int i = 0; i < buttonList.size(); i++) {
                buttonBean = buttonList.get(i);

                MenuItem menuItem = menu.add(0, buttonBean.getItemId(), i, buttonBean.getTitle());
                // menu按键图标
                if (!TextUtils.isEmpty(buttonBean.getIcon())){
                    menuItem.setIcon(context.getResources().getIdentifier(buttonBean.getIcon(),"mipmap", context.getPackageName()));
                }

                if (i > 1){
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }else {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }

            }
        }else {
            customTitle.setPadding(0,0,80,0);
        }

        /*toolBar title*/
        customTitle.setText(TextUtils.isEmpty(toolBarBean.getTitle()) ? "": toolBarBean.getTitle());
        customTitle.setTextColor(TextUtils.isEmpty(toolBarBean.getTextColor()) ? Color.WHITE : Color.parseColor(toolBarBean.getTextColor()));

        /*搜索栏背景色 + 状态栏背景颜色要一致*/
        if (!TextUtils.isEmpty(toolBarBean.getBackgroundColor())) {
            // The toolbar and status bar share one parsed color. It must be a format
            // Color.parseColor accepts, such as "#3F51B5", or the call throws.
            setToolBarBGColor(Color.parseColor(toolBarBean.getBackgroundColor()));
            setStatusBarColor(Color.parseColor(toolBarBean.getBackgroundColor()));
        }

        /*自定义Icon*/
        if (!TextUtils.isEmpty(toolBarBean.getBackIcon())){
            int id = context.getResources().getIdentifier(toolBarBean.getBackIcon(), "mipmap", context.getPackageName());
            if (id > 0){
                setActionBarIcon(id);
            }
        }

    }

    /**
     * Rebuilds menu group 0 from two optional parts. buttonBean1 becomes one item at order 0,
     * shown if there is room. buttonBean2 with a non-empty list becomes overflow items at orders
     * 1, 2 and so on, and its icon, if it names a mipmap, replaces the overflow icon. Without a
     * list, buttonBean2 is a single item at order 2 that is always shown. The 80 px right padding
     * remains only when buttonBean2 is absent, because its branch resets the padding to 0.
     */
    private void setToolBar2(ToolBarTwoBean toolBarTwoBean) {
        if (toolBarTwoBean == null){
            contToolBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }

        menu.removeGroup(0);

            /*条目集合*/
        ToolBarTwoBean.ButtonBean1Bean buttonBean1Bean = toolBarTwoBean.getButtonBean1();
        if (buttonBean1Bean != null) {

            /*title标题居中显示*/
            customTitle.setPadding(0,0,0,0);
            MenuItem menuItem = menu.add(0, buttonBean1Bean.getItemId(), 0, buttonBean1Bean.getTitle());
            if (!TextUtils.isEmpty(buttonBean1Bean.getIcon())){
                menuItem.setIcon(getResources().getIdentifier(buttonBean1Bean.getIcon(),"mipmap", context.getPackageName()));
            }
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }else {
            customTitle.setPadding(0,0,80,0);
        }


        ToolBarTwoBean.ButtonBean2Bean buttonBean2 = toolBarTwoBean.getButtonBean2();
        if (buttonBean2 != null ) {

            customTitle.setPadding(0,0,0,0);

            List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanList = buttonBean2.getButtonBeanList();
            if (buttonBeanList != null && buttonBeanList.size() > 0){

                if (!TextUtils.isEmpty(buttonBean2.getIcon()) && getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()) > 0){
                    setToolBarOverFlowIcon(ContextCompat.getDrawable(this,getResources().getIdentifier(buttonBean2.getIcon(),"mipmap", context.getPackageName())));
                }

                for (int i = 0; i < buttonBeanList.size(); i++) {

                    ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean buttonBeanListBean = buttonBeanList.get(i);
                    MenuItem menuItem = menu.add(0, buttonBeanListBean.getItemId(), i + 1, buttonBeanListBean.getTitle());
                    if (!TextUtils.isEmpty(buttonBeanListBean.getIcon())){
                        // menu按键图标
                        menuItem.setIcon(getResources().getIdentifier(buttonBeanListBean.getIcon(),"mipmap", context.getPackageName()));
                    }
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }
            }else {
                MenuItem menuItem = menu.add(0, buttonBean2.getItemId(), 2, buttonBean2.getTitle());
                if (!TextUtils.isEmpty(buttonBean2.getIcon())){
                    menuItem.setIcon(getResources().getIdentifier(buttonBean2.getIcon(),"mipmap", context.getPackageName()));
                }
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

        }else {
            customTitle.setPadding(0,0,80,0);
        }

        /*toolBar title*/
        customTitle.setText(TextUtils.isEmpty(toolBarTwoBean.getTitle()) ? "": toolBarTwoBean.getTitle());
        customTitle.setTextColor(TextUtils.isEmpty(toolBarTwoBean.getTextColor()) ? Color.WHITE : Color.parseColor(toolBarTwoBean.getTextColor()));

        /*搜索栏背景色 + 状态栏背景颜色要一致*/
        if (!TextUtils.isEmpty(toolBarTwoBean.getBackgroundColor())) {
            setToolBarBGColor(Color.parseColor(toolBarTwoBean.getBackgroundColor()));
            setStatusBarColor(Color.parseColor(toolBarTwoBean.getBackgroundColor()));
        }

        /*自定义Icon*/
        if (!TextUtils.isEmpty(toolBarTwoBean.getBackIcon())){
            int id = context.getResources().getIdentifier(toolBarTwoBean.getBackIcon(), "mipmap", context.getPackageName());
            if (id > 0){
                setActionBarIcon(id);
            }
        }
    }
}
