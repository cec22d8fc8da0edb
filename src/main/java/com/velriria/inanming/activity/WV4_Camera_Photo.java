/*
 * Hosts a web page in a WebView and acts as its native bridge: broadcasts whose "Flag" extra names
 * a task make the receiver load URLs, close or go back, pick and crop photos, open an ID-card or
 * general camera, locate the device, or build a search box or toolbar. Callback names arrive first
 * and wait in fields such as cameraCallbackMethod and locationJSMethod until a permission result,
 * activity result, location fix or UI event supplies the value.
 * WV_AndroidCallJS.androidCallJSCustom1 then passes that value to the named JavaScript function.
 * Toolbar JSON becomes options-menu items whose clicks are routed back to JavaScript by item id.
 */
package com.velriria.inanming.activity;

import android.annotation.TargetApi;
import android.app.Activity;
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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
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

/**
 * Builds on SlindingActivity, whose permission, sliding, toolbar and status-bar helpers are called
 * throughout; the receiver is registered without a handler, so onReceive runs on the main thread
 * alongside the activity callbacks.
 */
public class WV4_Camera_Photo extends SlindingActivity {

    /**
     * Static handle on the most recently created instance; onCreate sets it, and onDestroy clears
     * it only while it still points to that same instance, so an older instance's teardown never
     * clears a newer one.
     */
    public static WV4_Camera_Photo sInstance;

    PushAgent mPushAgent;
    WebView mWebView;

    /**
     * Static, so one value is shared by every instance and can be set without holding a reference
     * to an activity.
     */
    public static String editeImageCallbackMethod = "";
    String Account = "";
    String Password = "";
    RelativeLayout ProgressBar_rl;
    RelativeLayout error_rl;
    Button refresh_bt, cha_bt;
    ImageView new_work_details_headerback;
    /**
     * Request code for the CameraActivity launches in startBaiduOCR; onActivityResult acts on it
     * only together with RESULT_OK.
     */
    private static final int REQUEST_CODE_CAMERA = 102;

    //版本更新Flag
    private String version = "";
    private String versionState = "";
    private String versionURL = "";
    private String versionDescription = "";

    /**
     * Timer used as a page-load timeout; the handler below cancels and purges it when message 1
     * arrives while the page is still loading.
     */
    Timer timer;
    TimerTask tt;

    /**
     * Page address from the "URL" extra; onCreate finishes the activity when it is null or empty,
     * and the retry button reloads this value.
     */
    String url = "";
    /**
     * Value of the "JSname" extra, passed to StackManager.updateActivityStack on every resume.
     */
    String JSname = "";

    /**上传相关*/
    private ValueCallback<Uri> mUploadMessage;
    /**
     * File-chooser callbacks: mUploadMessage takes one Uri (request code 1) and UploadMsg2 an
     * array (request code 2). Each is answered once in onActivityResult and then set to null, so a
     * later chooser can store a new one.
     */
    public ValueCallback<Uri[]> UploadMsg2;
    /**上传相关*/

    String cameraCallbackMethod = "";
    /**
     * JavaScript function called with empty content on resume; set by the broadcast whose Flag is
     * this class's dealClassEnd name followed by "onResumBackName_BD".
     */
    private String onResumBackName = "";
    /**
     * Holds this activity for use inside listeners and the receiver; the "thizz" checks compare
     * against context.getClass().getName(), which is therefore this activity's full class name.
     */
    private Context context = this;

    private ProgressDialog mProgress;

    /**
     * Preferences named "now_user_sp", created in para(); they also hold the flags that add the
     * native camera options in startBaiduOCR and allow recognition in recIDCard.
     */
    private SPUtils spUtils;
    /**
     * Assigned in openLocation and reused when the location-settings screen returns with
     * LocationFactory.LOCATION_CODE; that screen is opened only from startLocation, which runs
     * after this field is assigned.
     */
    private LocationFactory locationFactory;

    /**
     * Read from the "isCache" extra; Boolean.valueOf gives true only for "true" in any letter
     * case, so a missing extra means false. Passed to WV_WebViewSettings.webViewSettings.
     */
    private boolean isCache;

