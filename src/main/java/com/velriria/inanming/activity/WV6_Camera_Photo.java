/*
 * Hosts a web page in a WebView and serves as the native side of a broadcast bridge: pages send
 * "JavaScriptinterface_BD" broadcasts whose "Flag" extra picks a task, such as image picking and
 * cropping, ID-card camera capture, location, a native search box, toolbar menus, swipe-back or
 * offline-resource download. Results go back to the page through
 * WV_AndroidCallJS.androidCallJSCustom1, using a JS function name that the broadcast stored
 * earlier in a field such as cameraCallbackMethod or locationJSMethod. Those fields are the state
 * shared between the receiver, handlePermissionResult and onActivityResult, so each request must
 * store its callback before it starts the permission request or the child activity. onCreate
 * registers the receiver and reads the launch intent before loading the URL, and onDestroy
 * unregisters the receiver and destroys the WebView.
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
 * 带百度OCR拍照识别功能的WebView页面
 */
public class WV6_Camera_Photo extends SlindingActivity {

    /**
     * 百度OCR拍照的请求码
     */
    private static final int REQUEST_CODE_CAMERA = 102;
    /**
     * WebView组件
     */
    WebView mWebView;
    //所有UI定义
    RelativeLayout ProgressBar_rl;
    /**
     * Failure overlay: made visible by loadError and hidden again by the refresh button before it
     * reloads.
     */
    RelativeLayout error_rl;
    /**
     * Reloads the launch URL from the intent, not whatever page the WebView last showed.
     */
    Button refresh_bt;
    /**
     * Closes the activity directly, without going through backJudge.
     */
    Button cha_bt;
    ImageView new_work_details_headerback;

    /**
     * 存放本地sp
     */
    private SPUtils spUtils;

    /**
     * 当前类的标识
     */
    String JSname = "";
    /**
     * WebView的URL地址
     */
    String url = "";
    String Account = "";
    String Password = "";
    private String version = "";
    private String versionState = "";
    private String versionURL = "";
    private String versionDescription = "";
    /**
     * 当前类的实例
     */
    public static WV6_Camera_Photo sInstance;
    /**
     * 编辑图片返回的js方法
     */
    public static String editeImageCallbackMethod = "";
    /**
     * 拍照识别返回的js方法
     */
    String cameraCallbackMethod = "";
    /**
     * 用于onResum时回调js方法
     */
    private String onResumBackName = "";
    /**
     * 当前类是否开启缓存功能
     */
    private boolean isCache;

    private ProgressDialog mProgress;

    /**
     * 文件选择的回调
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Chooser callback for results under request code 2; onActivityResultAboveL returns early
     * while it is null and sets it back to null after one delivery.
     */
    public ValueCallback<Uri[]> UploadMsg2;
    /**
     * Dereferenced by the handler when message 1 arrives, so it must be assigned before that
     * message is sent.
     */
    Timer timer;
    TimerTask tt;

    /**
     * 当前类的Context
     */
    private Context context = this;

