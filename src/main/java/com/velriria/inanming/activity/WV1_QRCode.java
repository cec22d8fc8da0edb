/*
 * Shows one web page in a WebView, loading the URL from the starting intent and closing when that
 * URL is empty. The page drives the native side through broadcasts on the "JavaScriptinterface_BD"
 * action, whose "Flag" extra picks a task: close or go back, call a script function, show a search
 * box, build a toolbar, toggle side sliding, fetch offline resources or report location. Replies
 * go back through WV_AndroidCallJS, which is given the name of a script function. Broadcast
 * handling stores state that later callbacks read, and toolbar building needs the menu captured in
 * onPrepareOptionsMenu.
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
 * 采用webview加载
 */
public class WV1_QRCode extends SlindingActivity {
    /**
     * The single WebView that loads url; every reply to the page in this class is passed this
     * view.
     */
    WebView mWebView;
    /**
     * Cache flag read from the "isCache" extra and handed to the WebView settings in Setting; it
     * is false unless the extra reads "true" in any letter case.
     */
    private boolean isCache;
    PushAgent mPushAgent;
    RelativeLayout ProgressBar_rl,error_rl;
    Button refresh_bt,cha_bt;
    /**
     * Latest created instance; onDestroy clears it only while it still points to the instance
     * being destroyed, so a newer instance stays reachable.
     */
    public static WV1_QRCode sInstance;
    TextView set_ip_port;
    ImageView new_work_details_headerback;
    /**
     * Script function name that the page registers through the flag built from this class name
     * plus "onResumBackName_BD"; onResume calls it when it is non-empty.
     */
    private String onResumBackName = "";
    Timer timer;TimerTask tt;//此处计时器用来计算页面加载超过一定时间认为是加载失败了
    /**
     * Pending file chooser callbacks: request code 1 answers mUploadMessage with one Uri and code
     * 2 answers UploadMsg2 with an array. Each is set to null after it is answered, so a callback
     * gets exactly one reply.
     */
    private ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> UploadMsg2;

    private SPUtils spUtils;
    String Account = "", Password = "";
    private RelativeLayout relativeLayout;
    private String LocalVersion = "",version = "",versionState ="",versionURL = "",versionDescription = "";
    /**
     * url comes from the "URL" extra and is reused by the refresh button; JSname is passed to the
     * activity stack on each resume.
     */
    String url = "",JSname = "";
    private Context context = this;
    private SearchView searchView;//搜索框（自定义新增）
    /**
     * Set by the "open_location_BD" broadcast before the permission request; every location reply,
     * including the permission-denied "ERROR", is sent to this function.
     */
    private String locationJSMethod;//js传过来的方法
    private LocationFactory locationFactory;//定位工厂单例
    /**
     * Captured in onPrepareOptionsMenu; setToolBar1 and setToolBar2 add items to it, so it must be
     * captured before a toolbar broadcast is handled.
     */
    private Menu menu;//(自定义设置新增)
    /**
     * At most one of the two toolbar beans is non-null after addToolBar; onOptionsItemSelected
     * routes clicks through whichever one is set.
     */
    private ToolBarBean toolBarBean ;
    private ToolBarTwoBean toolBarTwoBean;//显示1个或者2个（自定义）
    /**
     * Holds the button being added in setToolBar1's loop; after the loop it keeps the last one.
     */
    private ToolBarBean.ButtonListBean buttonBean;
    private View divider;  //toolbar下边的分割线
    private View contToolBar; //整个toolbar
    private TextView customTitle; //Toolbar的title

    /**
     * Sets up push, the system bar, the views, the broadcast receiver and the preferences, then
     * reads the intent and loads the page only when url is non-empty. The action bar and button
     * listeners are set up in either case, because finish() only schedules the close and the
     * method keeps running.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view2);
        mPushAgent = PushAgent.getInstance(this);//消息推送
        mPushAgent.onAppStart();
        Utils.initSystemBar(this,R.color.sky_blue1);
        sInstance = this;
        // Order matters: views must exist before listeners are attached, para creates spUtils
        // for the refresh button, and getReceivedData fills url and isCache for Setting.
        InitViews();
        // Registered before the page loads, so broadcasts sent while the first page loads are
        // received; onDestroy unregisters it.
        registerReceiver(mReceiver, mIntentFilter());//注册广播
        para();
        getReceivedData();
        //判断一下是否携带了一些必传参数
        if(url != null && url.length() != 0){//携带进url才执行
            WV_WebViewSettings.synCookies(this,url);
            Setting();//webView启用
        }else {
            DebugFlags.logE(getClass().getName()+"中url为空，不再加载webview，关闭类");
            finish();
        }
        //设置状态栏颜色
        setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setSupportActionBar();
        setSupportArrowActionBar(true);
        // Retry hides the error layer and loads the original url again, not the page that was last
        // shown.
        refresh_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                error_rl.setVisibility(View.GONE);
                WV_WebViewSettings.webViewloadUrl(WV1_QRCode.this,mWebView,url);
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
     * Refreshes this activity's entry in the activity stack on every resume. Then, only while
     * MyApplication.mFinalCount equals 1 and a resume function has been registered, it calls that
     * function with empty data.
     */
    @Override
    protected void onResume() {
        super.onResume();
        StackManager.updateActivityStack(this,JSname,mWebView);
        //回到前台时调用JS记录的方法
        if(MyApplication.mFinalCount == 1){
            if(onResumBackName != null && onResumBackName.length()>0){
                if(mWebView != null){
                    WV_AndroidCallJS.androidCallJSCustom1(WV1_QRCode.this, "Up_Load_BD", mWebView,onResumBackName,"");
                }
            }
        }
    }