    /**
     * Dispatcher for the bridge: the "JavaScriptinterface_BD" action is split by its "Flag" extra,
     * while "CommonDialog_BD" can close the activity. Many branches act only when a "thizz" extra
     * equals this class's full name, or when a content or specialClass string contains the name
     * returned by WV_JavaScriptinterface.dealClassEnd, so this instance ignores broadcasts that
     * name another class.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is tested first; within each action the Flag picks one branch, and a null
            // Flag matches none of them.
            if (action.equals("JavaScriptinterface_BD")) {
                String Flag = intent.getExtras().getString("Flag");
                // Loads a URL handed over by the page after showing the progress layout; a null
                // URL or an unbound WebView gives a toast and hides the progress layout instead.
                if (Flag != null && Flag.equals("LA_URL_BD")) {
                    String url = intent.getExtras().getString("url");
                    DebugFlags.logE("登录界面广播接收url:" + url);
                    if (url != null && mWebView != null) {
                        ProgressBar_rl.setVisibility(View.VISIBLE);
                        mWebView.loadUrl(url);
                    } else {
                        Toast.makeText(WV4_Camera_Photo.this, "加载失败", Toast.LENGTH_LONG).show();
                        ProgressBar_rl.setVisibility(View.GONE);
                    }

                } else if (Flag != null && Flag.equals("Finish_BD")) {
                    String content = intent.getExtras().getString("content");
                    String force = intent.getExtras().getString("Force");
                    DebugFlags.logD("当前类去掉后面：" + WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + ",收到内容" + content);

                    // Acts only when the content string contains this class's dealClassEnd name;
                    // the "Force" extra then chooses in backJudge between a delayed finish for "1"
                    // and in-page back navigation for anything else, null included.
                    if (content != null && content.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())) != -1) {
                        backJudge(force);
                    }
                } else if (Flag != null && Flag.equals("open_photo_BD")) {
                    // The callback is stored before asking for permissions because the answer
                    // arrives later in handlePermissionResult under request code 4; from there the
                    // flow is gallery pick, crop, compress, and finally the file path or "ERROR"
                    // is sent to this callback.
                    cameraCallbackMethod = intent.getExtras().getString("callbackMethod");
                    requestDangerousPermissions(CommonData.myPermissions, 4);
                } else if (Flag != null && Flag.equals("setJSInfor_BD")) {
                    String content = intent.getExtras().getString("content");
                    try {
                        // Expects JSON such as {"JSMethodName":"f","JSMethodContent":"x"}, which
                        // calls JavaScript f with "x". optString yields "" for a missing key, so
                        // an absent key ends in the empty-data toast, while text that is not JSON
                        // ends in the parse-error toast.
                        JSONObject obj = new JSONObject(content);
                        String JSMethodName = obj.optString("JSMethodName");
                        String JSMethodContent = obj.optString("JSMethodContent");
                        DebugFlags.logE("JSMethodName:" + JSMethodName + "\n,JSMethodContent:" + JSMethodContent);
                        if (JSMethodName != null && JSMethodName.length() > 0 && JSMethodContent != null && JSMethodContent.length() > 0) {
                            WV_AndroidCallJS.androidCallJSCustom1(WV4_Camera_Photo.this, "Up_Load_BD", mWebView, JSMethodName, JSMethodContent);
                        } else {
                            Toast.makeText(context, "解析数据为空！", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
                    }

                } else if (Flag != null && Flag.equals("setJSInforSpecial_BD")) {
                    //针对某个类定制的JS方法传输数据
                    String content = intent.getExtras().getString("content");
                    String specialClass = intent.getExtras().getString("specialClass");
                    // Same handling as setJSInfor_BD, but only when specialClass contains this
                    // class's dealClassEnd name; otherwise the broadcast is dropped without any
                    // toast.
                    if (specialClass != null && specialClass.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())) != -1) {
                        try {
                            JSONObject obj = new JSONObject(content);
                            String JSMethodName = obj.optString("JSMethodName");
                            String JSMethodContent = obj.optString("JSMethodContent");
                            if (JSMethodName != null && JSMethodName.length() > 0 && JSMethodContent != null && JSMethodContent.length() > 0) {
                                WV_AndroidCallJS.androidCallJSCustom1(WV4_Camera_Photo.this, "Up_Load_BD", mWebView, JSMethodName, JSMethodContent);
                            } else {
                                Toast.makeText(context, "解析数据为空！", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
                        }
                    }

                } else if (Flag != null && Flag.equals(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + "IDCard_BD")) {
                    String content = intent.getExtras().getString("content");

                    cameraCallbackMethod = intent.getExtras().getString("callbackMethod");

                    startBaiduOCR(content);
                } else if (Flag != null && Flag.equals(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + "onResumBackName_BD")) {
                    //返回JS类名
                    DebugFlags.logD(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + "类接收JS发过来,onResumBackName");

                    String onResumBackName = intent.getExtras().getString("onResumBackName");
                    // Qualified with the outer class because the local variable of the same name
                    // shadows the field.
                    WV4_Camera_Photo.this.onResumBackName = onResumBackName;

                } else if (Flag != null && Flag.equals("SEARCH_VIEW_SHOW")) {
                    //显示搜索框
                    String json = intent.getExtras().getString("content");
                    String jsCallback = intent.getExtras().getString("jsCallback");
                    String thizz = intent.getExtras().getString("thizz");
                    String allName = WV4_Camera_Photo.this.getClass().getName();
                    // Exact match on the full class name; TextUtils.isEmpty guards a null or empty
                    // thizz before equals is called.
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(allName)) {
                        appSearchView(json, jsCallback);
                    } else {
                        DebugFlags.logE("SEARCH_VIEW_SHOW IS ERROR!");
                    }

                } else if (Flag != null && Flag.equals("open_location_BD")) {
                    //判断定位权限，定位情况(开/关)
                    locationJSMethod = intent.getExtras().getString("jsCallback");
                    /*加上回调类路径名*/
                    String thizz = intent.getExtras().getString("thizz");
                    String allName = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(allName)) {
                        // The permission answer arrives in handlePermissionResult under
                        // LocationFactory.LOCATION_CODE, which either starts locating or sends
                        // "ERROR" to locationJSMethod.
                        requestDangerousPermissions(CommonData.LOCATION_PERMISSIONS, LocationFactory.LOCATION_CODE);
                    } else {
                        DebugFlags.logE("OPEN_LOCATION_BD IS ERROR!");
                    }

                } else if (Flag != null && Flag.equals("TOOLBAR_VIEW_SHOW")) {
                    //ToolBar 添加的JSON数据
                    String json = intent.getExtras().getString("content");
                    String type = intent.getExtras().getString("type");
                    /*加上回调类路径名*/
                    String thizz = intent.getExtras().getString("thizz");
                    String allName = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(allName)) {
                        // The views are shown before addToolBar runs; setToolBar1 or setToolBar2
                        // hides them again when the JSON parses to null.
                        contToolBar.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                        addToolBar(json, type);
                    } else {
                        DebugFlags.logE("TOOLBAR_VIEW_SHOW IS ERROR!");
                    }
                } else if (Flag != null && Flag.equals("sliding_show")) {
                    //是否侧边滑出(父类方法)
                    String json = intent.getExtras().getString("sliding");
                    String thizz = intent.getExtras().getString("thizz");
                    String allName = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(allName)) {

                        // Boolean.valueOf is true only for "true" in any letter case, so null or
                        // any other text turns sliding off.
                        Boolean sliding = Boolean.valueOf(json);
                        DebugFlags.logE("SLIDING_SHOW: " + sliding);
                        setEnableSliding(sliding);
                    } else {
                        DebugFlags.logE("SLIDING_SHOW IS ERROR!");
                    }
                } else if (Flag != null && Flag.equals("DOWNLOAD_OFFLINE_RESOURCE")) {
                    //下载离线资源
                    String updateUrl = intent.getExtras().getString("updateUrl");
                    String callBackJS = intent.getExtras().getString("callBackJS");
                    String progress = intent.getExtras().getString("progress");
                    /*加上回调类路径名*/
                    String thizz = intent.getExtras().getString("thizz");
                    String allName = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(allName)) {
                        // Download and copy work is left to CheckHtmlUpdate, which also receives
                        // the callback name, the progress value and the WebView.
                        CheckHtmlUpdate.CheckAssetsIsCopyToSDCard(context, updateUrl, callBackJS, progress,mWebView);
                    } else {
                        DebugFlags.logE("DOWNLOAD_OFFLINE_RESOURCE IS ERROR!");
                    }
                }

            } else if (action.equals("CommonDialog_BD")) {
                String Flag = intent.getExtras().getString("Flag");
                String content = intent.getExtras().getString("content");
                // Inside the receiver, this is the receiver object, so the tested name is that of
                // the anonymous receiver class nested in this activity; a Flag holding the
                // activity's full class name, as Open_CommonDialog sends, is contained in it. Only
                // "OK" or "Force_OK" content then finishes the activity.
                if (Flag != null && this.getClass().getName().toString().indexOf(Flag) != -1) {
                    if (content != null && (content.equals("Force_OK") || content.equals("OK"))) {
                        finish();
                    }
                }
            }
        }

    };

    /****
     * 添加Toolbar
     */
    private View contToolBar, divider;
    private TextView customTitle;
    /**
     * After addToolBar at most one of toolBarBean and toolBarTwoBean is non-null, because it
     * clears the other; onOptionsItemSelected routes clicks through whichever is set.
     */
    private ToolBarBean toolBarBean;
    private ToolBarTwoBean toolBarTwoBean;
    /**
     * Captured in onPrepareOptionsMenu; setToolBar1 and setToolBar2 add items to it, so a toolbar
     * broadcast that arrives before the menu is prepared finds it null.
     */
    private Menu menu;

    @Override
    public boolean handlePermissionResult(int requestCode, boolean permissionGranted) {
        // Request code 4 comes from the open_photo_BD branch. A grant opens the gallery picker,
        // whose result returns as ImageUtils.GET_IMAGE_FROM_PHONE; a refusal sends "ERROR" to
        // cameraCallbackMethod and, like any code not handled here, falls through to the parent's
        // handling.
        if (requestCode == 4) {
            if (permissionGranted) {
                ImageUtils.openLocalImage(WV4_Camera_Photo.this);
                return true;
            } else {
                Toast.makeText(this, "读写权限被拒绝！", Toast.LENGTH_LONG).show();
                WV_AndroidCallJS.androidCallJSCustom1(this, "Up_Load_BD", mWebView, cameraCallbackMethod, "ERROR");
            }
        }
        // A location grant runs openLocation with the stored callback; a refusal sends "ERROR" to
        // locationJSMethod through the open_location_BD channel.
        if (requestCode == LocationFactory.LOCATION_CODE) {
            if (permissionGranted) {
                openLocation(context, locationJSMethod);
                return true;
            } else {
                Toast.makeText(this, "定位权限被拒绝！", Toast.LENGTH_LONG).show();
                WV_AndroidCallJS.androidCallJSCustom1(this, "open_location_BD", mWebView, locationJSMethod, "ERROR");
            }
        }

        return super.handlePermissionResult(requestCode, permissionGranted);
    }

    /**
     * Callback name from the last open_location_BD broadcast; every fix and every change is
     * reported to it.
     */
    private String locationJSMethod;

    /**
     * Gets the shared factory, applies its default settings, then lets startLocation check GPS
     * before any fix is requested.
     */
    private void openLocation(Context context, String locationCallback) {
        locationFactory = LocationFactory.getInstance();
        //初始化默认设置
        locationFactory.initSetting(context);
        startLocation(locationFactory);
    }


    /**
     * Builds the JSON sent to JavaScript. Success is "1" when either coordinate is non-zero, e.g.
     * (116.4, 0.0); exactly (0.0, 0.0) is still reported with its coordinates but success "0", and
     * a null location gives success "0" with no coordinates set.
     */
    public void callBackJS(Location location, String locationCallback) {

        LocationBean locationBean = new LocationBean();
        if (location != null) {
            /*Androdi 获取经纬度*/
            double longitude = location.getLongitude(); //经度
            double latitude = location.getLatitude(); //纬度
            if (longitude != 0 || latitude != 0) {
                /*存入经纬度*/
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
        // Gson serializes the LocationBean fields, and the result becomes the argument of the
        // locationCallback function.
        String locationJson = new Gson().toJson(locationBean);
        DebugFlags.logD("callBackJS   locationJson: " + locationJson);
        WV_AndroidCallJS.androidCallJSCustom1(context, "open_location_BD", mWebView, locationCallback, locationJson);
    }

    /**
     * @param locationFactory
     */
    private void startLocation(LocationFactory locationFactory) {

        // With GPS off nothing is sent to JavaScript yet; the positive button opens the system
        // location settings, and onActivityResult checks GPS again on return before locating. The
        // negative button only closes the dialog.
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
                    //跳转到GPS打开界面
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

    /**
     * 启动定位
     *
     * @param locationFactory
     */
    private void excuteLocation(LocationFactory locationFactory) {

        // Both the first result and every later change call callBackJS, so the JavaScript callback
        // can run many times for one request, each time with the current locationJSMethod.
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
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views are bound before the receiver is registered, preferences exist
        // before the intent is read, and the URL must be known before cookies are synced and the
        // WebView configured. An empty URL calls finish(), but the rest of onCreate still runs, so
        // listeners and the action bar are still set up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view2);

        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        //系统栏颜色
        Utils.initSystemBar(this, R.color.sky_blue1);
        sInstance = this;
        initViews();
        // Registered here and unregistered in onDestroy, so broadcasts reach this activity for its
        // whole life, including while it is stopped.
        WV4_Camera_Photo.this.registerReceiver(mReceiver, mIntentFilter());
        para();
        getReceivedData();
        if (null != url && url.length() != 0) {
            //把cookie同步到WebView
            WV_WebViewSettings.synCookies(WV4_Camera_Photo.this, url);
            setting();
        } else {
            DebugFlags.logE(this.getClass().getName() + "中url为空，不再加载webview，关闭类");
            finish();
        }
        refresh();

        setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));

        setSupportActionBar();
        setSupportArrowActionBar(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //返回栈记录并回调返回JS
        StackManager.updateActivityStack(this, JSname, mWebView);


        // The resume callback runs only when MyApplication.mFinalCount equals 1, a name has been
        // registered and the WebView is bound.
        if (MyApplication.mFinalCount == 1) {
            //前台
            if (onResumBackName != null && onResumBackName.length() > 0 && mWebView != null) {
                WV_AndroidCallJS.androidCallJSCustom1(this, "Up_Load_BD", mWebView, onResumBackName, "");
            }
        }


    }

    private void para() {
        // Must run before any broadcast handling that reads spUtils, such as startBaiduOCR and
        // recIDCard.
        spUtils = new SPUtils(this, "now_user_sp");
    }

    private void getReceivedData() {
        Intent intent = getIntent();
        try {
            // getStringExtra returns null for a missing key rather than throwing, so a missing
            // "URL" is caught by the empty check in onCreate, not by this catch.
            url = intent.getStringExtra("URL");

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(WV4_Camera_Photo.this, "链接有问题", Toast.LENGTH_LONG).show();
            finish();
        }

        try {
            JSname = intent.getStringExtra("JSname");
            isCache = Boolean.valueOf(intent.getStringExtra("isCache"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initViews() {
        ProgressBar_rl = (RelativeLayout) findViewById(R.id.web_view2_web_view_ProgressBar_rl);
        error_rl = (RelativeLayout) findViewById(R.id.web_view2_web_view_error_rl);
        refresh_bt = (Button) findViewById(R.id.web_view2_web_view_refresh_bt);
        cha_bt = (Button) findViewById(R.id.web_view2_cha_bt);
        mWebView = (WebView) findViewById(R.id.web_view2_web_view_webView1);

        relativeLayout = (RelativeLayout)findViewById(R.id.content);
        divider = bindViewId(R.id.divider);
        contToolBar = bindViewId(R.id.contToolBar);
        customTitle = (TextView) bindViewId(R.id.customTitle);

    }

    private SearchView searchView;
    private RelativeLayout relativeLayout;

    private void setting() {
        // Settings and the chrome client are installed before the load, so the first request
        // already runs with them.
        WV_WebViewSettings.webViewSettings(this, mWebView, ProgressBar_rl, error_rl, "", isCache);

        WV_MyWebChromeClient wv_my_webchromeclient = new WV_MyWebChromeClient(this, mWebView, ProgressBar_rl, error_rl, "");
        mWebView.setWebChromeClient(wv_my_webchromeclient);

        WV_WebViewSettings.webViewloadUrl(this, mWebView, url);

    }


    /**
     * Logs the download details and hands only the URL to an ACTION_VIEW intent, so whichever app
     * handles that URL does the download; with no matching app startActivity throws
     * ActivityNotFoundException.
     */
    public void onDownloadStart(final String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength) {
        DebugFlags.logE("url=" + url);
        DebugFlags.logE("userAgent=" + userAgent);
        DebugFlags.logE("contentDisposition=" + contentDisposition);
        DebugFlags.logE("mimetype=" + mimetype);
        DebugFlags.logE("contentLength=" + contentLength);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Force "1" finishes after a 500 ms delay posted on a new main-thread Handler; any other
     * value, null included, leaves back navigation to WV_WebViewSettings.WebViewGoBack.
     */
    private void backJudge(String Force) {
        if (Force != null && (Force.equals("1") == true)) {
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    WV4_Camera_Photo.this.finish();
                }
            };
            handler.postDelayed(runnable, 500);
        } else {
            WV_WebViewSettings.WebViewGoBack(this, mWebView);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key never reaches the parent's onKeyDown: it always goes to backJudge("0"),
        // which means in-page back navigation rather than a forced finish.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            backJudge("0");
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens CommonDialog with this class's full name as Flag; the receiver's CommonDialog_BD
     * branch finishes the activity when a broadcast with a matching Flag carries "OK" or
     * "Force_OK".
     */
    private void Open_CommonDialog() {
        CommonDialogBean set_bean = new CommonDialogBean();
        set_bean.setTitle("提示");
        set_bean.setContent("真的要终止当前操作吗？");
        set_bean.setOk_name("终止");

        Intent intent = new Intent(this, CommonDialog.class);
        intent.putExtra("Flag", this.getClass().getName());
        intent.putExtra("setBean", set_bean);
        this.startActivity(intent);
    }

    /***
     * 上传文件
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request-code checks are separate if statements, not else-if, so each one is tested
        // on every result. Code 1 answers the single-file chooser.
        if (requestCode == 1) {
            if (null == mUploadMessage)
                return;
            // null when the result is not RESULT_OK or carries no intent, otherwise the intent's
            // data Uri.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            DebugFlags.logE("onActivityResult111");
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
        if (requestCode == 2) {
            // Exceptions from the multi-file path are only logged, so a failure there does not
            // stop the checks that follow.
            try {
                onActivityResultAboveL(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
                DebugFlags.logE("onActivityResult222报错！！！");
            }

        }

        /***
         * 相册选图后裁剪
         */
        if (requestCode == ImageUtils.GET_IMAGE_FROM_PHONE) {
            // A picked image goes to ImageUtils.cropImage, whose result returns as
            // ImageUtils.CROP_IMAGE; no image sends "ERROR" to cameraCallbackMethod.
            if (data != null && data.getData() != null) {
                DebugFlags.logD("执行WV3_Camera_Photo中GET_IMAGE_FROM_PHONE");
                ImageUtils.cropImage(this, data.getData());
            } else {
                WV_AndroidCallJS.androidCallJSCustom1(this, "Up_Load_BD", mWebView, cameraCallbackMethod, "ERROR");
            }

        }
        if (requestCode == ImageUtils.CROP_IMAGE) {
            // Compresses the crop to JPEG at CommonData.compressRate with the 1280 and 720 size
            // arguments, keeps the path in the shared CommonData.local_picture_path and sends it
            // to cameraCallbackMethod. With no crop Uri nothing is sent.
            if (ImageUtils.cropImageUri != null) {
                //压缩率，宽度，高度
                CommonData.local_picture_path = ImageCompressControl.imageCompressControl(this, Bitmap.CompressFormat.JPEG, CommonData.compressRate, 1280, 720);

                DebugFlags.logD("WV3_Camera_Photo获取CROP_IMAGE返回的绝对路径" + CommonData.local_picture_path);
                WV_AndroidCallJS.androidCallJSCustom1(this, "Up_Load_BD", mWebView, cameraCallbackMethod, CommonData.local_picture_path);
            }
        }

        if (requestCode == WV_JavaScriptinterface.ACTION_REQUEST_EDITIMAGE) {
            // The path comes from the "extra_output" extra and is sent only when "image_is_edit"
            // is true; otherwise, and also when data is null, an empty string is sent. The
            // callback name is the static field on WV3_Camera_Photo, sent through the
            // "WV3_Camera_Photo" channel.
            String photoPath = data == null ? null : data.getStringExtra("extra_output");
            if (data != null && data.getBooleanExtra("image_is_edit", false)) {
                DebugFlags.logD("保存路径：" + photoPath);
                WV_AndroidCallJS.androidCallJSCustom1(this, "WV3_Camera_Photo", mWebView, WV3_Camera_Photo.editeImageCallbackMethod, photoPath);
            } else {
                WV_AndroidCallJS.androidCallJSCustom1(this, "WV3_Camera_Photo", mWebView, WV3_Camera_Photo.editeImageCallbackMethod, "");
            }
        }

        /**
         * 拍照接收返回值
         */
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            DebugFlags.logE("onActivityResult回调了REQUEST_CODE_CAMERA：" + REQUEST_CODE_CAMERA);
            // A null intent sends nothing. Otherwise all three content types send the same
            // BaiduFileUtil.nowPath, the output file set by startBaiduOCR before launch; an empty
            // content type sends "ERROR".
            if (data != null) {
                String contentType = data.getStringExtra(CameraActivity.KEY_CONTENT_TYPE);

                if (!TextUtils.isEmpty(contentType)) {

                    if (CameraActivity.CONTENT_TYPE_ID_CARD_FRONT.equals(contentType)) {
                        WV_AndroidCallJS.androidCallJSCustom1(this, "Up_Load_BD", mWebView, cameraCallbackMethod, BaiduFileUtil.nowPath);
                    } else if (CameraActivity.CONTENT_TYPE_ID_CARD_BACK.equals(contentType)) {
                        WV_AndroidCallJS.androidCallJSCustom1(this, "Up_Load_BD", mWebView, cameraCallbackMethod, BaiduFileUtil.nowPath);
                    } else {
                        WV_AndroidCallJS.androidCallJSCustom1(this, "Up_Load_BD", mWebView, cameraCallbackMethod, BaiduFileUtil.nowPath);
                    }
                } else {
                    DebugFlags.logE("接收拍照返回Key为空");
                    WV_AndroidCallJS.androidCallJSCustom1(this, "Up_Load_BD", mWebView, cameraCallbackMethod, "ERROR");
                }
            }
        }

        /* 监听定位设置界面返回后判断定位开关是否开启,如果开启则执行定位方法 */
        if (requestCode == LocationFactory.LOCATION_CODE) {
            // Runs after the settings screen opened from startLocation; locating starts only if
            // GPS is now on, otherwise nothing is sent.
            if (locationFactory.isOpenGPS()) {
                excuteLocation(locationFactory);
            }
        }

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Returns early when no multi-file callback is pending.
        if (requestCode != 2 || UploadMsg2 == null)
            return;
        Uri[] results = null;
        // The result stays null unless RESULT_OK arrives with an intent. Clip data gives one Uri
        // per item, e.g. three picked files give a three-element array; a non-null data string
        // then replaces that array with a single Uri.
        if (resultCode == Activity.RESULT_OK) {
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
                if (dataString != null){
                    results = new Uri[]{Uri.parse(dataString)};
                }
                    

            }
        }
        // Answered even with null, so a pending chooser callback gets a reply for every result
        // before it is cleared.
        UploadMsg2.onReceiveValue(results);
        UploadMsg2 = null;
    }

    /***
     * 注册广播
     *
     * @return
     */
    private IntentFilter mIntentFilter() {
        // onReceive handles "JavaScriptinterface_BD" and "CommonDialog_BD"; any other action
        // registered here falls through both of its branches.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("CANCLE");
        myIntentFilter.addAction("JavaScriptinterface_BD");
        myIntentFilter.addAction("CommonDialog_BD");
        return myIntentFilter;
    }

    /**
     * 加载失败
     */
    private void loadError() {
        DebugFlags.logE("执行loadError()！");
        // Shows the error layout with its retry and close buttons and hides the progress layout.
        error_rl.setVisibility(View.VISIBLE);
        Toast.makeText(WV4_Camera_Photo.this, "加载失败！", Toast.LENGTH_SHORT).show();
        ProgressBar_rl.setVisibility(View.GONE);
    }

    private void refresh() {
        // Retry hides the error layout and reloads the url field from the launch intent, not a URL
        // loaded later through LA_URL_BD.
        refresh_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                error_rl.setVisibility(View.GONE);
                WV_WebViewSettings.webViewloadUrl(WV4_Camera_Photo.this, mWebView, url);
            }
        });

        cha_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WV4_Camera_Photo.this.finish();
            }
        });


    }

    /**
     * Message 1 acts as a load timeout: if the WebView's progress is still below 100, the timer is
     * cancelled and purged so no further task runs, and the error layout is shown. At 100 the
     * message does nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (mWebView.getProgress() < 100) {
                        timer.cancel();//清空任务队列中所有任务
                        timer.purge();//清空任务队列中所有任务

                        loadError();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };


    @Override
    protected void onDestroy() {
        // Clears the static handle only if no newer instance has replaced it.
        if (sInstance == this) {
            sInstance = null;
        }
        StackManager.deleteActivityStack(this);
        // The stack entry and WebView are released before the receiver is unregistered; the
        // unregister call is wrapped because it throws IllegalArgumentException for a receiver
        // that is not registered.
        WV_WebViewSettings.destroyWebView(this, mWebView);
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }

    private void initBaiduCameraNativeHelper() {
        // Initialises the camera's native quality-control model with the OCR license. On failure
        // the error code picks a log message, and the native-camera flag in spUtils is set to
        // false, so startBaiduOCR then launches CameraActivity without the native options.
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

    private void startBaiduOCR(String type) {
        // The output path is fixed before launch and kept in the static BaiduFileUtil.nowPath,
        // which onActivityResult later sends to JavaScript; a file left at that path by an earlier
        // shot is deleted first.
        BaiduFileUtil.nowPath = BaiduFileUtil.getSaveFile(getApplication()).getAbsolutePath();

        // 清除掉上一次拍摄的文件
        BaiduFileUtil.checkDeleteFile(BaiduFileUtil.nowPath);
        // "1" opens the front-side ID-card camera and "2" the back side; when the native flag is
        // set, native quality control is enabled and set to manual mode.
        if (type != null && type.equals("1")) {
            if (spUtils.getBaiduOCRCameraNative_Flag()) {

                Intent intent = new Intent(this, CameraActivity.class);
                intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, BaiduFileUtil.nowPath);
                intent.putExtra(CameraActivity.KEY_NATIVE_ENABLE,
                        true);
                intent.putExtra(CameraActivity.KEY_NATIVE_MANUAL,
                        true);
                // KEY_NATIVE_MANUAL设置了之后CameraActivity中不再自动初始化和释放模型
                // 请手动使用CameraNativeHelper初始化和释放模型
                // 推荐这样做，可以避免一些activity切换导致的不必要的异常
                intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                        CameraActivity.CONTENT_TYPE_ID_CARD_FRONT);
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
            } else {
                Intent intent = new Intent(this, CameraActivity.class);
                intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, BaiduFileUtil.nowPath);
                intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                        CameraActivity.CONTENT_TYPE_ID_CARD_FRONT);
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
            }
        } else if (type != null && type.equals("2")) {
            if (spUtils.getBaiduOCRCameraNative_Flag()) {
                Intent intent = new Intent(this, CameraActivity.class);
                intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, BaiduFileUtil.nowPath);
                intent.putExtra(CameraActivity.KEY_NATIVE_ENABLE,
                        true);

                intent.putExtra(CameraActivity.KEY_NATIVE_MANUAL,
                        true);
                // KEY_NATIVE_MANUAL设置了之后CameraActivity中不再自动初始化和释放模型
                // 请手动使用CameraNativeHelper初始化和释放模型
                // 推荐这样做，可以避免一些activity切换导致的不必要的异常
                intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                        CameraActivity.CONTENT_TYPE_ID_CARD_BACK);
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
            } else {
                Intent intent = new Intent(this, CameraActivity.class);
                intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, BaiduFileUtil.nowPath);
                intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                        CameraActivity.CONTENT_TYPE_ID_CARD_BACK);
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
            }
        } else {
            /*加上拍照类型*/
            Intent intent = new Intent(this, CameraActivity.class);
            // Any other type, null included, opens the general camera and passes the raw type on
            // as the "cameraType" extra.
            intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, BaiduFileUtil.nowPath);
            intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_GENERAL);
            intent.putExtra("cameraType", type);
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        }
    }

    /**
     * Recognises an ID-card image only when the token flag in spUtils is set; the request uses
     * direction detection and image quality 20, and both the result and any error are only written
     * to the log, so nothing reaches JavaScript.
     */
    private void recIDCard(String idCardSide, String filePath) {
        DebugFlags.logE("正在识别图片：" + filePath);
        if (spUtils.getBaiduOCRToken_Flag()) {
            IDCardParams param = new IDCardParams();
            param.setImageFile(new File(filePath));
            // 设置身份证正反面
            param.setIdCardSide(idCardSide);
            // 设置方向检测
            param.setDetectDirection(true);
            // 设置图像参数压缩质量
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
                    DebugFlags.logD(error.getMessage());
                }
            });
        } else {
            DebugFlags.logD("识别失败，原因：未注册");
            Toast.makeText(this, "识别失败，原因：未注册", Toast.LENGTH_LONG).show();
        }

    }
    /*******************************
     * 输入框
     **************/

    private void appSearchView(String json, final String jsCallback) {

        // Both the JSON and the callback name are required; if either is empty no search box is
        // shown.
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(jsCallback)) {
            return;
        }

        Gson gson = new Gson();
        SearchBean searchBean = gson.fromJson(json, SearchBean.class);
        DebugFlags.logE("appSearchView:  " + json + "--------callback: " + jsCallback);
        DebugFlags.logD("xian cheng 是: " + Thread.currentThread().getName());

        // Any earlier search box is removed first, so at most one box created here is in the
        // layout.
        if (searchView != null) {
            relativeLayout.removeView(searchView);
        }
        searchView = new SearchView(context);
        // x and y arrive as strings and are parsed with Float.valueOf; absent values mean 0, while
        // non-numeric text throws NumberFormatException.
        searchView.setX(searchBean.getX() != null ? Float.valueOf(searchBean.getX()) : 0);
        searchView.setY(searchBean.getY() != null ? Float.valueOf(searchBean.getY()) : 0);

        searchView.setQueryHint(TextUtils.isEmpty(searchBean.getPlaceholder()) ? "" : searchBean.getPlaceholder());
        searchView.setIconifiedByDefault(false);

        if (!TextUtils.isEmpty(searchBean.getAutofocus()) && Boolean.valueOf(searchBean.getAutofocus())) {
            searchView.setFocusable(true);//是否直接显示出键盘
            searchView.requestFocusFromTouch();//键盘出现。EditText获取焦点
            searchView.setIconified(false);//光标出现
        }

        //去掉输入框焦点左右默认间隔问题
        searchView.setPadding(-10, 0, 0, 0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
        // Width defaults to MATCH_PARENT and height to 40 when absent; given values go through
        // Integer.valueOf, so non-numeric text throws.
        layoutParams.width = searchBean.getWidth() != null ? Integer.valueOf(searchBean.getWidth()) : WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = searchBean.getHeight() != null ? Integer.valueOf(searchBean.getHeight()) : 40;
        searchView.setLayoutParams(layoutParams);
        //设置SearchView的背景色
        if (!TextUtils.isEmpty(searchBean.getBackgroundColor())) {

            // A background colour is applied only when given: text containing "#" is parsed with
            // Color.parseColor and anything else gives white, e.g. "#FF0000" gives red while "red"
            // gives white.
            if (searchBean.getBackgroundColor().indexOf("#") != -1) {
                searchView.setBackgroundColor(!TextUtils.isEmpty(searchBean.getBackgroundColor()) ? Color.parseColor(searchBean.getBackgroundColor()) : Color.WHITE);
            } else {
                searchView.setBackgroundColor(Color.WHITE);
            }
        }
        //centent 输入文本回显字体色，Hint默认提示色为#CCCCCC
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(id);
        textView.setTextColor(TextUtils.isEmpty(searchBean.getColor()) ? Color.GRAY : Color.parseColor(searchBean.getColor()));
        textView.setHintTextColor(Color.parseColor("#CCCCCC"));
        textView.setTextSize(TextUtils.isEmpty(searchBean.getFontSize()) ? 16 : Float.valueOf(searchBean.getFontSize()));
        textView.setPadding(5, 0, 0, 0);

        // Inserted at child index 3 of relativeLayout, so that layout must already hold at least
        // three children; addView throws for a larger index.
        relativeLayout.addView(searchView, 3);
        takeOutUnderLine(searchView);
        settingEvent(searchView, jsCallback);

    }

    /**
     * @param searchView 监听事件
     */
    private void settingEvent(final SearchView searchView, final String jsCallback) {

        // A missing callback name only shows a toast and leaves the box without listeners.
        if (null == searchView || TextUtils.isEmpty(jsCallback)) {
            Toast.makeText(context, "回调的js方法不存在...", Toast.LENGTH_SHORT).show();
            return;
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override

            public boolean onQueryTextSubmit(String query) {
                DebugFlags.logD("onQueryTextSubmit,query：" + query);
                // An empty query still reaches the callback after the toast. Focus is cleared on
                // submit, and returning true marks the submit as handled.
                if (TextUtils.isEmpty(query)) {
                    Toast.makeText(context, "请输入要搜索的内容...", Toast.LENGTH_SHORT).show();
                }
                searchView.setFocusable(false);
                searchView.clearFocus();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, jsCallback, query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Only an emptied box is reported, as an empty string, so clearing the text sends
                // "" to the page while ordinary typing is only logged. Returning false leaves the
                // default handling in place.
                if (TextUtils.isEmpty(newText)) {
                    WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, jsCallback, "");
                }
                DebugFlags.logD("onQueryTextChange,newText：" + newText);
                return false;
            }
        });
    }

    /**
     * 去除SearchView的下划线
     */
    private void takeOutUnderLine(SearchView searchView) {
        if (searchView == null) {
            return;
        }
        // Uses reflection to read the private mSearchPlate field and sets its background colour to
        // 0, which is fully transparent; if the field is absent or inaccessible the exception is
        // only logged.
        try {
            Field field = searchView.getClass().getDeclaredField("mSearchPlate");
            field.setAccessible(true);
            View view = (View) field.get(searchView);
            view.setBackgroundColor(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*******************************
     * 输入框
     **************/
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is kept so the toolbar builders can remove and add items later.
        this.menu = menu;
        return super.onPrepareOptionsMenu(menu);
    }

    private ToolBarBean.ButtonListBean buttonBean;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //tooBar配置1响应点击事件
        if (toolBarBean != null) {
            // Configuration 1: the home button calls the bean's callJsMethod and stops. For list
            // buttons every entry whose item id matches is called, and handling then continues to
            // the parent, since no true is returned there.
            if (item.getItemId() == android.R.id.home) {
                String callJsMethod = toolBarBean.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, "点击系统返回按键...");
                return true;
            }
            List<ToolBarBean.ButtonListBean> buttonList = toolBarBean.getButtonList();
            if (buttonList != null && buttonList.size() > 0) {
                for (int i = 0; i < buttonList.size(); i++) {
                    ToolBarBean.ButtonListBean bean = buttonList.get(i);
                    if (bean != null && item.getItemId() == bean.getItemId()) {
                        String callJsMethod = bean.getCallJsMethod();
                        WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, "" + bean.getItemId());
                    }
                }
            }
        }

        //tooBar配置2 响应点击事件
        if (toolBarTwoBean != null) {
            // Configuration 2: the home button and buttonBean1 return true once handled; entries
            // in buttonBean2's list call every match and then fall through to the parent.
            if (item.getItemId() == android.R.id.home) {
                String callJsMethod = toolBarTwoBean.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, "点击系统返回按键...");
                return true;
            }
            ToolBarTwoBean.ButtonBean1Bean buttonBean1 = toolBarTwoBean.getButtonBean1();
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
                        ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean bean = buttonBeanList.get(i);
                        if (bean != null && item.getItemId() == bean.getItemId()) {
                            String callJsMethod = bean.getCallJsMethod();
                            WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, "" + bean.getItemId());
                        }
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }


    /****
     * type为空或"0"时用配置2，否则用配置1
     * @param json
     * @param type
     */
    private void addToolBar(String json, String type) {
        Gson gson = new Gson();
        // An empty type or "0" selects configuration 2 (ToolBarTwoBean) and anything else
        // configuration 1, e.g. type "1". The other bean is set to null so click routing uses only
        // the new one; Gson returns null for null or empty JSON, and the builder then hides the
        // toolbar.
        if (TextUtils.isEmpty(type) || "0".equals(type)) {
            //配置2
            toolBarBean = null;
            toolBarTwoBean = gson.fromJson(json, ToolBarTwoBean.class);
            setToolBar2(toolBarTwoBean);
        } else {
            //配置1
            toolBarTwoBean = null;
            toolBarBean = gson.fromJson(json, ToolBarBean.class);
            setToolBar1(toolBarBean);
        }

    }


    /**
     * 设置 actioBar1
     *
     * @param toolBarBean
     */
    private void setToolBar1(ToolBarBean toolBarBean) {

        if (toolBarBean == null) {
            contToolBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }
        // Every item added by the two builders uses group 0, so removing group 0 drops the
        // previous toolbar's items before the new ones are added.
        menu.removeGroup(0);

        List<ToolBarBean.ButtonListBean> buttonList = toolBarBean.getButtonList();
        if (buttonList != null && buttonList.size() > 0) {
            customTitle.setPadding(0, 0, 0, 0);
            for (int i = 0; i < buttonList.size(); i++) {
                // Each button becomes a menu item in list order, and its item id is what
                // onOptionsItemSelected matches on a click.
                buttonBean = buttonList.get(i);
                //menu.add(int groupId, int itemId, int order, CharSequence title)
                //(组Id,item_id,menu项目显示的先后顺序0,1,title)
                MenuItem item = menu.add(0, buttonBean.getItemId(), i,
                        buttonBean.getTitle());

                //设置ACTION_BAR的动作按钮的图标
                if (!TextUtils.isEmpty(buttonBean.getIcon())) {
                    // Icons are looked up by name among this package's mipmap resources;
                    // getIdentifier returns 0 for an unknown name.
                    item.setIcon(this.getResources().getIdentifier(buttonBean.getIcon(), "mipmap", context.getPackageName()));
                }

                // The first two buttons may sit on the bar and the rest go to the overflow, e.g.
                // four buttons give two possible bar icons and two overflow entries.
                if (i > 1) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                } else {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }
            }
        } else {
            // With no buttons the title gets 80 pixels of right padding.
            customTitle.setPadding(0, 0, 80, 0);
        }

        customTitle.setText(TextUtils.isEmpty(toolBarBean.getTitle()) ? "" : toolBarBean.getTitle());
        // Text colour defaults to white; a non-empty colour string must be in a form
        // Color.parseColor accepts, or it throws IllegalArgumentException.
        customTitle.setTextColor(TextUtils.isEmpty(toolBarBean.getTextColor()) ? Color.WHITE : Color.parseColor(toolBarBean.getTextColor()));

        //设置自定义背景色
        if (!TextUtils.isEmpty(toolBarBean.getBackgroundColor())) {
            // The same colour is applied to both the toolbar and the status bar.
            setToolBarBGColor(Color.parseColor(toolBarBean.getBackgroundColor()));
            setStatusBarColor(Color.parseColor(toolBarBean.getBackgroundColor()));

        }
        if (!TextUtils.isEmpty(toolBarBean.getBackIcon())) {
            int iconId = this.getResources().getIdentifier(toolBarBean.getBackIcon(), "mipmap", context.getPackageName());
            // The back icon is replaced only when the name resolves to a resource, that is when
            // the id is above 0.
            if (iconId > 0) {
                setActionBarIcon(iconId);
            }
        }

    }

    /**
     * 设置 actioBar2
     *
     * @param toolBarTwoBean
     */
    private void setToolBar2(ToolBarTwoBean toolBarTwoBean) {
        if (toolBarTwoBean == null) {
            contToolBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }
        menu.removeGroup(0);

        ToolBarTwoBean.ButtonBean1Bean buttonBean1 = toolBarTwoBean.getButtonBean1();
        if (buttonBean1 != null) {
            // buttonBean1 becomes one item at order 0, shown on the bar when there is room.
            customTitle.setPadding(0, 0, 0, 0);
            //menu.add(int groupId, int itemId, int order, CharSequence title)
            //(组Id,item_id,menu项目显示的先后顺序0,1,title)
            MenuItem item1 = menu.add(0, buttonBean1.getItemId(), 0,
                    buttonBean1.getTitle());
            //设置ACTION_BAR的动作按钮的图标
            if (!TextUtils.isEmpty(buttonBean1.getIcon())) {
                item1.setIcon(this.getResources().getIdentifier(buttonBean1.getIcon(), "mipmap", context.getPackageName()));
            }
            //有空间时在ActionBar中显示
            item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        } else {
            customTitle.setPadding(0, 0, 80, 0);
        }

        // The title padding is settled by this block: without buttonBean2 the right padding ends
        // at 80 even when buttonBean1 was added, and with it the padding ends at 0.
        ToolBarTwoBean.ButtonBean2Bean buttonBean2 = toolBarTwoBean.getButtonBean2();
        if (buttonBean2 != null) {
            customTitle.setPadding(0, 0, 0, 0);
            List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanList = buttonBean2.getButtonBeanList();
            // Without a sub-list, buttonBean2 is one item at order 2 that always shows on the bar.
            // With a sub-list, buttonBean2's icon, if it resolves, replaces the overflow icon, and
            // each entry becomes an overflow-only item at order i+1.
            if (buttonBeanList == null || buttonBeanList.size() <= 0) {
                MenuItem item2 = menu.add(0, buttonBean2.getItemId(), 2,
                        buttonBean2.getTitle());
                //设置ACTION_BAR的动作按钮的图标
                if (!TextUtils.isEmpty(buttonBean2.getIcon())) {
                    item2.setIcon(this.getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()));
                }

                //始终在ActionBar中显示
                item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                //自定义溢出菜单图标
                if (!TextUtils.isEmpty(buttonBean2.getIcon()) && getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()) > 0) {

                    setToolBarOverFlowIcon(ContextCompat.getDrawable(this, this.getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName())));
                }
                for (int i = 0; i < buttonBeanList.size(); i++) {
                    ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean bean = buttonBeanList.get(i);
                    MenuItem item3 = menu.add(0, bean.getItemId(), i + 1, bean.getTitle());
                    //设置ACTION_BAR的动作按钮的图标
                    if (!TextUtils.isEmpty(bean.getIcon())) {
                        item3.setIcon(this.getResources().getIdentifier(bean.getIcon(), "mipmap", context.getPackageName()));
                    }
                    item3.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }
            }
        } else {
            customTitle.setPadding(0, 0, 80, 0);
        }

        // Title, colours and back icon follow the same rules as in setToolBar1.
        customTitle.setText(TextUtils.isEmpty(toolBarTwoBean.getTitle()) ? "" : toolBarTwoBean.getTitle());
        customTitle.setTextColor(TextUtils.isEmpty(toolBarTwoBean.getTextColor()) ? Color.WHITE : Color.parseColor(toolBarTwoBean.getTextColor()));

        //设置自定义背景色
        if (!TextUtils.isEmpty(toolBarTwoBean.getBackgroundColor())) {
            setToolBarBGColor(Color.parseColor(toolBarTwoBean.getBackgroundColor()));
            setStatusBarColor(Color.parseColor(toolBarTwoBean.getBackgroundColor()));
        }
        if (!TextUtils.isEmpty(toolBarTwoBean.getBackIcon())) {
            int iconId = this.getResources().getIdentifier(toolBarTwoBean.getBackIcon(), "mipmap", context.getPackageName());
            if (iconId > 0) {
                setActionBarIcon(iconId);
            }
        }

    }


}