    /**
     * 动态申请权限的结果处理
     */
    @Override
    public boolean handlePermissionResult(int requestCode, boolean result) {
        // Code 6 matches the request made by the "open_photo_BD" branch; when granted, the picker
        // result comes back in onActivityResult under ImageUtils.GET_IMAGE_FROM_PHONE.
        if (requestCode == 6) {
            if (result) {
                ImageUtils.openLocalImage(this);
                return true;
            } else {
                Toast.makeText(this, "读写权限被拒绝！", Toast.LENGTH_LONG).show();
                // On denial the page still receives "ERROR" through the callback stored by the
                // broadcast, so its JS does not wait for an image that will never come.
                WV_AndroidCallJS.androidCallJSCustom1(this, "Up_Load_BD", mWebView,
                        cameraCallbackMethod, "ERROR");
            }
        }
        // Location permission requested by the "open_location_BD" branch; granting it calls
        // openLocation with the stored locationJSMethod.
        if (requestCode == LocationFactory.LOCATION_CODE) {
            if (result) {
                openLocation(context, locationJSMethod);
                return true;
            } else {
                Toast.makeText(this, "定位权限被拒绝！", Toast.LENGTH_LONG).show();
                WV_AndroidCallJS.androidCallJSCustom1(this, "open_location_BD", mWebView,
                        locationJSMethod, "ERROR");
            }
        }

        // Granted branches return true here and skip the superclass; denied or unknown codes are
        // passed on to it.
        return super.handlePermissionResult(requestCode, result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view2);
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        Utils.initSystemBar(this, R.color.sky_blue1);
        // Published as the static instance; onDestroy clears it only while it still points at this
        // object, so a newer instance is not wiped.
        sInstance = this;
        initViews();
        // Registered before the URL check, so it is also registered when the activity finishes at
        // once; onDestroy unregisters it in either case.
        registerReceiver(mReceiver, mIntentFilter());
        para();
        // Must run before setting(), because it fills url and isCache, which setting() passes to
        // the WebView configuration.
        getReceivedData();
        // A missing extra gives null and an empty one gives length 0, and both finish the
        // activity; finish() does not return, so the status bar and toolbar setup below still
        // runs.
        if (url == null || url.length() == 0) {
            DebugFlags.logE(this.getClass().getName() + "中url为空，不再加载webview，关闭类");
            WV6_Camera_Photo.this.finish();
        } else {
            /**
             * 同步cookies
             */
            WV_WebViewSettings.synCookies(this, url);

            /**
             * 开启webview相关设置
             */
            setting();
        }

        // 这里设置状态栏颜色
        setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        //设置CustomBar 和设置返回箭头注意位置
        setSupportActionBar();
        setSupportArrowActionBar(true);

        // 刷新按钮的点击事件
        refresh_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error overlay is hidden first so the progress and error views set up by
                // WV_WebViewSettings start from a clean state for the retry.
                error_rl.setVisibility(View.GONE);
                WV_WebViewSettings.webViewloadUrl(WV6_Camera_Photo.this, mWebView,
                        url);

            }
        });

        cha_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes this page's entry in StackManager with its JSname and WebView on every resume;
        // onDestroy removes the entry.
        StackManager.updateActivityStack(this, JSname, mWebView);
        // The JS function saved by the "onResumBackName_BD" broadcast is called with an empty
        // argument on resume, but only when MyApplication.mFinalCount is 1 and a name has been
        // stored.
        if (MyApplication.mFinalCount == 1) {
            if (onResumBackName != null && onResumBackName.length() > 0
                    && mWebView != null) {
                WV_AndroidCallJS.androidCallJSCustom1(this, "Up_Load_BD",
                        mWebView, onResumBackName, "");
            }
        }
    }

    /**
     * Opens the "now_user_sp" preferences, whose OCR flags are read later by startBaiduOCR and
     * recIDCard and written by initBaiduCameraNativeHelper.
     */
    private void para() {
        // 本地存储的sp
        spUtils = new SPUtils(this, "now_user_sp");
    }

    /**
     * getStringExtra returns null for a missing key instead of throwing, so a missing URL is
     * caught by the check in onCreate rather than by the catch here.
     */
    private void getReceivedData() {
        Intent intent = getIntent();
        try {
            url = intent.getStringExtra("URL");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "链接有问题", Toast.LENGTH_LONG).show();
            // finish() only marks the activity to close; onCreate goes on and then reaches its own
            // empty-URL check.
            finish();
        }
        try {
            JSname = intent.getStringExtra("JSname");
            // Boolean.valueOf gives true only for "true" in any letter case; a missing extra
            // (null) or values such as "1" or "yes" turn the cache off.
            isCache = Boolean.valueOf(intent.getStringExtra("isCache"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views shared by the rest of the class: the progress and error layouts for WebView
     * loading, the container that receives the search view, and the toolbar pieces used by
     * setToolBar1 and setToolBar2.
     */
    private void initViews() {

        ProgressBar_rl = (RelativeLayout) findViewById(R.id.web_view2_web_view_ProgressBar_rl);
        error_rl = (RelativeLayout) findViewById(R.id.web_view2_web_view_error_rl);
        refresh_bt = (Button) findViewById(R.id.web_view2_web_view_refresh_bt);
        cha_bt = (Button) findViewById(R.id.web_view2_cha_bt);

        mWebView = (WebView) findViewById(R.id.web_view2_web_view_webView1);
        // Container into which appSearchView inserts its SearchView at child index 3.
        relativeLayout = (RelativeLayout) findViewById(R.id.content);
        divider = bindViewId(R.id.divider);
        contToolBar = bindViewId(R.id.contToolBar);
        customTitle = (TextView) bindViewId(R.id.customTitle);
    }

    private void setting() {
        // General settings come first, then the chrome client, then the load, so the first request
        // already uses the cache mode and the progress and error views.
        WV_WebViewSettings.webViewSettings(this, mWebView, ProgressBar_rl, error_rl, "", isCache);
        //配置webview的相关属性
        mWebView.setWebChromeClient(new WV_MyWebChromeClient(this, mWebView, ProgressBar_rl, error_rl, ""));
        //加载url
        WV_WebViewSettings.webViewloadUrl(this, mWebView, url);
    }

    /**
     * Logs the download details and hands the URL to whatever activity handles ACTION_VIEW; if no
     * activity can handle it, startActivity throws ActivityNotFoundException.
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
     * 后退判定
     *
     * @param flag 是否强制返回：1：是；任意：不是
     */
    private void backJudge(String flag) {
        // "1" finishes after a 500 ms delay on the main thread; any other value, including null,
        // asks WV_WebViewSettings to go back within the WebView. For example, a "Finish_BD"
        // broadcast with Force "1" closes the page, while the back key passes "0" and only goes
        // back.
        if (flag != null && flag.equals("1")) {
            //强制返回
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    WV6_Camera_Photo.this.finish();
                }
            }, 500);
        } else {
            //不强制返回
            WV_WebViewSettings.WebViewGoBack(this, mWebView);
        }
    }

    /**
     * 点击返回按钮的处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to backJudge("0"), and super.onKeyDown is not called for it, so
        // the Activity's own back handling is not started from here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backJudge("0");
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens CommonDialog with this class's full name as "Flag"; its answer comes back as a
     * "CommonDialog_BD" broadcast, and the receiver finishes this page when the content is "OK" or
     * "Force_OK".
     */
    private void Open_CommonDialog() {

        CommonDialogBean commonDialogBean = new CommonDialogBean();
        commonDialogBean.setTitle("提示");
        commonDialogBean.setContent("真的要终止当前操作吗？");
        commonDialogBean.setOk_name("终止");

        Intent in = new Intent(this, CommonDialog.class);
        in.putExtra("Flag", this.getClass().getName());
        in.putExtra("setBean", commonDialogBean);
        startActivity(in);
    }

    /**
     * H5活动中选择本地或拍照图片的响应
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Single-file chooser result: null is delivered when the user cancelled or no intent came
        // back, and the callback is cleared so it is used only once.
        if (requestCode == 1) {
            if (null == mUploadMessage) {
                return;
            }
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            DebugFlags.logE("onActivityResult111");
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
        // Multi-file chooser results go to onActivityResultAboveL; any exception there is logged
        // and the result is dropped.
        if (requestCode == 2) {
            try {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } catch (Exception e) {
                e.printStackTrace();
                DebugFlags.logE("onActivityResult222报错！！！");
            }
        }

        // A picked image is passed on to cropping, whose result arrives under
        // ImageUtils.CROP_IMAGE; without data, the stored camera callback receives "ERROR".
        if (requestCode == ImageUtils.GET_IMAGE_FROM_PHONE) {
            if (null != intent && null != intent.getData()) {//本地
                DebugFlags.logD("执行WV3_Camera_Photo中GET_IMAGE_FROM_PHONE");
                ImageUtils.cropImage(this, intent.getData());
            } else {
                WV_AndroidCallJS.androidCallJSCustom1(this, "Up_Load_BD",
                        mWebView, cameraCallbackMethod, "ERROR");
            }
        }
        // Only ImageUtils.cropImageUri being non-null is checked here; the cropped image is
        // compressed to JPEG using CommonData.compressRate with 1280 and 720 as size arguments,
        // and the resulting path is kept in the shared CommonData.local_picture_path before it is
        // sent to the page.
        if (requestCode == ImageUtils.CROP_IMAGE) {
            if (null != ImageUtils.cropImageUri) {
                //压缩图片后再返回
                CommonData.local_picture_path = ImageCompressControl.imageCompressControl(this, Bitmap.CompressFormat.JPEG, CommonData.compressRate, 1280, 720);
                DebugFlags.logD("WV3_Camera_Photo获取CROP_IMAGE返回的绝对路径" + CommonData.local_picture_path);
                WV_AndroidCallJS.androidCallJSCustom1(this, "Up_Load_BD",
                        mWebView, cameraCallbackMethod, CommonData.local_picture_path);
            }
        }
        //获取编辑图片返回的数据
        if (requestCode == WV_JavaScriptinterface.ACTION_REQUEST_EDITIMAGE) {
            // The saved path is sent only when the editor reports "image_is_edit" as true;
            // otherwise an empty string is sent. In both cases the callback name is read from
            // WV3_Camera_Photo's static field, not from this class's own field.
            String imgSavePath = intent == null ? null : intent.getStringExtra("extra_output");
            if (intent != null && intent.getBooleanExtra("image_is_edit", false)) {
                DebugFlags.logD("保存路径：" + imgSavePath);
                WV_AndroidCallJS.androidCallJSCustom1(this, "WV3_Camera_Photo", mWebView,
                        WV3_Camera_Photo.editeImageCallbackMethod, imgSavePath);
            } else {
                WV_AndroidCallJS.androidCallJSCustom1(this, "WV3_Camera_Photo", mWebView,
                        WV3_Camera_Photo.editeImageCallbackMethod, "");
            }
        }
        //百度OCR的拍照回调
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
            DebugFlags.logE("onActivityResult回调了REQUEST_CODE_CAMERA：102");
            if (intent != null) {
                String contentType = intent.getStringExtra(CameraActivity.KEY_CONTENT_TYPE);
                if (!TextUtils.isEmpty(contentType)) {
                    if (CameraActivity.CONTENT_TYPE_ID_CARD_FRONT.equals(contentType)) {
                        WV_AndroidCallJS.androidCallJSCustom1(this, "Up_Load_BD",
                                mWebView, cameraCallbackMethod, BaiduFileUtil.nowPath);
                    } else if (CameraActivity.CONTENT_TYPE_ID_CARD_BACK.equals(contentType)) {
                        WV_AndroidCallJS.androidCallJSCustom1(this, "Up_Load_BD",
                                mWebView, cameraCallbackMethod, BaiduFileUtil.nowPath);

                    } else {
                        WV_AndroidCallJS.androidCallJSCustom1(this, "Up_Load_BD",
                                mWebView, cameraCallbackMethod, BaiduFileUtil.nowPath);
                    }
                } else {
                    DebugFlags.logE("接收拍照返回Key为空");
                    WV_AndroidCallJS.androidCallJSCustom1(this, "Up_Load_BD",
                            mWebView, cameraCallbackMethod, "ERROR");
                }
            }
        }
        // Back from the system location settings: location starts only if GPS is now on; otherwise
        // nothing is reported to the page.
        if (requestCode == LocationFactory.LOCATION_CODE) {
            if (locationFactory.isOpenGPS()) excuteLocation(locationFactory);
        }
    }

    /**
     * resultCode -1 is Activity.RESULT_OK. Clip data fills the array with every selected URI, but
     * a non-null data string then replaces the array with that single URI. On cancel, null is
     * delivered, and the callback is cleared so it is used only once.
     */
    @TargetApi(21)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != 2 || UploadMsg2 == null)
            return;
        Uri[] results = null;
        if (resultCode == -1) {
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

    /**
     * 配置要接收的广播
     */
    private IntentFilter mIntentFilter() {
        // "CANCLE" is registered, but onReceive has no branch for it, so such broadcasts fall
        // through without effect.
        IntentFilter attachIntentFilter = new IntentFilter();
        attachIntentFilter.addAction("CANCLE");
        attachIntentFilter.addAction("JavaScriptinterface_BD");
        attachIntentFilter.addAction("CommonDialog_BD");
        return attachIntentFilter;
    }

    /**
     * 广播接收器
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "JavaScriptinterface_BD" broadcasts are dispatched on their "Flag" extra. Some flags
            // are specific to this page by combining dealClassEnd of the class name with a suffix;
            // others carry a "thizz" extra that must equal this class's full name; the remaining
            // flags act on every page that receives them.
            String action = intent.getAction();
            if (action.equals("JavaScriptinterface_BD")) {
                String Flag = intent.getExtras().getString("Flag");
                // Loads the URL sent by the broadcast into this WebView and shows the progress
                // overlay; a null URL only shows a toast and hides the overlay.
                if (Flag != null && Flag.equals("LA_URL_BD")) {
                    String url = intent.getExtras().getString("url");
                    DebugFlags.logE("登录界面广播接收url:" + url);
                    if (url != null && mWebView != null) {
                        ProgressBar_rl.setVisibility(View.VISIBLE);
                        mWebView.loadUrl(url);
                    } else {
                        Toast.makeText(WV6_Camera_Photo.this, "加载失败", Toast.LENGTH_LONG).show();
                        ProgressBar_rl.setVisibility(View.GONE);
                    }
                } else if (Flag != null && Flag.equals("Finish_BD")) {
                    String content = intent.getExtras().getString("content");
                    String force = intent.getExtras().getString("Force");
                    DebugFlags.logD("当前类去掉后面：" + WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + ",收到内容" + content);
                    // The page acts only when the content contains this class's name as returned
                    // by dealClassEnd; "Force" then decides through backJudge between closing the
                    // page and going back.
                    if (content != null && content.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())) != -1) {
                        backJudge(force);
                    }
                } else if (Flag != null && Flag.equals("open_photo_BD")) {
                    // The callback name is stored before the permission request, because
                    // handlePermissionResult and the later picker and crop results read
                    // cameraCallbackMethod.
                    cameraCallbackMethod = intent.getExtras().getString("callbackMethod");
                    requestDangerousPermissions(CommonData.myPermissions, 6);
                } else if (Flag != null && Flag.equals("setJSInfor_BD")) {
                    // Expects JSON such as {"JSMethodName":"f","JSMethodContent":"x"}, which calls
                    // f with "x". optString returns "" for a missing key, so a missing name or
                    // content ends in the "empty data" toast rather than a null.
                    String JsMethodNameAndContent = intent.getExtras().getString("content");
                    try {
                        JSONObject jsonObject = new JSONObject(JsMethodNameAndContent);
                        String JSMethodName = jsonObject.optString("JSMethodName");
                        String JSMethodContent = jsonObject.optString("JSMethodContent");
                        DebugFlags.logE("JSMethodName:" + JSMethodName + "\n,JSMethodContent:" + JSMethodContent);
                        if (JSMethodName != null && JSMethodName.length() > 0 && JSMethodContent != null && JSMethodContent.length() > 0) {
                            WV_AndroidCallJS.androidCallJSCustom1(WV6_Camera_Photo.this, "Up_Load_BD", mWebView, JSMethodName, JSMethodContent);
                        } else {
                            Toast.makeText(context, "解析数据为空！", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
                    }
                } else if (Flag != null && Flag.equals("setJSInforSpecial_BD")) {
                    String JsMethodNameAndContent = intent.getExtras().getString("content");
                    String className = intent.getExtras().getString("specialClass");
                    // Same JSON handling as "setJSInfor_BD", but only when "specialClass" contains
                    // this class's dealClassEnd name, so one page can be addressed among several.
                    if (className != null && className.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())) != -1) {
                        try {
                            JSONObject jsonObject = new JSONObject(JsMethodNameAndContent);
                            String JSMethodName = jsonObject.optString("JSMethodName");
                            String JSMethodContent = jsonObject.optString("JSMethodContent");
                            if (JSMethodName != null && JSMethodName.length() > 0 && JSMethodContent != null && JSMethodContent.length() > 0) {
                                WV_AndroidCallJS.androidCallJSCustom1(WV6_Camera_Photo.this, "Up_Load_BD", mWebView, JSMethodName, JSMethodContent);
                            } else {
                                Toast.makeText(context, "解析数据为空！", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (Flag != null && Flag.equals(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + "IDCard_BD")) {
                    // "1" asks for the ID-card front, "2" for the back, and anything else for a
                    // general photo; the callback is stored before the camera starts so the result
                    // in onActivityResult can reach it.
                    String isFront = intent.getExtras().getString("content");
                    cameraCallbackMethod = intent.getExtras().getString("callbackMethod");
                    startBaiduOCR(isFront);
                } else if (Flag != null && Flag.equals(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + "onResumBackName_BD")) {
                    DebugFlags.logD(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + "类接收JS发过来,onResumBackName");
                    String onResumBackName = intent.getExtras().getString("onResumBackName");
                    // Kept for onResume, which calls it when MyApplication.mFinalCount is 1.
                    WV6_Camera_Photo.this.onResumBackName = onResumBackName;
                } else if (Flag != null && Flag.equals("SEARCH_VIEW_SHOW")) {
                    String SearchViewString = intent.getExtras().getString("content");
                    String jsCallback = intent.getExtras().getString("jsCallback");
                    String thizz = intent.getExtras().getString("thizz");
                    String className = WV6_Camera_Photo.this.getClass().getName();
                    // thizz must equal the full class name exactly; an empty or different value is
                    // only logged.
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(className)) {
                        appSearchView(SearchViewString, jsCallback);
                    } else {
                        DebugFlags.logE("SEARCH_VIEW_SHOW IS ERROR!");
                    }
                } else if (Flag != null && Flag.equals("open_location_BD")) {
                    // The callback is stored even when thizz does not match; the permission
                    // request, and with it location, starts only on a match.
                    locationJSMethod = intent.getExtras().getString("jsCallback");
                    String thizz = intent.getExtras().getString("thizz");
                    String className = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(className)) {
                        requestDangerousPermissions(CommonData.LOCATION_PERMISSIONS, LocationFactory.LOCATION_CODE);
                    } else {
                        DebugFlags.logE("OPEN_LOCATION_BD IS ERROR!");
                    }
                } else if (Flag != null && Flag.equals("TOOLBAR_VIEW_SHOW")) {
                    String contToolbarString = intent.getExtras().getString("content");
                    String dbbType = intent.getExtras().getString("type");
                    String thizz = intent.getExtras().getString("thizz");
                    String className = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(className)) {
                        // The toolbar container and divider are shown before parsing; setToolBar1
                        // and setToolBar2 hide them again if the JSON parses to null.
                        contToolBar.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                        addToolBar(contToolbarString, dbbType);
                    } else {
                        DebugFlags.logE("TOOLBAR_VIEW_SHOW IS ERROR!");
                    }
                } else if (Flag != null && Flag.equals("sliding_show")) {
                    String sliding = intent.getExtras().getString("sliding");
                    String thizz = intent.getExtras().getString("thizz");
                    String className = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(className)) {
                        // Boolean.valueOf gives true only for "true" in any letter case; a missing
                        // or different value turns swipe-back off.
                        Boolean isSliding = Boolean.valueOf(sliding);
                        DebugFlags.logE("SLIDING_SHOW: " + isSliding);
                        //开启滑动返回功能
                        setEnableSliding(isSliding);
                    } else {
                        DebugFlags.logE("SLIDING_SHOW IS ERROR!");
                    }
                } else if (Flag != null && Flag.equals("DOWNLOAD_OFFLINE_RESOURCE")) {
                    String updateUrl = intent.getExtras().getString("updateUrl");
                    String callBackJS = intent.getExtras().getString("callBackJS");
                    String progressBox = intent.getExtras().getString("progress");
                    String thizz = intent.getExtras().getString("thizz");
                    String className = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(className)) {
                        // Hands the update URL, the JS callback, the progress setting and this
                        // WebView to CheckHtmlUpdate, which does the check and download.
                        CheckHtmlUpdate.CheckAssetsIsCopyToSDCard(context, updateUrl, callBackJS, progressBox, mWebView);
                    } else {
                        DebugFlags.logE("DOWNLOAD_OFFLINE_RESOURCE IS ERROR!");
                    }
                }
            } else if (action.equals("CommonDialog_BD")) {
                String Flag = intent.getExtras().getString("Flag");
                String content = intent.getExtras().getString("content");
                // Flag only has to be contained in this class's name; a dialog opened by
                // Open_CommonDialog sends the full name, so indexOf returns 0 and the check
                // passes.
                if (Flag != null && getClass().getName().toString().indexOf(Flag) != -1) {
                    if (content != null && (content.equals("Force_OK") || content.equals("OK"))) {
                        // 当内容为强制退出或者OK时，执行以下动作
                        WV6_Camera_Photo.this.finish();
                    }
                }
            }
        }
    };

    /**
     * 用于处理WebView加载时的Handler
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Message 1 counts as a load timeout only while progress is below 100: the
                    // timer is stopped and the error overlay is shown; a finished load ignores the
                    // message.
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
     * webview加载失败
     */
    private void loadError() {
        // Shows the error overlay with its refresh and close buttons and hides the progress
        // overlay.
        DebugFlags.logE("执行loadError()！");
        error_rl.setVisibility(View.VISIBLE);
        Toast.makeText(this, "加载失败！", Toast.LENGTH_SHORT).show();
        ProgressBar_rl.setVisibility(View.GONE);
    }

    /**
     * Activity销毁，释放WebView内存
     */
    @Override
    protected void onDestroy() {
        if (sInstance == this) {
            sInstance = null;
        }
        // The page is removed from StackManager before the WebView is destroyed, so no stack entry
        // is left pointing at a destroyed WebView.
        StackManager.deleteActivityStack(this);
        WV_WebViewSettings.destroyWebView(this, mWebView);
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch keeps onDestroy running so super.onDestroy is still reached.
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * 友盟推送
     */
    PushAgent mPushAgent;

    /**
     * 初始化百度离线OCR
     */
    private void initBaiduCameraNativeHelper() {
        // Initialises the SDK's native camera helper with the OCR license. Errors 10, 11 and 12
        // get readable log messages and other codes are logged as numbers; any error clears the
        // native flag in preferences, so startBaiduOCR then launches the camera without the native
        // options.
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
     * 使用百度OCR开始扫描，并返回正反面类型
     */
    private void startBaiduOCR(String isFront) {
        // 用于保存拍照结果的地址
        BaiduFileUtil.nowPath = BaiduFileUtil.getSaveFile(getApplication()).getAbsolutePath();
        // The output file is deleted before the camera writes to it; nowPath is a shared static
        // read again in onActivityResult, so a second capture started before the first returns
        // would overwrite it.
        BaiduFileUtil.checkDeleteFile(BaiduFileUtil.nowPath);
        // For the front and the back, the native flag in preferences decides whether
        // KEY_NATIVE_ENABLE and KEY_NATIVE_MANUAL are added; a null or other value skips both and
        // opens the general camera.
        if (isFront != null && isFront.equals("1")) {
            // 正面照片
            if (spUtils.getBaiduOCRCameraNative_Flag()) {
                Intent intent = new Intent(WV6_Camera_Photo.this, CameraActivity.class);
                intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, BaiduFileUtil.nowPath);
                intent.putExtra(CameraActivity.KEY_NATIVE_ENABLE, true);
                // KEY_NATIVE_MANUAL设置了之后CameraActivity中不再设置自动触发
                intent.putExtra(CameraActivity.KEY_NATIVE_MANUAL, true);
                intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_ID_CARD_FRONT);
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
            } else {
                Intent intent = new Intent(WV6_Camera_Photo.this, CameraActivity.class);
                intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, BaiduFileUtil.nowPath);
                intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_ID_CARD_FRONT);
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
            }
        } else if (isFront != null && isFront.equals("2")) {
            // 反面照片
            if (spUtils.getBaiduOCRCameraNative_Flag()) {
                Intent intent = new Intent(WV6_Camera_Photo.this, CameraActivity.class);
                intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, BaiduFileUtil.nowPath);
                intent.putExtra(CameraActivity.KEY_NATIVE_ENABLE, true);
                // KEY_NATIVE_MANUAL设置了之后CameraActivity中不再设置自动触发
                intent.putExtra(CameraActivity.KEY_NATIVE_MANUAL, true);
                intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_ID_CARD_BACK);
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
            } else {
                Intent intent = new Intent(WV6_Camera_Photo.this, CameraActivity.class);
                intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, BaiduFileUtil.nowPath);
                intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_ID_CARD_BACK);
                // Only this non-native back-side branch also passes the raw isFront value as
                // "cameraType".
                intent.putExtra("cameraType", isFront);
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
            }
        } else {
            // 拍照照片，不区分正反面
            Intent intent = new Intent(WV6_Camera_Photo.this, CameraActivity.class);
            intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, BaiduFileUtil.nowPath);
            intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_GENERAL);
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        }
    }

    /**
     * 识别身份证图片
     *
     * @param idCardSide
     * @param filePath
     */
    private void recIDCard(String idCardSide, String filePath) {
        // Runs only after a token flag has been stored in preferences, otherwise it shows the "not
        // registered" toast. It sends the file with the given card side, direction detection and
        // image quality 20, and both the result and any error are only logged.
        DebugFlags.logE("正在识别图片：" + filePath);
        if (spUtils.getBaiduOCRToken_Flag()) {
            // 查看是否获取过token，如果没有不执行下面代码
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
                        //打印识别结果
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

    /**
     * @param mSearchData 一个Json字符串
     *                    {"placeholder":"提示消息","width":"宽","height":"高","x":"x","y":"y","color":"color"}
     * @param callback    回调方法名
     */
    private void appSearchView(String mSearchData, String callback) {
        // Both the JSON and the callback name must be non-empty, otherwise nothing happens. Any
        // previous search view is removed first, so at most one is shown. Non-numeric x, y, width
        // or height strings make Float.valueOf or Integer.valueOf throw NumberFormatException.
        if (!(TextUtils.isEmpty(mSearchData)) && !(TextUtils.isEmpty(callback))) {
            //解析json串
            Gson gson = new Gson();
            SearchBean searchBean = gson.fromJson(mSearchData, SearchBean.class);
            DebugFlags.logE("appSearchView:  " + mSearchData + "--------" + "callback: " + callback);
            DebugFlags.logD("xian cheng 是: " + Thread.currentThread().getName());
            if (searchView != null) {
                relativeLayout.removeView(searchView);
            }
            searchView = new SearchView(context);
            // Missing x or y puts the view at 0.
            searchView.setX(searchBean.getX() != null ? Float.valueOf(searchBean.getX()) : 0);
            searchView.setY(searchBean.getY() != null ? Float.valueOf(searchBean.getY()) : 0);
            searchView.setQueryHint(TextUtils.isEmpty(searchBean.getPlaceholder()) ? "" : searchBean.getPlaceholder());
            searchView.setIconifiedByDefault(false);
            // Autofocus only when the "autofocus" value parses as true; the view then grabs focus
            // and expands.
            if (!TextUtils.isEmpty(searchBean.getAutofocus()) && Boolean.valueOf(searchBean.getAutofocus())) {
                searchView.setFocusable(true);
                searchView.requestFocusFromTouch();
                searchView.setIconified(false);
            }
            // A negative left padding pulls the search view's contents slightly to the left.
            searchView.setPadding(-10, 0, 0, 0);
            //设置布局
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
            // Sizes are in pixels: a missing width fills the parent, and a missing height gives
            // 40.
            layoutParams.width = searchBean.getWidth() != null ? Integer.valueOf(searchBean.getWidth()) : LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = searchBean.getHeight() != null ? Integer.valueOf(searchBean.getHeight()) : 40;
            searchView.setLayoutParams(layoutParams);

            // An empty color keeps the SearchView's default background; a value containing "#" is
            // parsed; any other value gives white. Color.parseColor throws
            // IllegalArgumentException for a malformed value such as "#12".
            if (!TextUtils.isEmpty(searchBean.getBackgroundColor())) {
                if (searchBean.getBackgroundColor().indexOf("#") != -1) {
                    searchView.setBackgroundColor(!TextUtils.isEmpty(searchBean.getBackgroundColor()) ? Color.parseColor(searchBean.getBackgroundColor()) : Color.WHITE);
                } else {
                    //默认给白色
                    searchView.setBackgroundColor(Color.WHITE);
                }
            }
            //获取SearchView内部输入框的id
            int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            //获取设置文字的TextView
            TextView textView = (TextView) searchView.findViewById(id);
            //文字颜色
            textView.setTextColor(TextUtils.isEmpty(searchBean.getColor()) ? Color.GRAY : Color.parseColor(searchBean.getColor()));
            // The text view is found through the platform id "android:id/search_src_text"; its
            // text color defaults to gray and its size to 16 when those values are missing.
            textView.setHintTextColor(Color.parseColor("#CCCCCC"));
            //文字大小
            textView.setTextSize(TextUtils.isEmpty(searchBean.getFontSize()) ? 16 : Float.valueOf(searchBean.getFontSize()));
            textView.setPadding(5, 0, 0, 0);
            // Inserted at child index 3, which needs relativeLayout to already hold at least three
            // children, or addView throws IndexOutOfBoundsException.
            relativeLayout.addView(searchView, 3);
            //去掉下划线
            takeOutUnderLine(searchView);
            //触发事件
            settingEvent(searchView, callback);
        }
    }

    private SearchView searchView;

    //相对布局
    private RelativeLayout relativeLayout;

    /**
     * Submitting always calls the JS callback with the query, even an empty one, after the toast
     * and after dropping focus; typing only calls it when the text becomes empty, with "".
     */
    private void settingEvent(SearchView searchViews, String jsCallback) {
        if (searchViews != null && !TextUtils.isEmpty(jsCallback)) {
            searchViews.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    DebugFlags.logD("onQueryTextSubmit,query：" + query);
                    if (TextUtils.isEmpty(query)) {
                        Toast.makeText(context, "请输入要搜索的内容...", Toast.LENGTH_SHORT).show();
                    }
                    searchViews.setFocusable(false);
                    searchViews.clearFocus();
                    WV_AndroidCallJS.androidCallJSCustom1(WV6_Camera_Photo.this.context, "Up_Load_BD", mWebView, jsCallback, query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (TextUtils.isEmpty(newText)) {
                        WV_AndroidCallJS.androidCallJSCustom1(WV6_Camera_Photo.this.context, "Up_Load_BD", mWebView, jsCallback, "");
                    }
                    DebugFlags.logD("onQueryTextChange,newText：" + newText);
                    return false;
                }
            });
        } else {
            Toast.makeText(context, "回调的js方法不存在...", Toast.LENGTH_SHORT).show();
        }
    }

    //去掉下划线
    private void takeOutUnderLine(SearchView searchView1) {
        // Looks up SearchView's private "mSearchPlate" field by reflection and makes its
        // background transparent; if the field is missing or cannot be read, the exception is
        // logged and the default underline stays.
        if (searchView1 != null) {
            try {
                Class<?> argClass = searchView1.getClass();
                // mSearchPlate是SearchView父布局的名字
                Field ownField = argClass.getDeclaredField("mSearchPlate");
                ownField.setAccessible(true);
                View mView = (View) ownField.get(searchView1);
                // 设置背景
                mView.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private LocationFactory locationFactory;

    /**
     * js的回调方法
     */
    private String locationJSMethod;

    /**
     * 开启定位功能，并弹出确定框
     */
    private void openLocation(Context context, String jsCallback) {
        // The jsCallback argument is not used: results go through excuteLocation, which reads the
        // locationJSMethod field at the moment each location arrives.
        locationFactory = LocationFactory.getInstance();
        locationFactory.initSetting(context);
        startLocation(locationFactory);
    }

    /**
     * 回调js的方法
     *
     * @param location
     */
    public void callBackJS(Location location, String jsCallback) {
        // success is "1" when either coordinate is non-zero; exactly 0,0 reports "0" but still
        // includes the coordinates; a null location reports "0" with no coordinates set. For
        // example, 0.0, 31.2 gives "1". The bean is serialised with Gson and sent to the given
        // callback.
        LocationBean locationBean = new LocationBean();
        if (location != null) {
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            if (longitude != 0 || latitude != 0) {
                /**
                 * 返回相关数据给前端
                 */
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
     * 开始地图定位，GPS未打开时提示打开
     *
     * @param locationFactory
     */
    private void startLocation(LocationFactory locationFactory) {
        // With GPS off, a dialog can open the system location settings under LOCATION_CODE, and
        // onActivityResult checks GPS again when the user comes back; choosing cancel sends
        // nothing to the page.
        if (locationFactory.isOpenGPS()) {
            excuteLocation(locationFactory);
        } else {
            //没有打开GPS
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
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

    /**
     * 执行获取当前地位
     */
    private void excuteLocation(LocationFactory locationFactory) {
        // Both the first result and every later change call back into JS, so the page can receive
        // the callback many times.
        locationFactory.startLocation(new LocationFactory.OnLocationResultListener() {
            @Override
            public void onLocationResult(Location location) {
                callBackJS(location, locationJSMethod);
            }

            @Override
            public void OnLocationChange(Location location) {
                //位置改变的时候回调
                callBackJS(location, locationJSMethod);
            }
        });
    }

    private View divider;
    private View contToolBar;
    private TextView customTitle;
    /**
     * addToolBar sets one of these two and sets the other to null, and onOptionsItemSelected picks
     * its handling by whichever is non-null.
     */
    private ToolBarBean toolBarBean;
    private ToolBarTwoBean toolBarTwoBean;
    /**
     * Captured in onPrepareOptionsMenu; setToolBar1 and setToolBar2 call removeGroup on it and
     * would throw NullPointerException if a toolbar broadcast came in before the menu was
     * prepared.
     */
    private Menu menu;
    private ToolBarBean.ButtonListBean buttonBean;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        this.menu = menu;
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item sends a fixed text to the toolbar's JS method and consumes the event. Each
        // button whose id matches sends its id as text, then the event still goes on to the
        // superclass.
        if (toolBarBean != null) {
            if (item.getItemId() == android.R.id.home) {
                String callJsMethod = toolBarBean.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, "点击系统返回按键...");
                return true;
            }
            List<ToolBarBean.ButtonListBean> buttonList = toolBarBean.getButtonList();
            if (buttonList != null && buttonList.size() > 0) {
                for (int i = 0; i < buttonList.size(); i++) {
                    ToolBarBean.ButtonListBean buttonListBean = buttonList.get(i);
                    if (buttonListBean != null && item.getItemId() == buttonListBean.getItemId()) {
                        String callJsMethod = buttonListBean.getCallJsMethod();
                        WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, buttonListBean.getItemId() + "");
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
            if (buttonBean1 != null && item.getItemId() == buttonBean1.getItemId()) {
                String callJsMethod = buttonBean1.getCallJsMethod();
                // Only the single first button returns true at once; matches in the button list
                // fall through to super after the call.
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, buttonBean1.getItemId() + "");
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
                            WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, buttonBeanListBean.getItemId() + "");

                        }
                    }

                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void addToolBar(String toolbarString, String type) {
        /**
         * 接收ToolBar相关参数
         */
        Gson gson = new Gson();
        // A non-empty type other than "0" selects ToolBarBean; "0", an empty value or null selects
        // ToolBarTwoBean. For example, type "1" builds the list-style toolbar, and a missing type
        // builds the two-button style.
        if (!TextUtils.isEmpty(type) && !"0".equals(type)) {
            toolBarTwoBean = null;
            toolBarBean = gson.fromJson(toolbarString, ToolBarBean.class);
            setToolBar1(toolBarBean);
        } else {
            toolBarBean = null;
            toolBarTwoBean = gson.fromJson(toolbarString, ToolBarTwoBean.class);
            setToolBar2(toolBarTwoBean);
        }
    }

    private void setToolBar1(ToolBarBean toolBarBean) {
        // Gson returns null for empty JSON input, which hides the toolbar container and divider
        // again.
        if (toolBarBean == null) {
            contToolBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }
        // Every toolbar item is added to group 0, so removing that group clears the items of any
        // earlier toolbar before the new ones are added.
        menu.removeGroup(0);
        List<ToolBarBean.ButtonListBean> buttonList = toolBarBean.getButtonList();
        if (buttonList != null && buttonList.size() > 0) {
            // With buttons, the title has no right padding; with no buttons, a right padding of 80
            // is added.
            customTitle.setPadding(0, 0, 0, 0);
            //添加右侧按钮
            for (int i = 0; i < buttonList.size(); i++) {
                buttonBean = buttonList.get(i);
                MenuItem add = menu.add(0, buttonBean.getItemId(), i, buttonBean.getTitle());
                if (!TextUtils.isEmpty(buttonBean.getIcon())) {
                    add.setIcon(this.getResources().getIdentifier(buttonBean.getIcon(), "mipmap", context.getPackageName()));
                }
                // Menu order follows list position: the first two buttons show if there is room,
                // and from the third on they go to the overflow. Four buttons give two in the bar
                // and two in the overflow.
                if (i > 1) {
                    //从第三个按钮起收入溢出菜单
                    add.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                } else {
                    add.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }
            }
        } else {
            customTitle.setPadding(0, 0, 80, 0);
        }
        //设置标题
        customTitle.setText(TextUtils.isEmpty(toolBarBean.getTitle()) ? "" : toolBarBean.getTitle());
        // A missing text color gives white; a malformed color string makes Color.parseColor throw
        // IllegalArgumentException.
        customTitle.setTextColor(TextUtils.isEmpty(toolBarBean.getTextColor()) ? Color.WHITE : Color.parseColor(toolBarBean.getTextColor()));
        //设置背景色
        if (!TextUtils.isEmpty(toolBarBean.getBackgroundColor())) {
            // The same background color is used for the toolbar and the status bar.
            setToolBarBGColor(Color.parseColor(toolBarBean.getBackgroundColor()));
            //设置状态栏
            setStatusBarColor(Color.parseColor(toolBarBean.getBackgroundColor()));
        }
        if (!TextUtils.isEmpty(toolBarBean.getBackIcon())) {
            int identifier = this.getResources().getIdentifier(toolBarBean.getBackIcon(), "mipmap", context.getPackageName());
            // getIdentifier returns 0 when no mipmap has that name, so an unknown back-icon name
            // keeps the current icon.
            if (identifier > 0)
                setActionBarIcon(identifier);
        }
    }

    private void setToolBar2(ToolBarTwoBean toolBarTwoBean) {
        if (toolBarTwoBean == null) {
            contToolBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }
        // The first button gets order 0 and shows if there is room. The second button either
        // becomes an overflow icon with its list items at orders i+1 in the overflow, or, without
        // a list, one item at order 2 that is always shown.
        menu.removeGroup(0);
        ToolBarTwoBean.ButtonBean1Bean buttonBean1 = toolBarTwoBean.getButtonBean1();
        if (buttonBean1 != null) {
            customTitle.setPadding(0, 0, 0, 0);
            MenuItem menuItem = menu.add(0, buttonBean1.getItemId(), 0, buttonBean1.getTitle());
            if (!TextUtils.isEmpty(buttonBean1.getIcon())) {
                menuItem.setIcon(this.getResources().getIdentifier(buttonBean1.getIcon(), "mipmap", context.getPackageName()));
            }
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        } else {
            customTitle.setPadding(0, 0, 80, 0);
        }
        ToolBarTwoBean.ButtonBean2Bean buttonBean2 = toolBarTwoBean.getButtonBean2();
        if (buttonBean2 != null) {
            // The last branch decides the padding: if buttonBean1 is null but buttonBean2 exists,
            // the padding of 80 set above is reset to 0 here.
            customTitle.setPadding(0, 0, 0, 0);
            List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanList = buttonBean2.getButtonBeanList();
            if (buttonBeanList != null && buttonBeanList.size() > 0) {
                // The overflow icon is replaced only when the icon name resolves to an existing
                // mipmap; the items below still resolve their icons one by one.
                if (!TextUtils.isEmpty(buttonBean2.getIcon()) && getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()) > 0) {
                    setToolBarOverFlowIcon(ContextCompat.getDrawable(this, this.getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName())));
                }
                for (int i = 0; i < buttonBeanList.size(); i++) {
                    ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean buttonBeanListBean = buttonBeanList.get(i);
                    MenuItem add = menu.add(0, buttonBeanListBean.getItemId(), i + 1, buttonBeanListBean.getTitle());
                    if (!TextUtils.isEmpty(buttonBeanListBean.getIcon())) {
                        add.setIcon(this.getResources().getIdentifier(buttonBeanListBean.getIcon(), "mipmap", context.getPackageName()));
                    }
                    add.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }
            } else {
                // Without a list, buttonBean2 becomes a single action that is always visible.
                MenuItem add = menu.add(0, buttonBean2.getItemId(), 2, buttonBean2.getTitle());
                if (!TextUtils.isEmpty(buttonBean2.getIcon())) {
                    add.setIcon(this.getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()));
                }
                add.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        } else {
            customTitle.setPadding(0, 0, 80, 0);
        }
        //设置标题
        customTitle.setText(TextUtils.isEmpty(toolBarTwoBean.getTitle()) ? "" : toolBarTwoBean.getTitle());
        // Same title, color, background and back-icon rules as setToolBar1, applied to the
        // two-button bean.
        customTitle.setTextColor(TextUtils.isEmpty(toolBarTwoBean.getTextColor()) ? Color.WHITE : Color.parseColor(toolBarTwoBean.getTextColor()));
        //设置背景色
        if (!TextUtils.isEmpty(toolBarTwoBean.getBackgroundColor())) {
            setToolBarBGColor(Color.parseColor(toolBarTwoBean.getBackgroundColor()));
            //设置状态栏
            setStatusBarColor(Color.parseColor(toolBarTwoBean.getBackgroundColor()));
        }
        if (!TextUtils.isEmpty(toolBarTwoBean.getBackIcon())) {
            int identifier = this.getResources().getIdentifier(toolBarTwoBean.getBackIcon(), "mipmap", context.getPackageName());
            if (identifier > 0)
                setActionBarIcon(identifier);
        }
    }
}