    /**
     * Handles the location permission result. If granted, location starts with the stored callback
     * name; if denied, a toast is shown and "ERROR" is sent to the same function. Only the granted
     * case returns true directly; the other outcomes go to the base class.
     */
    @Override
    public boolean handlePermissionResult(int requestCode, boolean granted) {
        if (requestCode == LocationFactory.LOCATION_CODE) {
            if (granted) {
                openLocation(context,locationJSMethod);
                return true;
            } else {
                Toast.makeText(this, "定位权限被拒绝！", Toast.LENGTH_LONG).show();
                WV_AndroidCallJS.androidCallJSCustom1(this, "open_location_BD", mWebView,locationJSMethod,"ERROR");
                return super.handlePermissionResult(requestCode, granted);
            }
        }
        return super.handlePermissionResult(requestCode, granted);
    }

    private void para() {
        spUtils = new SPUtils(this,"now_user_sp");
    }

    /**
     * A failure while reading "URL" shows a toast and closes the screen; failures on the other two
     * extras are only logged. A missing "URL" gives null, which onCreate treats like an empty
     * string. isCache uses Boolean.valueOf, so "TRUE" gives true while "yes" or null give false.
     */
    private void getReceivedData() {//得到前面页面传递过来的参数
        Intent intent =getIntent();
        try{
            url = intent.getStringExtra("URL");
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, "链接有问题", Toast.LENGTH_LONG).show();
            finish();
        }
        try {
            JSname = intent.getStringExtra("JSname");//JS方法名字
            isCache = Boolean.valueOf(intent.getStringExtra("isCache"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Binds every view this class touches; it runs before any listener or toolbar code reads these
     * fields. The IP/port text view gets its listener from SetOpenIPPortListener.
     */
    private void InitViews(){
        ProgressBar_rl = (RelativeLayout) findViewById(R.id.web_view2_web_view_ProgressBar_rl);
        error_rl = (RelativeLayout) findViewById(R.id.web_view2_web_view_error_rl);
        refresh_bt = (Button) findViewById(R.id.web_view2_web_view_refresh_bt);
        cha_bt = (Button) findViewById(R.id.web_view2_cha_bt);
        mWebView = (WebView) findViewById(R.id.web_view2_web_view_webView1);
        set_ip_port = (TextView) findViewById(R.id.web_view2_set_ip_port);
        SetOpenIPPortListener.setOpenIPPortListenerControl(this,set_ip_port);
        relativeLayout = (RelativeLayout) findViewById(R.id.content);
        divider = bindViewId(R.id.divider);
        contToolBar = bindViewId(R.id.contToolBar);
        customTitle = (TextView) bindViewId(R.id.customTitle);
    }

    /**
     * Applies the shared WebView settings with the progress and error layers and the cache flag,
     * installs a chrome client that gets the same layers, and only then loads url, so the load
     * runs with those settings.
     */
    private void Setting() {
        WV_WebViewSettings.webViewSettings(this,mWebView,ProgressBar_rl,error_rl,"",isCache);
        mWebView.setWebChromeClient(new WV_MyWebChromeClient(this,mWebView,ProgressBar_rl,error_rl,""));
        WV_WebViewSettings.webViewloadUrl(this,mWebView,url);
    }

    /**
     * Logs the download details and hands the URL to an ACTION_VIEW intent, so the file is opened
     * by another app rather than inside the WebView.
     */
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype,
                                long contentLength) {
        DebugFlags.logE("url="+url);
        DebugFlags.logE("userAgent="+userAgent);
        DebugFlags.logE("contentDisposition="+contentDisposition);
        DebugFlags.logE("mimetype="+mimetype);
        DebugFlags.logE("contentLength="+contentLength);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    //记录JS返回参数1代表返回上页
    private void backJudge(String FinishG) {
        // Only the exact string "1" closes the activity, after a 500 ms delay posted to a Handler
        // on the calling thread. null, "0" or any other value asks WV_WebViewSettings to step back
        // in the WebView.
        if(FinishG != null && FinishG.equals("1")){//界面JS返回，关闭当前界面,0代表返回上个界面
            //延迟500毫秒执行
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    finish();
                }
            }, 500);
        }else {
            WV_WebViewSettings.WebViewGoBack(this,mWebView);
        }
    }

