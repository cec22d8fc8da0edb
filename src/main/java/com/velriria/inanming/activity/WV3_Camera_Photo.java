/*
 * Hosts a web page in a WebView and acts as the native side of a broadcast bridge. The page
 * address comes from the "URL" extra. Requests from the page arrive as "JavaScriptinterface_BD"
 * broadcasts whose "Flag" extra picks a feature: loading a URL, going back or closing, picking and
 * cropping a photo, OCR camera capture, location, a native search box, toolbar buttons, sliding,
 * or an offline resource download. Each request stores the page's callback name in a field such as
 * cameraCallbackMethod or locationJSMethod. The work then runs through a permission request,
 * handlePermissionResult, a started activity and onActivityResult, and the result goes back
 * through WV_AndroidCallJS.androidCallJSCustom1. Every registered activity receives the same
 * broadcasts, so most branches act only when a class name carried in the extras matches this
 * class.
 */
package com.velriria.inanming.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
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

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.baidu.ocr.ui.camera.CameraNativeHelper;
import com.google.gson.Gson;
import com.velriria.inanming.R;
import com.velriria.inanming.activityStack.StackManager;
import com.velriria.inanming.assetsOperate.CheckHtmlUpdate;
import com.velriria.inanming.bean.LocationBean;
import com.velriria.inanming.bean.SearchBean;
import com.velriria.inanming.bean.ToolBarBean;
import com.velriria.inanming.bean.ToolBarTwoBean;
import com.velriria.inanming.dialog.CommonDialog;
import com.velriria.inanming.dialog.CommonDialogBean;
import com.velriria.inanming.imageutils.ImageCompressControl;
import com.velriria.inanming.imageutils.ImageUtils;
import com.velriria.inanming.localLocation.LocationFactory;
import com.velriria.inanming.utils.BaiduFileUtil;
import com.velriria.inanming.utils.CommonData;
import com.velriria.inanming.utils.DebugFlags;
import com.velriria.inanming.utils.SPUtils;
import com.velriria.inanming.utils.Utils;
import com.velriria.inanming.webViewSettings.WV_AndroidCallJS;
import com.velriria.inanming.webViewSettings.WV_JavaScriptinterface;
import com.velriria.inanming.webViewSettings.WV_MyWebChromeClient;
import com.velriria.inanming.webViewSettings.WV_WebViewSettings;
import com.umeng.message.PushAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WV3_Camera_Photo extends SlindingActivity {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to the instance being
     * destroyed, so destroying an older instance does not wipe a newer one's reference.
     */
    public static WV3_Camera_Photo sInstance;
    PushAgent mPushAgent;
    Timer timer;
    TimerTask tt;
    /**
     * ProgressBar_rl is the loading overlay and error_rl the error panel with the refresh button;
     * the receiver, loadError and the refresh listener switch them between visible and gone.
     */
    RelativeLayout ProgressBar_rl, error_rl;
    WebView mWebView;
    Button refresh_bt, cha_bt;
    String Account = "";
    String Password = "";
    private String version = "";
    private String versionState = "";
    private String versionURL = "";
    private String versionDescription = "";
    ImageView new_work_details_headerback;

    /**
     * Filled from the "URL" extra in getReceivedData; a null or empty value makes onCreate finish
     * the activity instead of loading anything.
     */
    String url = "";
    /**
     * Passed to StackManager.updateActivityStack on every onResume together with the WebView.
     */
    String JSname = "";
    /**
     * Name of the page function that receives photo, crop and OCR results. Each open_photo_BD or
     * IDCard broadcast overwrites it, so the last request's callback receives whichever result
     * comes back next.
     */
    String cameraCallbackMethod = "";
    /**
     * Set by the onResumBackName_BD broadcast and never cleared here, so once set it is called on
     * every later onResume that meets the foreground check.
     */
    private String onResumBackName = "";
    /**
     * File-chooser callback answered by request code 1 with a single Uri; set to null after its
     * one delivery.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Multi-Uri file-chooser callback answered by request code 2 in onActivityResultAboveL, which
     * also resets it to null after delivering.
     */
    public ValueCallback<Uri[]> UploadMsg2;
    private ProgressDialog mProgress;
    /**
     * Created in para() during onCreate; startBaiduOCR, recIDCard and initBaiduCameraNativeHelper
     * read or write their flags through it, so it must exist before any of them runs.
     */
    private SPUtils spUtils;

    /**
     * Request code for the OCR CameraActivity; its result is handled in onActivityResult only when
     * resultCode is RESULT_OK.
     */
    private final static int REQUEST_CODE_CAMERA = 102;
    /**
     * Parsed with Boolean.valueOf from the "isCache" string extra, so only a case-insensitive
     * "true" gives true and a missing extra gives false; passed on to
     * WV_WebViewSettings.webViewSettings.
     */
    private boolean isCache;

    private LocationFactory locationFactory;
    private String locationJSMethod;

    private RelativeLayout relativeLayout;
    private SearchView searchView;

    /**
     * Serves both as the permission request code for location permissions and as the request code
     * for the system location settings screen, so both paths come back to starting location.
     */
    private static final int OPEN_LOCATION_START = 333;

    private View divider;
    private View contToolBar;
    private TextView customTitle;
    private Menu menu;
    private ToolBarBean.ButtonListBean buttonBean;
    private ToolBarBean toolBarBean;
    private ToolBarTwoBean toolBarTwoBean;


    /**
     * Static, so all instances share it; whatever value it holds when the edit-image result
     * arrives gets the edited path or an empty string.
     */
    public static String editeImageCallbackMethod = "";

    /**
     * Assigned when the object is constructed; inner listeners use it as the activity, and
     * context.getClass().getName() gives this class's runtime name for the "thizz" checks.
     */
    private Context context = this;

    //广播监听
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Dispatches on the intent action and then on the "Flag" extra. Registered in onCreate and
        // unregistered in onDestroy, so it also runs while the activity is in the background.
        // Branches that check "thizz" against the class name, or that prefix Flag with it, ignore
        // broadcasts aimed at other activities. The setJSInfor_BD branch has no such check, so
        // every receiving instance calls its own page.
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("JavaScriptinterface_BD")) {
                // For this action getExtras() is used without a null check, so the sender has to
                // attach extras.
                String Flag = intent.getExtras().getString("Flag");
                if (Flag != null && Flag.equals("LA_URL_BD")) {

                    String url = intent.getExtras().getString("url");
                    DebugFlags.logE("登录界面广播接收url:" + url);
                    // LA_URL_BD: a missing url or WebView only shows a toast and hides the
                    // overlay; otherwise the overlay is shown before the new page starts loading.
                    if (url == null || mWebView == null) {
                        Toast.makeText(WV3_Camera_Photo.this, "加载失败", Toast.LENGTH_LONG).show();
                        ProgressBar_rl.setVisibility(View.GONE);
                    } else {
                        ProgressBar_rl.setVisibility(View.VISIBLE);
                        mWebView.loadUrl(url);
                    }

                } else if (Flag != null && Flag.equals("Finish_BD")) {
                    //点击返回键退出当前类
                    String content = intent.getExtras().getString("content");
                    // Force "1" closes the activity; any other value, including a missing one,
                    // navigates back inside the WebView (see backJudge).
                    String Force = intent.getExtras().getString("Force");

                    DebugFlags.logD("当前类去掉后面：" + WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + ",收到内容" + content);
                    if (content != null) {
                        // content may list several class names; indexOf matches when this class's
                        // trimmed name appears anywhere in it, so one broadcast can close several
                        // activities.
                        if (content.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())) != -1) {
                            backJudge(Force);
                        }
                    }

                } else if (Flag != null && Flag.equals("open_photo_BD")) {
                    //拍照上传功能
                    cameraCallbackMethod = intent.getExtras().getString("callbackMethod");
                    // Request code 3 is handled in handlePermissionResult: on grant the image
                    // picker opens and its result returns as ImageUtils.GET_IMAGE_FROM_PHONE; on
                    // denial the page gets "ERROR".
                    requestDangerousPermissions(CommonData.myPermissions, 3);     //注意，需要动态申请的东西。eg:读写内存卡，camera

                } else if (Flag != null && Flag.equals("setJSInfor_BD")) {

                    String content = intent.getExtras().getString("content");
                    try {
                        // content must be JSON with JSMethodName and JSMethodContent; optString
                        // gives "" for a missing key, so the length checks below catch absent
                        // fields and bad JSON ends in the catch with a toast.
                        JSONObject json = new JSONObject(content);
                        String JSMethodName = json.optString("JSMethodName");
                        String JSMethodContent = json.optString("JSMethodContent");
                        DebugFlags.logE("JSMethodName:" + JSMethodName + "\n,JSMethodContent:" + JSMethodContent);
                        if (JSMethodName == null || JSMethodName.length() <= 0 || JSMethodContent == null || JSMethodContent.length() <= 0) {
                            Toast.makeText(context, "解析数据为空！", Toast.LENGTH_LONG).show();
                        } else {
                            //WebView js互调用
                            WV_AndroidCallJS.androidCallJSCustom1(WV3_Camera_Photo.this, "Up_Load_BD", mWebView, JSMethodName, JSMethodContent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
                    }

                } else if (Flag != null && Flag.equals("setJSInforSpecial_BD")) {
                //指定当前activity name 回调JS
                    String content = intent.getExtras().getString("content");
                    String specialClass = intent.getExtras().getString("specialClass");
                    if (specialClass != null) {
                        // Same JSON handling as setJSInfor_BD, but acts only when specialClass
                        // contains this class's trimmed name; a null specialClass does nothing.
                        if (specialClass.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())) != -1) {
                            try {
                                JSONObject json = new JSONObject(content);
                                String JSMethodName = json.optString("JSMethodName");
                                String JSMethodContent = json.optString("JSMethodContent");
                                if (JSMethodName == null || JSMethodName.length() <= 0 || JSMethodContent == null || JSMethodContent.length() <= 0) {
                                    Toast.makeText(context, "解析数据为空！", Toast.LENGTH_LONG).show();
                                } else {
                                    WV_AndroidCallJS.androidCallJSCustom1(WV3_Camera_Photo.this, "Up_Load_BD", mWebView, JSMethodName, JSMethodContent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
                            }
                        }
                    }


                } else if (Flag != null && Flag.equals(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + "IDCard_BD")) {
                    //百度ORC
                    String cameraType = intent.getExtras().getString("content");
                    // The Flag for this branch is this class's trimmed name plus "IDCard_BD", so
                    // only instances of this class start the camera. content selects the capture
                    // type in startBaiduOCR.
                    cameraCallbackMethod = intent.getExtras().getString("callbackMethod");
                    startBaiduOCR(cameraType);
                } else if (Flag != null && Flag.equals(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + "onResumBackName_BD")) {
                    //当前类从后台进入前台时回调
                    DebugFlags.logD(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + "类接收JS发过来,onResumBackName");
                    // Only stored here; the call to the page happens in onResume.
                    String onResumBackName = intent.getExtras().getString("onResumBackName");
                    WV3_Camera_Photo.this.onResumBackName = onResumBackName;
                }else if(!TextUtils.isEmpty(Flag)&&Flag.equals("SEARCH_VIEW_SHOW")){

                    String searchInfo = intent.getExtras().getString("content");
                    String jsCallback = intent.getExtras().getString("jsCallback");
                    String thizz = intent.getExtras().getString("thizz");
                    String nameClass = WV3_Camera_Photo.this.getClass().getName();
                    // Unlike the Finish_BD check, this is an exact equality with the full class
                    // name, not a substring match.
                    if(!TextUtils.isEmpty(thizz) && thizz.equals(nameClass)){
                        appSearchView(searchInfo,jsCallback);
                    }else {
                        DebugFlags.logE("SEARCH_VIEW_SHOW IS ERROR!");
                    }

                }else if(!TextUtils.isEmpty(Flag)&&Flag.equals("open_location_BD")){

                    //获取坐标信息
                    locationJSMethod = intent.getExtras().getString("jsCallback");
                    // locationJSMethod is assigned before the class check, so it changes even when
                    // the broadcast names a different class.
                    String thizz = intent.getExtras().getString("thizz");
                    String nameClass = context.getClass().getName();
                    if(!TextUtils.isEmpty(thizz) && thizz.equals(nameClass)){

                        // On grant, handlePermissionResult calls openLocation; on denial it sends
                        // "ERROR" to locationJSMethod.
                        requestDangerousPermissions(CommonData.LOCATION_PERMISSIONS,OPEN_LOCATION_START);

                    }else {
                        DebugFlags.logE("OPEN_LOCATION_BD IS ERROR!");
                    }

                }else if(!TextUtils.isEmpty(Flag) && Flag.equals("TOOLBAR_VIEW_SHOW")){
                    String content = intent.getExtras().getString("content");
                    String type = intent.getExtras().getString("type");
                    String thizz = intent.getExtras().getString("thizz");
                    String nameClass = context.getClass().getName();
                    if(!TextUtils.isEmpty(thizz) && thizz.equals(nameClass)){
                        // The container and divider are made visible before parsing; addToolBar
                        // hides them again when the content parses to null.
                        contToolBar.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                        addToolBar(content, type);
                    }else{
                        DebugFlags.logE("TOOLBAR_VIEW_SHOW IS ERROR!");
                    }

                }else if(!TextUtils.isEmpty(Flag)&&Flag.equals("sliding_show")){

                    String sliding= intent.getExtras().getString("sliding");
                    String thizz= intent.getExtras().getString("thizz");
                    String nameClass =context.getClass().getName();

                    if (!TextUtils.isEmpty(thizz)&&thizz.equals(nameClass)){
                        // Boolean.valueOf treats only a case-insensitive "true" as true, so any
                        // other value or a missing "sliding" extra disables sliding.
                        Boolean slindingl = Boolean.valueOf(sliding);
                        DebugFlags.logE("SLIDING_SHOW: "+slindingl);
                        setEnableSliding(slindingl);

                    }else {
                        DebugFlags.logE("SLIDING_SHOW IS ERROR!");
                    }
                }
                else if(!TextUtils.isEmpty(Flag) && Flag.equals("DOWNLOAD_OFFLINE_RESOURCE")){
                    String updateUrl = intent.getExtras().getString("updateUrl");
                    String callBackJS = intent.getExtras().getString("callBackJS");
                    String thizz= intent.getExtras().getString("thizz");
                    String nameClass =context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz)&&thizz.equals(nameClass)){

                        // Update URL, callback name, "progress" extra and this WebView are all
                        // handed to CheckHtmlUpdate, which reports to the page itself.
                        String progress = intent.getExtras().getString("progress");

                        CheckHtmlUpdate.CheckAssetsIsCopyToSDCard(context,updateUrl,callBackJS,progress,mWebView);
                    }else {
                        DebugFlags.logE("DOWNLOAD_OFFLINE_RESOURCE IS ERROR!");
                    }
                }

            } else if (action.equals("CommonDialog_BD")) {
                //确认对话框返回后退出当前类
                String Flag = intent.getExtras().getString("Flag");
                // Flag carries the class name that Open_CommonDialog put on the dialog intent, and
                // content carries the user's choice.
                String content = intent.getExtras().getString("content");

                if (Flag != null) {
                    // Closes only when this class's name contains Flag and the state is "Force_OK"
                    // or "OK"; any other state leaves the activity open.
                    if (getClass().getName().toString().indexOf(Flag) != -1) {
                        String state = content;
                        if (state != null && (state.equals("Force_OK") || state.equals("OK"))) {
                            finish();
                        }
                    }
                }
            }
        }
    };

    //加载超时处理
    private Handler handler = new Handler() {
        // A message with what == 1 counts as a load timeout only while the page is below 100%
        // progress; it then cancels the timer and shows the error panel. Any other message, or a
        // finished page, does nothing here.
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

    @Override
    public boolean handlePermissionResult(int requestCode, boolean isSuccess) {
        if(requestCode == 3){
            //拍照上传
            if (isSuccess) {
                ImageUtils.openLocalImage(WV3_Camera_Photo.this);
                return true;
            } else {
                Toast.makeText(WV3_Camera_Photo.this,
                        "读写权限被拒绝！", Toast.LENGTH_LONG).show();
                WV_AndroidCallJS.androidCallJSCustom1(WV3_Camera_Photo.this, "Up_Load_BD", mWebView, cameraCallbackMethod, "ERROR");

            }

        }

        if(requestCode == OPEN_LOCATION_START){
            if (isSuccess) {
                openLocation(context,locationJSMethod);
                return true;
            } else {
                Toast.makeText(WV3_Camera_Photo.this,
                        "定位权限被拒绝！", Toast.LENGTH_LONG).show();
                WV_AndroidCallJS.androidCallJSCustom1(WV3_Camera_Photo.this, "open_location_BD", mWebView, locationJSMethod, "ERROR");

            }

        }

        return super.handlePermissionResult(requestCode, isSuccess);
    }

    /**
     * The order matters: views are bound before the receiver is registered and before setting()
     * uses them, and the intent data has to be read before the url check. If url is empty,
     * finish() only schedules closing, so the lines after it still run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view2);
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        //初始化状态栏
        Utils.initSystemBar(this, R.color.sky_blue1);
        sInstance = this;
        initViews();
        //注册广播
        registerReceiver(mReceiver, mIntentFilter());

        //参数获取
        para();
        //上个界面传参
        getReceivedData();

        if (url == null || url.length() == 0) {

            DebugFlags.logE(this.getClass().getName() + "中url为空，不再加载webview，关闭类");
            finish();

        } else {
            WV_WebViewSettings.synCookies(WV3_Camera_Photo.this, url);
            // Cookies for url are synced before setting() makes the first load. setting() applies
            // the WebView settings, then installs WV_MyWebChromeClient, then loads url.
            setting();
        }


        //状态栏设置
        setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        //设置支持ActionBar
        setSupportActionBar();
        //设置支持返回箭头
        setSupportArrowActionBar(true);


        /*按钮监听*/
        refresh_bt.setOnClickListener(new android.view.View.OnClickListener() {
            // Hides the error panel and reloads the address from the intent, not the page that
            // failed.
            public void onClick(View v) {

                error_rl.setVisibility(View.GONE);
                WV_WebViewSettings.webViewloadUrl(WV3_Camera_Photo.this, mWebView, url);
            }
        });

        cha_bt.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the stack record always points at this
        // instance's WebView.
        StackManager.updateActivityStack(this, JSname, mWebView);

        //返回传参,且应用在前台
        if (MyApplication.mFinalCount == 1 && onResumBackName != null && onResumBackName.length() > 0 && mWebView != null) {
            WV_AndroidCallJS.androidCallJSCustom1(WV3_Camera_Photo.this, "Up_Load_BD", mWebView, onResumBackName, "");
        }
    }

    /*
     * 1.工具预设置
     */
    private void para() {
        //存储本地使用方便变量默认值初始化
        spUtils = new SPUtils(this, "now_user_sp");
    }

    /*
     * 获得上个页面显式传过来的数据
     */
    private void getReceivedData() {
        // getStringExtra returns null for a missing key rather than throwing, so a missing URL
        // reaches the empty check in onCreate instead of this catch.
        Intent it = getIntent();
        try {
            url = it.getStringExtra("URL");
        } catch (Exception e) {

            e.printStackTrace();
            Toast.makeText(WV3_Camera_Photo.this, "链接有问题", Toast.LENGTH_LONG).show();
            finish();
        }
        try {
            JSname = it.getStringExtra("JSname");
            // If "isCache" is absent, Boolean.valueOf(null) yields false.
            isCache = Boolean.valueOf(it.getStringExtra("isCache"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 2.初始化UI
     */
    private void initViews() {

        /*title*/
        ProgressBar_rl = (RelativeLayout) findViewById(R.id.web_view2_web_view_ProgressBar_rl);
        // Must run before setting() and before any broadcast handling, because both use these view
        // fields without null checks.
        error_rl = (RelativeLayout) findViewById(R.id.web_view2_web_view_error_rl);
        refresh_bt = (Button) findViewById(R.id.web_view2_web_view_refresh_bt);
        cha_bt = (Button) findViewById(R.id.web_view2_cha_bt);
        mWebView = (WebView) findViewById(R.id.web_view2_web_view_webView1);
        relativeLayout = findViewById(R.id.content);
        divider = bindViewId(R.id.divider);
        contToolBar = bindViewId(R.id.contToolBar);
        customTitle = (TextView) bindViewId(R.id.customTitle);
    }

    /*webview加载与设置                                             ①↓*/
    private void setting() {

        //WebView基本参数设置
        WV_WebViewSettings.webViewSettings(this, mWebView, ProgressBar_rl, error_rl, "", isCache);
        //设置webChromeClient
        mWebView.setWebChromeClient(new WV_MyWebChromeClient(WV3_Camera_Photo.this, mWebView, ProgressBar_rl, error_rl, ""));
        //加载网页
        WV_WebViewSettings.webViewloadUrl(WV3_Camera_Photo.this, mWebView, url);
    }


    /**
     * 3.下载监听
     */
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // The download URL is handed to an ACTION_VIEW intent, so another app performs the
        // download; startActivity throws ActivityNotFoundException if nothing can handle the URL.
        DebugFlags.logE("url=" + url);
        DebugFlags.logE("userAgent=" + userAgent);
        DebugFlags.logE("contentDisposition=" + contentDisposition);
        DebugFlags.logE("mimetype=" + mimetype);
        DebugFlags.logE("contentLength=" + contentLength);
        Intent it = new Intent("android.intent.action.VIEW");
        it.setData(Uri.parse(url));
        startActivity(it);
    }

    // 判断返回键对webView失效问题
    private void backJudge(String Force) {
        // "1" finishes the activity after 500 ms on a new main-thread Handler; any other value,
        // including null, asks WV_WebViewSettings.WebViewGoBack to move back in the page history.
        if (Force != null && Force.equals("1")) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    finish();
                }
            }, 500);    //0.5秒

        } else {
            WV_WebViewSettings.WebViewGoBack(WV3_Camera_Photo.this, mWebView);
        }
    }

    // 当点击返回键执行退出操作
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is always turned into an in-page back step and super is skipped, so the default
        // back handling does not close the activity; it closes only via a forced Finish_BD or the
        // close button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backJudge("0");
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    //弹出确定窗口
    private void Open_CommonDialog() {
        // The dialog's answer comes back as a "CommonDialog_BD" broadcast whose Flag is this class
        // name; the receiver finishes the activity on "OK" or "Force_OK".
        CommonDialogBean commonDialogBean = new CommonDialogBean();
        commonDialogBean.setTitle("提示");
        commonDialogBean.setContent("真的要终止当前操作吗？");
        commonDialogBean.setOk_name("终止");
        Intent it = new Intent(WV3_Camera_Photo.this, CommonDialog.class);
        it.putExtra("Flag", getClass().getName());
        it.putExtra("setBean", commonDialogBean);
        startActivity(it);
    }


    /**
     * Each request code is checked in its own if, not an else-if chain, so the blocks are
     * independent and any later block can also run for the same result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (requestCode == 1) {
            if (null == mUploadMessage) {
                return;
            }
            // A canceled result or missing data delivers null. The callback is still answered so
            // the WebView can open the chooser again, and it is then dropped.
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            DebugFlags.logE("onActivityResult111");
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        }

        if (requestCode == 2) {
            try {
                // Exceptions are caught and logged so a malformed chooser result does not crash
                // the activity; UploadMsg2 is then left as it was.
                onActivityResultAboveL(requestCode, resultCode, intent);
            }catch (Exception e){
                e.printStackTrace();
                DebugFlags.logE("onActivityResult222报错！！！");
            }
        }

        //选择处理
        if (requestCode == ImageUtils.GET_IMAGE_FROM_PHONE) {
            // A picked image goes to the crop screen, whose result arrives as
            // ImageUtils.CROP_IMAGE; no data, as after cancelling, sends "ERROR" to
            // cameraCallbackMethod.
            if (intent != null && intent.getData() != null) {
                DebugFlags.logD("执行WV3_Camera_Photo中GET_IMAGE_FROM_PHONE");
                Uri uri = intent.getData();
                ImageUtils.cropImage(WV3_Camera_Photo.this, uri);
            } else {
                WV_AndroidCallJS.androidCallJSCustom1(WV3_Camera_Photo.this, "Up_Load_BD", mWebView, cameraCallbackMethod, "ERROR");
            }

        }

        if (requestCode == ImageUtils.CROP_IMAGE) {
            // The gate is ImageUtils.cropImageUri, not resultCode. The cropped image is compressed
            // to JPEG with CommonData.compressRate and the sizes 1280 and 720, and the returned
            // path is stored in CommonData.local_picture_path before being sent to the page.
            if (ImageUtils.cropImageUri != null) {
                //压缩图片功能
                CommonData.local_picture_path = ImageCompressControl.imageCompressControl(WV3_Camera_Photo.this, Bitmap.CompressFormat.JPEG, CommonData.compressRate, 1280, 720);
                DebugFlags.logD("WV3_Camera_Photo获取CROP_IMAGE返回的绝对路径"+CommonData.local_picture_path);
                //回调js
                WV_AndroidCallJS.androidCallJSCustom1(WV3_Camera_Photo.this, "Up_Load_BD", mWebView, cameraCallbackMethod, CommonData.local_picture_path);
            }
        }

        if (requestCode == WV_JavaScriptinterface.ACTION_REQUEST_EDITIMAGE) {

            // The path is read only if a result intent exists; the page gets it when
            // "image_is_edit" is true and an empty string otherwise, including on cancel.
            String editImagePath = intent == null ? null : intent.getStringExtra("extra_output");
            boolean isImageEdit = intent != null && intent.getBooleanExtra("image_is_edit", false);
            if (isImageEdit) {
                DebugFlags.logD("保存路径：" + editImagePath);
                //回调js
                WV_AndroidCallJS.androidCallJSCustom1(WV3_Camera_Photo.this, "WV3_Camera_Photo", mWebView, editeImageCallbackMethod, editImagePath);

            } else {

                //回调js
                WV_AndroidCallJS.androidCallJSCustom1(WV3_Camera_Photo.this, "WV3_Camera_Photo", mWebView, editeImageCallbackMethod, "");
            }
        }

        //百度OCR
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
            // Front, back and general captures all send the same BaiduFileUtil.nowPath chosen in
            // startBaiduOCR. A missing content type sends "ERROR", and a canceled capture or null
            // intent sends nothing.
            DebugFlags.logE("onActivityResult回调了REQUEST_CODE_CAMERA：" + REQUEST_CODE_CAMERA);
            if (intent != null) {
                String type = intent.getStringExtra(CameraActivity.KEY_CONTENT_TYPE);
                if (!TextUtils.isEmpty(type)) {
                    if (CameraActivity.CONTENT_TYPE_ID_CARD_FRONT.equals(type)) {
                        WV_AndroidCallJS.androidCallJSCustom1(WV3_Camera_Photo.this, "Up_Load_BD", mWebView, cameraCallbackMethod, BaiduFileUtil.nowPath);

                    } else if (CameraActivity.CONTENT_TYPE_ID_CARD_BACK.equals(type)) {
                        WV_AndroidCallJS.androidCallJSCustom1(WV3_Camera_Photo.this, "Up_Load_BD", mWebView, cameraCallbackMethod, BaiduFileUtil.nowPath);

                    } else {
                        WV_AndroidCallJS.androidCallJSCustom1(WV3_Camera_Photo.this, "Up_Load_BD", mWebView, cameraCallbackMethod, BaiduFileUtil.nowPath);

                    }
                } else {
                    DebugFlags.logE("接收拍照返回Key为空");
                    WV_AndroidCallJS.androidCallJSCustom1(WV3_Camera_Photo.this, "Up_Load_BD", mWebView, cameraCallbackMethod, "ERROR");

                }

            }

        }

        // Handles the return from the location settings screen. locationFactory is set only in
        // openLocation, which runs before startLocation can open that screen. If GPS is still off,
        // nothing is sent to the page.
        if(requestCode == OPEN_LOCATION_START && locationFactory.isOpenGPS()){
            excuteLocation(locationFactory);
        }

    }

    /**
     * Builds the Uri array for code 2: a clip with n items gives n Uris, for example 3 selected
     * files give an array of 3. A non-null data string then replaces that with a one-element
     * array. A canceled result or null intent delivers null.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {

        if (requestCode == 2 && null != UploadMsg2) {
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
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            UploadMsg2.onReceiveValue(results);
            UploadMsg2 = null;
        }

    }

    /**
     * The receiver is registered with this filter in onCreate, so only broadcasts with these
     * actions reach onReceive.
     */
    private IntentFilter mIntentFilter() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("CANCLE");
        myIntentFilter.addAction("JavaScriptinterface_BD");
        myIntentFilter.addAction("CommonDialog_BD");
        return myIntentFilter;
    }

    /**
     * Shows the error panel with its refresh button, which reverses this by hiding the panel and
     * reloading.
     */
    private void loadError() {
        DebugFlags.logE("执行loadError()！");
        error_rl.setVisibility(View.VISIBLE);      //加载错误
        Toast.makeText(WV3_Camera_Photo.this, "加载失败！", Toast.LENGTH_SHORT).show();
        ProgressBar_rl.setVisibility(View.GONE);

    }

    /**
     * Clears the static reference only when it still points here, removes this entry from
     * StackManager and releases the WebView before unregistering. unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, hence the try.
     */
    @Override
    protected void onDestroy() {
        if (sInstance == this) {
            sInstance = null;
        }
        StackManager.deleteActivityStack(this);
        //释放资源
        WV_WebViewSettings.destroyWebView(WV3_Camera_Photo.this, mWebView);
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * 初始化OCR本地质量控制，失败时关闭本地质控标记
     */
    private void initBaiduCameraNativeHelper() {
        // On any initialization error the local quality-control flag is saved as false, so later
        // startBaiduOCR calls use the plain capture path. The codes 10, 11 and 12 get fixed
        // messages and any other code is logged as its number.
        CameraNativeHelper.init(this, OCR.getInstance().getLicense(),
                new CameraNativeHelper.CameraNativeInitCallback() {
                    @Override
                    public void onError(int errorCode, Throwable e) {
                        String msg;
                        switch (errorCode) {
                            case 10:
                                msg = "加载so失败，请确保apk中存在ui部分的so";
                                break;
                            case 11:
                                msg = "授权本地质量控制token获取失败";
                                break;
                            case 12:
                                msg = "本地质量控制";
                                break;
                            default:
                                msg = String.valueOf(errorCode);
                        }
                        DebugFlags.logE("本地质量控制初始化错误，错误原因： " + msg);
                        spUtils.setBaiduOCRCameraNative_Flag(false);

                    }
                });
    }

    /**
     * 开始进行百度拍照，是否本地质控拍照
     *
     * @param contentType
     */
    private void startBaiduOCR(String contentType) {
        // A new output path is fetched and any file already there is deleted, so the result cannot
        // be an older photo. "1" captures an ID card front and "2" the back, each with local
        // quality control when the saved flag allows. Any other value, including null, does a
        // general capture and passes the raw value as the "cameraType" extra.
        BaiduFileUtil.nowPath = BaiduFileUtil.getSaveFile(getApplication()).getAbsolutePath();
        BaiduFileUtil.checkDeleteFile(BaiduFileUtil.nowPath);
        if(contentType != null && contentType.equals("1")){
            //身份证正面
            if (spUtils.getBaiduOCRCameraNative_Flag()) {
                // 尝试本地质量控制拍照
                Intent intent = new Intent(WV3_Camera_Photo.this, CameraActivity.class);
                intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                        BaiduFileUtil.nowPath);
                intent.putExtra(CameraActivity.KEY_NATIVE_ENABLE,
                        true);
                // KEY_NATIVE_MANUAL设置了之后CameraActivity中不再自动初始化和释放模型
                intent.putExtra(CameraActivity.KEY_NATIVE_MANUAL,
                        true);
                intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                        CameraActivity.CONTENT_TYPE_ID_CARD_FRONT);
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
            } else {
                // 未尝试本地质量控制拍照
                Intent intent = new Intent(WV3_Camera_Photo.this, CameraActivity.class);
                intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                        BaiduFileUtil.nowPath);
                intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                        CameraActivity.CONTENT_TYPE_ID_CARD_FRONT);
                startActivityForResult(intent, REQUEST_CODE_CAMERA);

            }

        }else if(contentType != null && contentType.equals("2")){
            //身份证反面
            if (spUtils.getBaiduOCRCameraNative_Flag()) {
                // 尝试本地质量控制拍照
                Intent intent = new Intent(WV3_Camera_Photo.this, CameraActivity.class);
                intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                        BaiduFileUtil.nowPath);
                intent.putExtra(CameraActivity.KEY_NATIVE_ENABLE,
                        true);
                // KEY_NATIVE_MANUAL设置了之后CameraActivity中不再自动初始化和释放模型
                intent.putExtra(CameraActivity.KEY_NATIVE_MANUAL,
                        true);
                intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                        CameraActivity.CONTENT_TYPE_ID_CARD_BACK);
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
            } else {
                // 未尝试本地质量控制拍照
                Intent intent = new Intent(WV3_Camera_Photo.this, CameraActivity.class);
                intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                        BaiduFileUtil.nowPath);
                intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                        CameraActivity.CONTENT_TYPE_ID_CARD_BACK);
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
            }

        }else {
            //一般拍照
            Intent intent = new Intent(WV3_Camera_Photo.this, CameraActivity.class);
            intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                    BaiduFileUtil.nowPath);
            intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                    CameraActivity.CONTENT_TYPE_GENERAL);
            intent.putExtra("cameraType", contentType);
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        }

    }


    /**
     * 图片识别
     *
     * @param idCardSide 身份证正反面
     * @param filePath   路径
     */
    private void recIDCard(String idCardSide, String filePath) {
        // Runs only when the saved token flag is set. The file is sent with direction detection
        // and quality 20, and the recognition result or error is only logged, not passed to the
        // page.
        DebugFlags.logE("正在识别图片：" + filePath);
        if (spUtils.getBaiduOCRToken_Flag()) {
            IDCardParams param = new IDCardParams();
            param.setImageFile(new File(filePath));
            // 设置身份证正反面
            param.setIdCardSide(idCardSide);
            // 设置方向检测
            param.setDetectDirection(true);
            // 设置图像压缩质量
            param.setImageQuality(20);

            OCR.getInstance().recognizeIDCard(param, new OnResultListener<IDCardResult>() {
                @Override
                public void onResult(IDCardResult result) {
                    if (result != null) {
                        DebugFlags.logD(result.toString());
                    }
                }

                @Override
                public void onError(OCRError error) {
                    // 调用失败
                    DebugFlags.logD(error.getMessage());
                }
            });

        } else {
            DebugFlags.logD("识别失败，原因：未注册");

            Toast.makeText(WV3_Camera_Photo.this, "识别失败，原因：未注册", Toast.LENGTH_LONG).show();

        }

    }

    /**
     * 打开searchView
     * @param searchInfo
     * @param jsCallback
     */
    private void appSearchView(String searchInfo, final String jsCallback) {
        // Returns silently when either argument is empty, and removes the previous SearchView
        // first so one search box exists at a time. Position, size, font size and colors come from
        // SearchBean strings; Float.valueOf, Integer.valueOf and Color.parseColor throw on
        // malformed values. Without a width and height the view gets MATCH_PARENT by 40. A
        // background color is applied only when it contains "#"; otherwise the background is
        // white.
        if(TextUtils.isEmpty(searchInfo) || TextUtils.isEmpty(jsCallback)){
            return;
        }

        SearchBean searchBean =  new Gson().fromJson(searchInfo,SearchBean.class);
        DebugFlags.logE("appSearchView:  "+searchInfo +  "--------callback: "+jsCallback);
        DebugFlags.logD("xian cheng 是: "+Thread.currentThread().getName());

        //实例化SearchView
        if (searchView != null) {
            relativeLayout.removeView(searchView);
        }
        searchView = new SearchView(context);
        searchView.setX(searchBean.getX() != null?Float.valueOf(searchBean.getX()):0);
        searchView.setY(searchBean.getY() != null?Float.valueOf(searchBean.getY()):0);

        //hint提示语
        searchView.setQueryHint(TextUtils.isEmpty(searchBean.getPlaceholder())?"":searchBean.getPlaceholder());
        searchView.setIconifiedByDefault(false);
        //是否获取焦点弹出键盘
        if(!TextUtils.isEmpty(searchBean.getAutofocus()) && Boolean.valueOf(searchBean.getAutofocus())){
            searchView.setFocusable(true);
            searchView.requestFocusFromTouch();
            searchView.setIconified(false);
        }
        searchView.setPadding(-10, 0, 0, 0);

        //设置宽高
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
        layoutParams.width = searchBean.getWidth() != null ? Integer.valueOf(searchBean.getWidth()):LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = searchBean.getHeight() != null ?Integer.valueOf(searchBean.getHeight()):40;

        searchView.setLayoutParams(layoutParams);


        //背景色
        if(!TextUtils.isEmpty(searchBean.getBackgroundColor())){
            if(searchBean.getBackgroundColor().indexOf("#") != -1){
                searchView.setBackgroundColor(!TextUtils.isEmpty(searchBean.getBackgroundColor())?Color.parseColor(searchBean.getBackgroundColor()):Color.WHITE);
            }else{
                searchView.setBackgroundColor(Color.WHITE);
            }
        }

        //获取到TextView的ID
        int searchTextViewId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        // getIdentifier looks up the platform's search text field id, so the text color, hint
        // color, size and padding apply to the inner text view.
        TextView textView = searchView.findViewById(searchTextViewId);
        //修改字体颜色和提示语文字颜色
        textView.setTextColor(TextUtils.isEmpty(searchBean.getColor())? Color.GRAY:Color.parseColor(searchBean.getColor()));
        textView.setHintTextColor(Color.parseColor("#CCCCCC"));
        //修改字体大小
        textView.setTextSize(TextUtils.isEmpty(searchBean.getFontSize())?16:Float.valueOf(searchBean.getFontSize()));
        textView.setPadding(5,0,0,0);

        //设置到relativeLayout中
        relativeLayout.addView(searchView,3);
        takeOutUnderLine(searchView);
        settingEvent(searchView,jsCallback);
    }

    /**
     * 设置事件
     * @param searchView
     * @param jsCallback
     */
    private void settingEvent(final SearchView searchView, final String jsCallback) {
        // Submitting always calls jsCallback with the query, even an empty one after the toast,
        // and drops focus. Typing calls it with "" only when the text becomes empty, and returning
        // false keeps the SearchView's default handling.
        if(searchView != null && !TextUtils.isEmpty(jsCallback)){
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    //提交按钮点击事件
                    DebugFlags.logD("onQueryTextSubmit,query："+query);

                    if(TextUtils.isEmpty(query)){
                        Toast.makeText(WV3_Camera_Photo.this.context,"请输入要搜索的内容...",Toast.LENGTH_SHORT).show();
                    }
                    searchView.setFocusable(false);
                    searchView.clearFocus();
                    WV_AndroidCallJS.androidCallJSCustom1(WV3_Camera_Photo.this.context, "Up_Load_BD", mWebView, jsCallback,query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {

                    //内容改变事件
                    if(TextUtils.isEmpty(newText)){
                        WV_AndroidCallJS.androidCallJSCustom1(WV3_Camera_Photo.this.context, "Up_Load_BD", mWebView, jsCallback,"");
                    }

                    DebugFlags.logD("onQueryTextChange,newText："+newText);
                    return false;
                }
            });
        }else{
            Toast.makeText(context,"回调的js方法不存在...",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 去掉下面的下划线
     * @param searchView
     */
    private void takeOutUnderLine(SearchView searchView) {
        //通过反射机制去掉下面的下划线
        if(searchView != null){
            // Reads the private mSearchPlate field by reflection and makes its background
            // transparent; if the field is absent or inaccessible the exception is logged and the
            // underline stays.
            try {
                Field field = searchView.getClass().getDeclaredField("mSearchPlate");
                field.setAccessible(true);
                View underlineView = (View) field.get(searchView);
                underlineView.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 打开定位获取信息
     * @param context
     */
    private void openLocation(Context context, String jsCallback) {
        // Uses the shared LocationFactory instance; results go to the page through
        // locationJSMethod in excuteLocation, not through the jsCallback argument.
        locationFactory = LocationFactory.getInstance();
        locationFactory.initSetting(context);
        startLocation(locationFactory);
    }

    /**
     * Success is "1" when either coordinate is non-zero. Both zero, as in (0.0, 0.0), gives "0"
     * with those coordinates, and a null location gives "0" with no coordinates. The bean is sent
     * to the page as Gson JSON.
     */
    public void callBackJS(Location location,String jsCallback){
        LocationBean bean = new LocationBean();
        if(location != null){
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            if (longitude != 0 || latitude != 0) {
                bean.setLongitude(longitude);
                bean.setLatitude(latitude);
                bean.setSuccess("1");
            }else {
                bean.setLongitude(longitude);
                bean.setLatitude(latitude);
                bean.setSuccess("0");
            }
        }else{
            bean.setSuccess("0");
        }
        String locationJson = new Gson().toJson(bean);
        DebugFlags.logD("callBackJS   locationJson: "+locationJson);
        WV_AndroidCallJS.androidCallJSCustom1(context, "open_location_BD", mWebView, jsCallback,locationJson);
    }

    /**
     * With GPS on, location starts at once. Otherwise a dialog asks the user; confirming opens the
     * system location settings under OPEN_LOCATION_START, so onActivityResult checks GPS again on
     * return, while cancelling only dismisses and the page gets no answer.
     */
    private void startLocation(final LocationFactory locationFactory) {
        if(locationFactory.isOpenGPS()){
            excuteLocation(locationFactory);
        }else{
            //GPS未开启的处理,弹出Dialog
            final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
            builder.setIcon(getDrawable(R.mipmap.ic_launcher_round));
            builder.setTitle("GPS定位服务");
            builder.setMessage("GPS未打开，你是否打开?");

            //确定
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, OPEN_LOCATION_START);
                }
            });

            //取消
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Both the first result and each later change are forwarded, so the page callback can be
     * called many times for one request.
     */
    private void excuteLocation(LocationFactory locationFactory) {
        locationFactory.startLocation(new LocationFactory.OnLocationResultListener() {
            @Override
            public void onLocationResult(Location location) {
                callBackJS(location,locationJSMethod);
            }
            @Override
            public void OnLocationChange(Location location) {
                callBackJS(location,locationJSMethod);
            }
        });
    }

    /**
     * Keeps the menu for setToolBar1 and setToolBar2, which call menu.removeGroup and menu.add on
     * this field and depend on it having been set.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        this.menu = menu;
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * addToolBar clears the other bean, so at most one of toolBarBean and toolBarTwoBean is
     * non-null at a time. With either set, the home button calls the bean's callJsMethod with a
     * fixed message and returns true. Matches in the toolBarBean button list call their
     * callJsMethod with the item id but do not return, so super still runs; a toolBarTwoBean
     * first-button match returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(toolBarBean != null){
            if(item.getItemId() == android.R.id.home){
                String callJsMethod = toolBarBean.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(WV3_Camera_Photo.this.context, "Up_Load_BD", mWebView, callJsMethod,"点击系统返回按键...");
                return true;
            }
            List<ToolBarBean.ButtonListBean> buttonList = toolBarBean.getButtonList();
            if(buttonList != null && buttonList.size() > 0){
                for(int i  = 0; i < buttonList.size(); i++){
                    ToolBarBean.ButtonListBean buttonListBean = buttonList.get(i);
                    if(buttonListBean != null){
                        if(item.getItemId() == buttonListBean.getItemId()){
                            String callJsMethod = buttonListBean.getCallJsMethod();
                            WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod,buttonListBean.getItemId() + "");
                        }
                    }
                }
            }
        }

        if(toolBarTwoBean != null){
            if(item.getItemId() == android.R.id.home){
                String callJsMethod = toolBarTwoBean.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(WV3_Camera_Photo.this.context, "Up_Load_BD", mWebView, callJsMethod,"点击系统返回按键...");
                return true;
            }
            ToolBarTwoBean.ButtonBean1Bean buttonBean1 = toolBarTwoBean.getButtonBean1();
            if(buttonBean1 != null){
                if(item.getItemId() == buttonBean1.getItemId()){
                    String callJsMethod = buttonBean1.getCallJsMethod();
                    WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod,buttonBean1.getItemId() + "");
                    return true;
                }
            }

            ToolBarTwoBean.ButtonBean2Bean buttonBean2 = toolBarTwoBean.getButtonBean2();
            if(buttonBean2 != null){
                List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanListBeans = buttonBean2.getButtonBeanList();
                if(buttonBeanListBeans != null && buttonBeanListBeans.size() > 0){
                    for(int i  = 0; i < buttonBeanListBeans.size(); i++){
                        ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean buttonListBean = buttonBeanListBeans.get(i);
                        if(buttonListBean != null){
                            if(item.getItemId() == buttonListBean.getItemId()){
                                String callJsMethod = buttonListBean.getCallJsMethod();
                                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod,buttonListBean.getItemId() + "");
                            }
                        }
                    }
                }

            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A type other than null, empty or "0" parses content as ToolBarBean; those three values parse
     * it as ToolBarTwoBean. The other bean is set to null first so menu clicks match only the
     * current layout.
     */
    private void addToolBar(String content, String type) {
        Gson gson = new Gson();
        if(!TextUtils.isEmpty(type) && !"0".equals(type)){
            toolBarTwoBean = null;
            toolBarBean = gson.fromJson(content,ToolBarBean.class);
            setToolBar1(toolBarBean);
        }else {
            toolBarBean = null;
            toolBarTwoBean = gson.fromJson(content, ToolBarTwoBean.class);
            setToolBar2(toolBarTwoBean);
        }
    }

    /**
     * A null bean hides the toolbar container and divider. removeGroup(0) clears earlier items,
     * which were added with Menu.NONE (0), so a new broadcast replaces rather than adds. Positions
     * 0 and 1 show if there is room and later ones go to overflow; with 4 buttons, 2 can appear
     * and 2 sit in overflow. With no buttons the title gets 80 px right padding. Color strings go
     * through Color.parseColor, which throws on a malformed value; the back icon is applied only
     * when the resource lookup finds it.
     */
    private void setToolBar1(ToolBarBean toolBarBean) {
        if(toolBarBean == null){
            contToolBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }
        menu.removeGroup(0);
        List<ToolBarBean.ButtonListBean> buttonList = toolBarBean.getButtonList();
        if(buttonList != null && buttonList.size() > 0){
            customTitle.setPadding(0,0,0,0);
            for(int i  = 0; i < buttonList.size(); i++){
                buttonBean = buttonList.get(i);
                MenuItem addItem = menu.add(Menu.NONE, buttonBean.getItemId(), i, buttonBean.getTitle());
                if (!TextUtils.isEmpty(buttonBean.getIcon())) {
                    addItem.setIcon(getResources().getIdentifier(buttonBean.getIcon(), "mipmap", context.getPackageName()));
                }
                if (i > 1) {
                    addItem.setShowAsAction(MenuItemCompat.SHOW_AS_ACTION_NEVER);
                }else {
                    addItem.setShowAsAction(MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
                }
            }
        }else{
            customTitle.setPadding(0,0,80,0);
        }

        customTitle.setText(TextUtils.isEmpty(toolBarBean.getTitle()) ? "": toolBarBean.getTitle());
        customTitle.setTextColor(TextUtils.isEmpty(toolBarBean.getTextColor())? Color.WHITE: Color.parseColor(toolBarBean.getTextColor()));
        if(!TextUtils.isEmpty(toolBarBean.getBackgroundColor())){
            setToolBarBGColor(Color.parseColor(toolBarBean.getBackgroundColor()));
            setStatusBarColor(Color.parseColor(toolBarBean.getBackgroundColor()));
        }
        if(!TextUtils.isEmpty(toolBarBean.getBackIcon())){
            int resId = getResources().getIdentifier(toolBarBean.getBackIcon(), "mipmap", context.getPackageName());
            if(resId > 0){
                setActionBarIcon(resId);
            }
        }
    }
    /**
     * The first button gets order 0 and shows if there is room. When buttonBean2 has a list, its
     * icon becomes the overflow icon and each list entry goes to overflow with order i + 1.
     * Without a list, buttonBean2 becomes one item with order 2 shown always. Padding is set by
     * each step in turn, so the title ends with 80 px right padding exactly when buttonBean2 is
     * absent.
     */
    private void setToolBar2(ToolBarTwoBean toolBarTwoBean) {
        if(toolBarTwoBean == null){
            contToolBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }
        menu.removeGroup(0);
        ToolBarTwoBean.ButtonBean1Bean buttonBean1 = toolBarTwoBean.getButtonBean1();
        if(buttonBean1 != null){
            customTitle.setPadding(0,0,0,0);
            MenuItem addItem = menu.add(Menu.NONE, buttonBean1.getItemId(), 0, buttonBean1.getTitle());
            if (!TextUtils.isEmpty(buttonBean1.getIcon())) {
                addItem.setIcon(getResources().getIdentifier(buttonBean1.getIcon(), "mipmap", context.getPackageName()));
            }
            addItem.setShowAsAction(MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        }else{
            customTitle.setPadding(0,0,80,0);
        }
        ToolBarTwoBean.ButtonBean2Bean buttonBean2 = toolBarTwoBean.getButtonBean2();
        if(buttonBean2 != null){
            customTitle.setPadding(0,0,0,0);
            List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanListBeans = buttonBean2.getButtonBeanList();
            if(buttonBeanListBeans != null && buttonBeanListBeans.size() > 0){
                if(!TextUtils.isEmpty(buttonBean2.getIcon()) && getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()) > 0){
                    setToolBarOverFlowIcon(ContextCompat.getDrawable(this, getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName())));
                }
                for(int i  = 0; i < buttonBeanListBeans.size(); i++){
                    ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean listBean = buttonBeanListBeans.get(i);
                    MenuItem addItem = menu.add(Menu.NONE, listBean.getItemId(), i+1, listBean.getTitle());
                    if (!TextUtils.isEmpty(listBean.getIcon())) {
                        addItem.setIcon(getResources().getIdentifier(listBean.getIcon(), "mipmap", context.getPackageName()));
                    }
                    addItem.setShowAsAction(MenuItemCompat.SHOW_AS_ACTION_NEVER);
                }
            }else{
                MenuItem addItem = menu.add(Menu.NONE, buttonBean2.getItemId(), 2, buttonBean2.getTitle());
                if (!TextUtils.isEmpty(buttonBean2.getIcon())) {
                    addItem.setIcon(getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()));
                }
                addItem.setShowAsAction(MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            }

        }else {
            customTitle.setPadding(0,0,80,0);
        }

        customTitle.setText(TextUtils.isEmpty(toolBarTwoBean.getTitle()) ? "": toolBarTwoBean.getTitle());
        customTitle.setTextColor(TextUtils.isEmpty(toolBarTwoBean.getTextColor())? Color.WHITE: Color.parseColor(toolBarTwoBean.getTextColor()));
        if(!TextUtils.isEmpty(toolBarTwoBean.getBackgroundColor())){
            setToolBarBGColor(Color.parseColor(toolBarTwoBean.getBackgroundColor()));
            setStatusBarColor(Color.parseColor(toolBarTwoBean.getBackgroundColor()));
        }
        if(!TextUtils.isEmpty(toolBarTwoBean.getBackIcon())){
            int resId = getResources().getIdentifier(toolBarTwoBean.getBackIcon(), "mipmap", context.getPackageName());
            if(resId > 0){
                setActionBarIcon(resId);
            }
        }
    }

}