    /**
     * The back key never reaches the base class: it goes through backJudge with "0", which only
     * steps the WebView back. Other keys keep their default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //拦截返回事件，页面JS返回按钮返回，
        if ((keyCode == KeyEvent.KEYCODE_BACK )) {
            backJudge("0");
            return false;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Removes the activity from the stack, releases the WebView, then unregisters the receiver; an
     * exception from unregistering is only logged, so super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        StackManager.deleteActivityStack(WV1_QRCode.this);
        if (sInstance == this) {
            sInstance = null;
        }
        WV_WebViewSettings.destroyWebView(this,mWebView);
        try {
            unregisterReceiver(mReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Dispatches by request code: 1 answers the single-file chooser, 2 the multi-file chooser, and
     * LOCATION_CODE marks the return from the system location settings. For code 1 only an OK
     * result with data yields a Uri; a cancel sends null, so the chooser still gets its reply.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (1 == requestCode) {
            if (null == mUploadMessage)
                return;
            Uri uri = null;
            if (data != null && resultCode == RESULT_OK) {
                uri = data.getData();
            }else {
                uri = null;
            }
            DebugFlags.logE("onActivityResult111");
            // The callback is answered and then cleared, so the next chooser starts with a fresh
            // one.
            mUploadMessage.onReceiveValue(uri);
            mUploadMessage = null;
        }else if (2 == requestCode) {
            try {
                onActivityResultAboveL(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
                DebugFlags.logE("onActivityResult222报错！！！");
            }
        }else if(requestCode == LocationFactory.LOCATION_CODE ){
            if(locationFactory.isOpenGPS()){
                excuteLocation(locationFactory);
            }
        }
    }

    /**
     * Builds the Uri array for code 2. A non-null data string replaces the clip list, so a single
     * pick gives one element; with a null data string and three clip items the array has three. A
     * cancel, or OK without data, passes null.
     */
    @TargetApi(21)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode != 2 || UploadMsg2 == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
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
        // Once this point is reached the callback is answered, null included, and then cleared.
        UploadMsg2.onReceiveValue(results);
        UploadMsg2 = null;
    }

    /**
     * 广播接收的过滤器
     */
    private IntentFilter mIntentFilter() {
        // Two actions are registered, but onReceive acts only on "JavaScriptinterface_BD".
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CANCLE");//取消按钮
        intentFilter.addAction("JavaScriptinterface_BD");
        return intentFilter;
    }

    /**
     * Reads "Flag" from the extras. "LA_URL_BD" loads the given url directly, each other known
     * flag runs its branch, and unknown flags are ignored. Most branches act only when a "thizz",
     * "content", "specialClass" or flag value matches this class's name, so one broadcast can
     * target one screen among several that are listening.
     */
    private final BroadcastReceiver mReceiver  = new BroadcastReceiver(){
        public void onReceive(Context context, Intent intent)
        {
            if(intent.getAction().equals("JavaScriptinterface_BD")){
                String flag = intent.getExtras().getString("Flag");
                if(flag == null || !flag.equals("LA_URL_BD")){
                    // Finish_BD acts when "content" contains this class's name as reduced by
                    // dealClassEnd; "Force" then chooses between closing and going back, as in
                    // backJudge.
                    if(flag != null && flag.equals("Finish_BD")){
                        String obj = intent.getExtras().getString("content");
                        String Force = intent.getExtras().getString("Force");//强制关闭当前界面

                        DebugFlags.logD("当前类去掉后面："+WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())+",收到内容"+obj);
                        if(obj != null && obj.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())) != -1){
                            backJudge(Force);
                        }
                    }else if(flag != null && flag.equals("setJSInfor_BD")){
                        String obj = intent.getExtras().getString("content");
                        try {
                            JSONObject json = new JSONObject(obj);
                            String JSMethodName = json.optString("JSMethodName");//回调js方法
                            String JSMethodContent = json.optString("JSMethodContent");//回调js方法数据
                            if (JSMethodName != null && JSMethodName.length() > 0 && JSMethodContent != null && JSMethodContent.length() > 0) {
                                //主界面js方法调用
                                WV_AndroidCallJS.androidCallJSCustom1(WV1_QRCode.this, "Up_Load_BD", mWebView,JSMethodName,JSMethodContent);
                            }else {
                                Toast.makeText(context,"解析数据为空！",Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context,"解析数据出错！",Toast.LENGTH_LONG).show();
                        }
                    }else if(flag != null && flag.equals("setJSInfor_BD")){
                        String obj = intent.getExtras().getString("content");
                        try {
                            JSONObject json = new JSONObject(obj);
                            String JSMethodName = json.optString("JSMethodName");//回调js方法
                            String JSMethodContent = json.optString("JSMethodContent");//回调js方法数据
                            if (JSMethodName != null && JSMethodName.length() > 0 && JSMethodContent != null && JSMethodContent.length() > 0) {
                                //主界面js方法调用
                                WV_AndroidCallJS.androidCallJSCustom1(WV1_QRCode.this, "Up_Load_BD", mWebView,JSMethodName,JSMethodContent);
                            }else {
                                Toast.makeText(context,"解析数据为空！",Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context,"解析数据出错！",Toast.LENGTH_LONG).show();
                        }
                    }else if(flag != null && flag.equals("setJSInforSpecial_BD")){
                        String obj = intent.getExtras().getString("content");
                        String obj1 = intent.getExtras().getString("specialClass");
                        if(obj1 != null && obj1.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())) != -1){
                            try {
                                JSONObject json = new JSONObject(obj);
                                String JSMethodName = json.optString("JSMethodName");//回调js方法
                                String JSMethodContent = json.optString("JSMethodContent");//回调js方法数据
                                if (JSMethodName != null && JSMethodName.length() > 0 && JSMethodContent != null && JSMethodContent.length() > 0) {
                                    //主界面js方法调用
                                    WV_AndroidCallJS.androidCallJSCustom1(WV1_QRCode.this, "Up_Load_BD", mWebView,JSMethodName,JSMethodContent);
                                }else {
                                    Toast.makeText(context,"解析数据为空！",Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(context,"解析数据出错！",Toast.LENGTH_LONG).show();
                            }
                        }
                    }else if(flag != null && flag.equals(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())+"onResumBackName_BD")){
                        //接收js信息
                        DebugFlags.logD(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())+"类接收JS发过来,"+"onResumBackName");
                        String obj = intent.getExtras().getString("onResumBackName");
                        onResumBackName = obj;
                    }else if (flag != null && flag.equals("SEARCH_VIEW_SHOW")) {
                        String content = intent.getExtras().getString("content");
                        String jsCallback = intent.getExtras().getString("jsCallback");
                        String thiz = intent.getExtras().getString("thizz");
                        String currentContextClassName = WV1_QRCode.this.getClass().getName();

                        if (!TextUtils.isEmpty(thiz) && thiz.equals(currentContextClassName)) {
                            appSearchView(content, jsCallback);
                        } else {
                            DebugFlags.logE("SEARCH_VIEW_SHOW IS ERROR!");
                        }

                    } else if (flag != null && flag.equals("open_location_BD")) {
                        locationJSMethod = intent.getExtras().getString("jsCallback");
                        String thiz = intent.getExtras().getString("thizz");
                        String currentContextClassName = context.getClass().getName();
                        if (!TextUtils.isEmpty(thiz) && thiz.equals(currentContextClassName)) {
                            requestDangerousPermissions(CommonData.LOCATION_PERMISSIONS, LocationFactory.LOCATION_CODE);
                        } else {
                            DebugFlags.logE("OPEN_LOCATION_BD IS ERROR!");
                        }
                    } else if (flag != null && flag.equals("TOOLBAR_VIEW_SHOW")) {
                        String content = intent.getExtras().getString("content");
                        String type = intent.getExtras().getString("type");
                        String thiz = intent.getExtras().getString("thizz");
                        String currentContextClassName = context.getClass().getName();
                        if (!TextUtils.isEmpty(thiz) && thiz.equals(currentContextClassName)) {
                            contToolBar.setVisibility(View.VISIBLE);
                            divider.setVisibility(View.VISIBLE);
                            addToolBar(content, type);
                        } else {
                            DebugFlags.logE("TOOLBAR_VIEW_SHOW IS ERROR!");
                        }
                    } else if (flag != null && flag.equals("sliding_show")) {//控制app是否能够侧边滑动
                        String content = intent.getExtras().getString("sliding");
                        String thiz = intent.getExtras().getString("thizz");
                        String currentContextClassName = context.getClass().getName();
                        if (!TextUtils.isEmpty(thiz) && thiz.equals(currentContextClassName)) {
                            Boolean sliding = Boolean.valueOf(content);
                            DebugFlags.logE("SLIDING_SHOW: " + sliding);
                            setEnableSliding(sliding);
                        } else {
                            DebugFlags.logE("SLIDING_SHOW IS ERROR!");
                        }
                    } else if (flag != null && flag.equals("DOWNLOAD_OFFLINE_RESOURCE")) {
                        String updateUrl = intent.getExtras().getString("updateUrl");
                        String callBackJS = intent.getExtras().getString("callBackJS");
                        String progress = intent.getExtras().getString("progress");
                        String thiz = intent.getExtras().getString("thizz");
                        String currentContextClassName = context.getClass().getName();

                        if (!TextUtils.isEmpty(thiz) && thiz.equals(currentContextClassName)) {
                            CheckHtmlUpdate.CheckAssetsIsCopyToSDCard(context, updateUrl, callBackJS, progress, mWebView);
                        } else {
                            DebugFlags.logE("DOWNLOAD_OFFLINE_RESOURCE IS ERROR!");
                        }
                    }

                }else {
                    // LA_URL_BD: this screen loads the given url without a class check and shows
                    // the progress layer first; a null url or a missing WebView gives a failure
                    // toast and hides the layer.
                    String URL = intent.getExtras().getString("url");
                    DebugFlags.logE("登录界面广播接收url:"+URL);
                    if(URL != null && mWebView != null){
                        ProgressBar_rl.setVisibility(View.VISIBLE);//重新加载
                        mWebView.loadUrl(URL);
                    }else {
                        Toast.makeText(WV1_QRCode.this, "加载失败", Toast.LENGTH_LONG).show();
                        ProgressBar_rl.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    /**
     * Message 1 is a load timeout check: if the page is still under 100 percent, the timer is
     * stopped and loadError shows the error layer.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                if(mWebView.getProgress() < 100){
                    timer.cancel();
                    timer.purge();
                    loadError();
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Shows the retry layer and hides progress; the refresh button hides the layer again.
     */
    private void loadError(){
        DebugFlags.logE("执行loadError()！");
        error_rl.setVisibility(View.VISIBLE);
        Toast.makeText(WV1_QRCode.this, "加载失败！", Toast.LENGTH_SHORT).show();
        ProgressBar_rl.setVisibility(View.GONE);
    }

    //显示搜索框
    private void appSearchView(String content, String jsCallback) {
        // Does nothing unless both the JSON and the callback name are non-empty. Any earlier
        // search box is removed first, so at most one exists. Position comes from x and y (default
        // 0), width from width (default MATCH_PARENT) and height from height (default 40 pixels).
        // Each value is parsed from a string, so "120" gives 120.
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(jsCallback)) {
            SearchBean searchBean = new Gson().fromJson(content, SearchBean.class);
            DebugFlags.logE("appSearchView:  " + content + "--------callback: " + jsCallback);
            DebugFlags.logD("xian cheng 是: " + Thread.currentThread().getName());
            if (searchView != null) {
                relativeLayout.removeView(searchView);
            }
            searchView = new SearchView(context);
            searchView.setX(searchBean.getX() != null ? Float.valueOf(searchBean.getX()) : 0);
            searchView.setY(searchBean.getY() != null ? Float.valueOf(searchBean.getY()) : 0);
            searchView.setQueryHint(TextUtils.isEmpty(searchBean.getPlaceholder()) ? "" : searchBean.getPlaceholder());
            searchView.setIconifiedByDefault(false);
            if (!TextUtils.isEmpty(searchBean.getAutofocus()) && Boolean.valueOf(searchBean.getAutofocus())) {
                searchView.setFocusable(true);
                searchView.requestFocusFromTouch();
                searchView.setIconified(false);
            }
            searchView.setPadding(-10, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
            params.width = searchBean.getWidth() != null ? Integer.valueOf(searchBean.getWidth()) : LinearLayout.LayoutParams.MATCH_PARENT;
            params.height = searchBean.getHeight() != null ? Integer.valueOf(searchBean.getHeight()) : 40;
            searchView.setLayoutParams(params);
            // Only colors containing "#" are parsed: "#FF0000" gives red, "red" gives white, and
            // an empty value keeps the default background.
            if (!TextUtils.isEmpty(searchBean.getBackgroundColor())) {
                if (searchBean.getBackgroundColor().indexOf("#") != -1) {
                    searchView.setBackgroundColor(!TextUtils.isEmpty(searchBean.getBackgroundColor()) ? Color.parseColor(searchBean.getBackgroundColor()) : Color.WHITE);
                } else {
                    searchView.setBackgroundColor(Color.WHITE);
                }
            }
            // Looks up the platform's query text view by its resource name to style its text, hint
            // and size; the font size defaults to 16 and the text color to gray.
            int id = searchView.getContext()
                    .getResources()
                    .getIdentifier("android:id/search_src_text", null, null);
            TextView textView = (TextView) searchView.findViewById(id);
            textView.setTextColor(TextUtils.isEmpty(searchBean.getColor()) ? Color.GRAY : Color.parseColor(searchBean.getColor()));
            textView.setHintTextColor(Color.parseColor("#CCCCCC"));
            textView.setTextSize(TextUtils.isEmpty(searchBean.getFontSize()) ? 16 : Float.valueOf(searchBean.getFontSize()));
            textView.setPadding(5, 0, 0, 0);

            // The box is inserted at child index 3 of the content layout; then its underline is
            // removed and its listeners are attached.
            relativeLayout.addView(searchView, 3);
            takeOutUnderLine(searchView);
            settingEvent(searchView, jsCallback);
        }
    }

    /**
     * Submit always sends the query to jsCallback, even an empty one after the toast, and clears
     * focus. Clearing the text sends an empty string to the same function, while other edits are
     * only logged. Returning false from the change handler leaves the default behavior in place.
     */
    private void settingEvent(final SearchView searchView, final String jsCallback) {
        if (searchView == null || TextUtils.isEmpty(jsCallback)) {
            Toast.makeText(context, "回调的js方法不存在...", Toast.LENGTH_SHORT).show();
            return;
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                DebugFlags.logD("onQueryTextSubmit,query：" + query);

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
                if (TextUtils.isEmpty(newText)) {
                    WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, jsCallback, "");
                }
                DebugFlags.logD("onQueryTextChange,newText：" + newText);
                return false;
            }
        });
    }

    //通过反射去掉搜索框的下划线背景
    private void takeOutUnderLine(SearchView searchView) {
        // Reads the private mSearchPlate field of SearchView by reflection and makes it
        // transparent; if the field is missing or inaccessible, the exception is only logged and
        // the box keeps its underline.
        if (searchView == null) {
            return;
        }
        try {
            Class<?> argClass = searchView.getClass();
            Field ownField = argClass.getDeclaredField("mSearchPlate");
            ownField.setAccessible(true);
            View mView = (View) ownField.get(searchView);
            mView.setBackgroundColor(Color.TRANSPARENT);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开gps，并发送位置信息
     */
    private void openLocation(Context context, String jsCallback) {
        // Gets the shared LocationFactory, initializes it with the context and starts location;
        // excuteLocation addresses its replies through locationJSMethod.
        locationFactory = LocationFactory.getInstance();
        locationFactory.initSetting(context);
        startLocation(locationFactory);

    }
    /**
     * Builds a LocationBean and sends it as JSON to jsCallback under "open_location_BD". A null
     * location sends only success "0", with no coordinates.
     */
    public void callBackJS(Location location, String jsCallback) {
        LocationBean locationBean = new LocationBean();
        if (null != location) {
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            // A fix counts as a success when either coordinate is nonzero. For example,
            // longitude 116.4 and latitude 39.9 give "1", and so do longitude -58.4 and latitude
            // -34.6. Only 0,0 gives "0", but the coordinates are still sent.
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
        String locationJson = new Gson().toJson(locationBean);
        DebugFlags.logD("callBackJS   locationJson: " + locationJson);
        WV_AndroidCallJS.androidCallJSCustom1(context, "open_location_BD", mWebView,jsCallback, locationJson);
    }

    /**
     * Starts location at once when GPS is on. Otherwise a dialog offers the system location
     * settings, opened for result with LOCATION_CODE so onActivityResult can try again. Cancelling
     * the dialog sends nothing to the page.
     */
    private void startLocation(LocationFactory factory) {
        if (factory.isOpenGPS()) {
            excuteLocation(factory);
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialog);
            alertDialog.setIcon(getDrawable(R.mipmap.ic_launcher_round));
            alertDialog.setTitle("GPS定位服务");
            alertDialog.setMessage("GPS未打开，你是否打开?");
            alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, LocationFactory.LOCATION_CODE);
                }
            });
            alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Both the first result and later changes go through callBackJS, so the page function can be
     * called more than once per request.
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
     * Keeps the menu so that later toolbar broadcasts can add items to it.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        this.menu = menu;
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Dispatches through whichever toolbar bean addToolBar set. Home sends a fixed text to the
     * bean's function and returns true. For ToolBarBean, each button with the clicked id calls its
     * function, and the base class still sees the click. For ToolBarTwoBean, button 1 returns
     * true, while list items also fall through to the base class. With neither bean set, the base
     * class handles every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (toolBarBean != null) {
            if (item.getItemId() == android.R.id.home) {
                String callJSMethod = toolBarBean.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJSMethod, "点击系统返回按键...");
                return true;
            }
            List<ToolBarBean.ButtonListBean> buttonList = toolBarBean.getButtonList();
            if (buttonList != null && buttonList.size() > 0) {
                for (int i = 0; i < buttonList.size(); i++) {
                    ToolBarBean.ButtonListBean buttonListBean = buttonList.get(i);
                    if (buttonListBean != null) {
                        if (item.getItemId() == buttonListBean.getItemId()) {
                            String callJSMethod = buttonListBean.getCallJsMethod();
                            WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJSMethod, buttonListBean.getItemId() + "");
                        }
                    }
                }
            }

        }
        if (toolBarTwoBean != null) {
            if (item.getItemId() == android.R.id.home) {
                String callJSMethod = toolBarTwoBean.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJSMethod, "点击系统返回按键...");
                return true;
            }
            ToolBarTwoBean.ButtonBean1Bean buttonBean1 = toolBarTwoBean.getButtonBean1();

            if (buttonBean1 != null) {
                if (item.getItemId() == buttonBean1.getItemId()) {
                    String callJSMethod = buttonBean1.getCallJsMethod();
                    WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJSMethod, buttonBean1.getItemId() + "");
                    return true;
                }
            }
            ToolBarTwoBean.ButtonBean2Bean buttonBean2 = toolBarTwoBean.getButtonBean2();
            if (buttonBean2 != null) {
                List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanList = buttonBean2.getButtonBeanList();
                if (buttonBeanList != null && buttonBeanList.size() > 0) {
                    for (int i = 0; i < buttonBeanList.size(); i++) {
                        ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean buttonBeanListBean = buttonBeanList.get(i);
                        if (buttonBeanListBean != null) {
                            if (item.getItemId() == buttonBeanListBean.getItemId()) {
                                String callJSMethod = buttonBeanListBean.getCallJsMethod();
                                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJSMethod, buttonBeanListBean.getItemId() + "");
                            }
                        }
                    }
                }

            }
        }
        return super.onOptionsItemSelected(item);
    }

    //presenterName 为空或者为"0"时使用ToolBarTwoBean，否则使用ToolBarBean
    private void addToolBar(String content, String presenterName) {

        // A type that is empty or "0" parses a ToolBarTwoBean and any other type a ToolBarBean;
        // the other bean is cleared, so click routing uses only the new one.
        Gson gson = new Gson();
        if (TextUtils.isEmpty(presenterName) || "0".equals(presenterName)) {
             toolBarBean = null;
             toolBarTwoBean = gson.fromJson(content, ToolBarTwoBean.class);
             setToolBar2(toolBarTwoBean);
        } else {
            toolBarTwoBean = null;
            toolBarBean = gson.fromJson(content, ToolBarBean.class);
            setToolBar1(toolBarBean);
        }

    }

    /**
     * A null bean hides the toolbar. Otherwise group 0 is removed first, which clears items added
     * earlier with Menu.NONE, so a second toolbar broadcast replaces the items rather than
     * appending. Icons are mipmap names resolved with getIdentifier.
     */
    private void setToolBar1(ToolBarBean toolBarBean) {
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
                    MenuItem item = menu.add(Menu.NONE, buttonBean.getItemId(), i, buttonBean.getTitle());
                    if(!TextUtils.isEmpty(buttonBean.getIcon())){
                        item.setIcon(getResources().getIdentifier(buttonBean.getIcon(),"mipmap",context.getPackageName()));
                    }
                    // The first two buttons show when there is room and the rest go to overflow:
                    // with four buttons, indices 0 and 1 show while 2 and 3 overflow.
                    if (i > 1) {
                        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    }else {
                        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    }
                }
            } else {
                // Without buttons the title gets 80 pixels of right padding.
                customTitle.setPadding(0, 0, 80, 0);
            }
            customTitle.setText(TextUtils.isEmpty(toolBarBean.getTitle()) ? "" : toolBarBean.getTitle());
            customTitle.setTextColor(TextUtils.isEmpty(toolBarBean.getTextColor()) ? Color.WHITE : Color.parseColor(toolBarBean.getTextColor()));
            // One color string colors both the toolbar and the status bar, for example "#3366FF";
            // a back icon is set only when its name resolves to a resource id above 0.
            if (!TextUtils.isEmpty(toolBarBean.getBackgroundColor())) {
                setToolBarBGColor(Color.parseColor(toolBarBean.getBackgroundColor()));
                setStatusBarColor(Color.parseColor(toolBarBean.getBackgroundColor()));
            }

            if (!TextUtils.isEmpty(toolBarBean.getBackIcon())) {
                int icon = getResources().getIdentifier(toolBarBean.getBackIcon(),"mipmap",context.getPackageName());
                if (icon > 0) {
                    setActionBarIcon(icon);
                }
            }
        }

    }

    /**
     * Same flow for the two-slot layout: button 1 at order 0, then button 2 either as an overflow
     * list or as one item that is always shown.
     */
    private void setToolBar2(ToolBarTwoBean toolBarTwoBean) {
        if (toolBarTwoBean == null) {
            contToolBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            menu.removeGroup(0);
            ToolBarTwoBean.ButtonBean1Bean buttonBean1 = toolBarTwoBean.getButtonBean1();
            if (buttonBean1 != null) {
                customTitle.setPadding(0, 0, 0, 0);
                // Button 1 always takes order 0 and is shown when room allows. An empty icon
                // name leaves it without an icon.
                MenuItem item = menu.add(Menu.NONE, buttonBean1.getItemId(), 0, buttonBean1.getTitle());
                if(!TextUtils.isEmpty(buttonBean1.getIcon())){
                    item.setIcon(getResources().getIdentifier(buttonBean1.getIcon(),"mipmap",context.getPackageName()));
                }
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            } else {
                customTitle.setPadding(0, 0, 80, 0);
            }
            ToolBarTwoBean.ButtonBean2Bean buttonBean2 = toolBarTwoBean.getButtonBean2();

            // Button 2 decides the right padding last: with both buttons absent it is 80, with
            // button 1 alone it also ends at 80, and with any button 2 it is 0.
            if (buttonBean2 != null) { //与button1合起来，一个只能显示2个按钮，buttonBean1+elliopt菜单图标
                customTitle.setPadding(0, 0, 0, 0);
                List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanList = buttonBean2.getButtonBeanList();
                if (buttonBeanList != null && buttonBeanList.size() > 0) {
                    // The overflow icon changes only when its name resolves; list items get orders
                    // 1, 2, 3 and so on after button 1, and they always stay in overflow.
                    if (!TextUtils.isEmpty(buttonBean2.getIcon()) && getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()) > 0) {
                        setToolBarOverFlowIcon(ContextCompat.getDrawable(this,getResources().getIdentifier(buttonBean2.getIcon(),"mipmap",context.getPackageName())));
                    }
                    for (int i = 0; i < buttonBeanList.size(); i++) {
                        ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean buttonBeanListBean = buttonBeanList.get(i);
                        MenuItem item = menu.add(Menu.NONE, buttonBeanListBean.getItemId(), i + 1, buttonBeanListBean.getTitle());
                        if (!TextUtils.isEmpty(buttonBeanListBean.getIcon())) {
                            item.setIcon(getResources().getIdentifier(buttonBeanListBean.getIcon(),"mipmap",context.getPackageName()));
                        }
                        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    }
                } else {
                    // Without a list, button 2 itself becomes one item at order 2 that is always
                    // shown.
                    MenuItem item = menu.add(Menu.NONE, buttonBean2.getItemId(), 2, buttonBean2.getTitle());
                    if (!TextUtils.isEmpty(buttonBean2.getIcon())) {
                        item.setIcon(getResources().getIdentifier(buttonBean2.getIcon(),"mipmap",context.getPackageName()));
                    }
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }


            } else {
                customTitle.setPadding(0, 0, 80, 0);
            }
            customTitle.setText(TextUtils.isEmpty(toolBarTwoBean.getTitle()) ? "" : toolBarTwoBean.getTitle());
            customTitle.setTextColor(TextUtils.isEmpty(toolBarTwoBean.getTextColor()) ? Color.WHITE : Color.parseColor(toolBarTwoBean.getTextColor()));
            // Toolbar and status bar colors and the back icon follow the same rules as in
            // setToolBar1.
            if (!TextUtils.isEmpty(toolBarTwoBean.getBackgroundColor())) {
                setToolBarBGColor(Color.parseColor(toolBarTwoBean.getBackgroundColor()));
                setStatusBarColor(Color.parseColor(toolBarTwoBean.getBackgroundColor()));
            }

            if (!TextUtils.isEmpty(toolBarTwoBean.getBackIcon())) {
                int icon = getResources().getIdentifier(toolBarTwoBean.getBackIcon(),"mipmap",context.getPackageName());
                if (icon > 0) {
                    setActionBarIcon(icon);
                }
            }
        }
    }

}
