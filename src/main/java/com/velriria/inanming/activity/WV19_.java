/*
 * Hosts a WebView page whose URL comes from the launching Intent, and gives that page native
 * features through broadcasts. The JavaScript side sends "JavaScriptinterface_BD" broadcasts whose
 * "Flag" extra picks the action in mReceiver, and results go back to the page through
 * WV_AndroidCallJS.androidCallJSCustom1 with a callback name. The page can request a floating
 * search box, a toolbar menu built from JSON, location with its permission and GPS-settings
 * detours, closing or going back, and offline resource downloads, and onActivityResult returns
 * file-chooser picks to it. Toolbar handling relies on onPrepareOptionsMenu having stored the menu
 * before a toolbar broadcast arrives.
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

public class WV19_ extends SlindingActivity{

    String Account="";//当前登录账号
    String Password="";
    RelativeLayout ProgressBar_rl,error_rl;
    Button refresh_bt,cha_bt;
    TextView set_ip_port;
    WebView mWebView;
    private String LocalVersion ="";//本地的版本号
    private String version="";//服务器的版本号
    private String versionState="";//服务器的更新状态
    private String versionURL="";//服务器的更新下载URL
    private String versionDescription="";//服务器版本更新内容描述
    String url="";
    String JSname="";//需要关闭的JS注册的类名全称
    Timer timer;
    TimerTask tt;
    ImageView new_work_details_headerback;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this instance, so a
     * newer instance is never cleared by an older one being destroyed.
     */
    public static WV19_ sInstance;
    /**
     * JS callback name set by the "<trimmed class name>onResumBackName_BD" broadcast and invoked
     * from onResume; empty means nothing is called.
     */
    private String onResumBackName="";
    private SPUtils spUtils;
    /**
     * Refers to the activity itself; used for toasts, dialogs, resource lookups and JS calls from
     * inner classes.
     */
    private Context context=this;
    /**
     * Parsed from the "isCache" extra with Boolean.valueOf, so a missing or unrecognised value
     * gives false, and passed to the WebView settings.
     */
    private boolean  isCache;
    //---文件选择回传（单个Uri）
    private ValueCallback<Uri> mUploadMessage;
    //---文件选择回传（Uri数组）
    public ValueCallback<Uri[]> UploadMsg2;
    /**
     * Push agent whose onAppStart is called once per onCreate.
     */
    PushAgent mPushAgent;
    private LocationFactory locationFactory;
    private RelativeLayout relativeLayout;
    private SearchView searchView;
    private Menu menu;
    /**
     * Holds the last button added by setToolBar1; each loop pass overwrites it.
     */
    private ToolBarBean.ButtonListBean buttonBean;

    private View divider;
    private View contToolBar;
    private TextView customTitle;
    private ToolBarBean toolBarBean;
    private ToolBarTwoBean toolBarTwoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before the receiver is registered, so a broadcast handled right away
        // finds its views already set; the URL is read before the null check decides whether to
        // load or finish.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view2);

        mPushAgent = PushAgent.getInstance(this);
        //启动统计分析注册
        mPushAgent.onAppStart();

        Utils.initSystemBar(this, R.color.sky_blue1);
        sInstance = this;
        InitViews();
        registerReceiver(mReceiver, mIntentFilter());
        para();
        getReceivedData();
        // With a missing or empty URL the page is never set up and the activity closes itself.
        if (url != null && url.length()!=0){
            // Cookies are synced for the URL before the first load so that request carries them.
            WV_WebViewSettings.synCookies(this,url);
            Setting();
        } else {
            DebugFlags.logE(this.getClass().getName()+"中url为空，不再加载webview，关闭类");
            finish();
        }
        setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimary));
        setSupportActionBar();
        setSupportArrowActionBar(true);


        refresh_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry hides the error overlay and reloads the same URL from the Intent, not the
                // page the WebView was last on.
                error_rl.setVisibility(View.GONE);
                WV_WebViewSettings.webViewloadUrl(WV19_.this,mWebView,url);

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
        // Records this activity with its JSname and WebView in the stack each time it comes to the
        // foreground.
        StackManager.updateActivityStack(this,JSname,mWebView);
        // Calls the page's stored resume callback only when MyApplication.mFinalCount is 1, a
        // callback name was set and the WebView exists; the payload is an empty string.
        if (MyApplication.mFinalCount==1&&onResumBackName!= null && onResumBackName.length()>0 && mWebView!=null) {
            WV_AndroidCallJS.androidCallJSCustom1(WV19_.this, "Up_Load_BD", mWebView, onResumBackName, "");
        }
    }

    @Override
    public boolean handlePermissionResult(int requestCode, boolean isAllow) {
        if (requestCode == LocationFactory.LOCATION_CODE) {
            if (isAllow) {
                openLocation(context, locationJSMethod);
                return true;
            }else {
                Toast.makeText(this, "定位权限被拒绝！", Toast.LENGTH_LONG).show();
                WV_AndroidCallJS.androidCallJSCustom1(WV19_.this, "open_location_BD", mWebView, locationJSMethod, "ERROR");
            }
        }
        return super.handlePermissionResult(requestCode, isAllow);
    }

    /**
     *参数设置
     */
    private void para(){

        // Preferences store named "now_user_sp".
        spUtils = new SPUtils(this, "now_user_sp");
    }
    /**
     * 获取传递过来的数据
     */
    private void getReceivedData(){
        //获取intent
        Intent intent = getIntent();
        try {
            //获取传递过来的URL
            url = intent.getStringExtra("URL");

        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, "链接有问题", Toast.LENGTH_LONG).show();
            finish();
        }
        try {
            //获取传递过来的JSname和缓存标志
            JSname = intent.getStringExtra("JSname");
            String s= intent.getStringExtra("isCache");
            // Boolean.valueOf is true only for "true" in any letter case; null gives false.
            isCache= Boolean.valueOf(s);
        }catch (Exception e){
            e.printStackTrace();

        }
    }
    /**
     * V视图实例化
     */
    private void InitViews(){

        ProgressBar_rl = (RelativeLayout) findViewById(R.id.web_view2_web_view_ProgressBar_rl);
        error_rl = (RelativeLayout) findViewById(R.id.web_view2_web_view_error_rl);
        refresh_bt = (Button) findViewById(R.id.web_view2_web_view_refresh_bt);
        cha_bt = (Button) findViewById(R.id.web_view2_cha_bt);
        mWebView = (WebView) findViewById(R.id.web_view2_web_view_webView1);
            set_ip_port = (TextView) findViewById(R.id.web_view2_set_ip_port);
        // Attaches the IP/port settings control to this TextView.
        SetOpenIPPortListener.setOpenIPPortListenerControl(this,set_ip_port);
        relativeLayout = (RelativeLayout) findViewById(R.id.content);
        divider = bindViewId(R.id.divider);
        contToolBar = bindViewId(R.id.contToolBar);
        customTitle = (TextView) bindViewId(R.id.customTitle);
    }
    /**
     * webView的一些设置
     */
    private void Setting(){
        // Settings use the cache flag read from the Intent, so getReceivedData must run first.
        WV_WebViewSettings.webViewSettings(this,mWebView,ProgressBar_rl,error_rl,"",isCache);
        // The chrome client gets the progress and error overlays so page progress can switch them.
        mWebView.setWebChromeClient(new WV_MyWebChromeClient(this,mWebView,ProgressBar_rl,error_rl,""));
        WV_WebViewSettings.webViewloadUrl(this,mWebView,url);
    }
    /**
     *  下载回调：交给系统打开下载地址
     * @param url
     * @param userAgent
     * @param contentDisposition
     * @param mimetype
     * @param contentLength
     */
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength) {
        // Every download request is logged and then handed to whatever app handles ACTION_VIEW for
        // the URL; nothing is saved by this activity.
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
     * 关闭判断
     * @param baIsForce "1"为延时关闭当前activity，其他为webview后退
     */
    private void backJudge(String baIsForce){


        // Only the exact string "1" closes the activity; null or any other value goes back in the
        // WebView history.
        if(baIsForce!=null&&baIsForce.equals("1")){

            // The Handler is bound to the calling thread's Looper, and the 500 ms delay lets work
            // already queued finish before the activity closes.
            Handler uiHandler = new Handler();
            uiHandler.postDelayed(new Runnable() {

                @Override

                public void run() {

                    WV19_.this.finish();

                }

            }, 500);

        }else{
            WV_WebViewSettings.WebViewGoBack(WV19_.this, mWebView);
        }
    }
    /**
     * 文件选择结果和GPS设置返回的处理
     */
    @Override
    protected void onActivityResult(int mReqCode, int resultCode, Intent data) {
        // Request code 1 returns a single Uri to mUploadMessage; a cancel or missing data sends
        // null so the page's chooser is released, and the callback is cleared so it is answered
        // only once.
        if (1 == mReqCode) {
            if (null == mUploadMessage) {
                return;
            }
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            DebugFlags.logE("onActivityResult111");
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
            return;
        }
        // Request code 2 is the multi-file chooser; errors there are logged so the result dispatch
        // does not crash.
        if (2 == mReqCode) {
            try {
                onActivityResultAboveL(mReqCode, resultCode, data);

            } catch (Exception e) {
                e.printStackTrace();
                DebugFlags.logE("onActivityResult222报错！！！");
            }
        } else if (mReqCode == LocationFactory.LOCATION_CODE){
            if (locationFactory.isOpenGPS()) {
                excuteLocation(locationFactory);
            }
        }
    }
    /**
     * 返回键交由backJudge处理
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to backJudge("0"), which goes back in the WebView; super is not reached
        // for this key, so the default back handling does not run here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backJudge("0");
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 释放资源
     */
    @Override
    protected void onDestroy() {
        // The static reference is cleared before teardown so other code cannot reach a destroyed
        // instance through it.
        if (sInstance == this) {
            sInstance = null;
        }

        StackManager.deleteActivityStack(this);
        WV_WebViewSettings.destroyWebView(this,mWebView);
        // Errors from unregistering are printed and ignored so super.onDestroy always runs.
        try {
            unregisterReceiver(mReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }

        super.onDestroy();
    }
    //----------接收JS接口发来的广播--------------------

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every branch below re-checks flag for null, so a broadcast without a Flag does
            // nothing.
            if (action.equals("JavaScriptinterface_BD")) {
                String flag=intent.getExtras().getString("Flag");
                // Loads the given URL in the existing WebView and shows the progress overlay; a
                // null URL shows a failure toast instead.
                if(flag!=null&&flag.equals("LA_URL_BD")){
                    String loadUrl=intent.getExtras().getString("url");
                    DebugFlags.logE("登录界面广播接收url:"+loadUrl);
                    if(loadUrl!=null&&mWebView!=null){
                        ProgressBar_rl.setVisibility(View.VISIBLE);
                        mWebView.loadUrl(loadUrl);
                    }else{
                        Toast.makeText(WV19_.this,"加载失败",Toast.LENGTH_LONG).show();
                        ProgressBar_rl.setVisibility(View.GONE);
                    }
                }else if(flag!=null&&flag.equals("Finish_BD")){
                    String content=intent.getExtras().getString("content");
                    String baIsForce=intent.getExtras().getString("Force");
                    DebugFlags.logD("当前类去掉后面："+WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())+",收到内容"+content);
                    // A close request applies only if its content contains this class name as
                    // trimmed by dealClassEnd, so one broadcast can target several pages by
                    // listing their names.
                    if(content!=null&& content.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()))!=-1){
                        backJudge(baIsForce);
                    }
                }else if(flag!=null&&flag.equals("setJSInfor_BD")){
                    String content=intent.getExtras().getString("content");
                    try {
                        // Content is JSON with JSMethodName and JSMethodContent; both must be
                        // non-empty for the call, e.g. {"JSMethodName":"f","JSMethodContent":"x"}
                        // calls f with "x". optString returns "" for a missing key, which takes
                        // the empty branch.
                        JSONObject jo=new JSONObject(content);
                        String methodname=jo.optString("JSMethodName");
                        String methodcontent=jo.optString("JSMethodContent");
                        if(methodname!=null&&methodname.length()>0&&methodcontent!=null&&methodcontent.length()>0){
                            WV_AndroidCallJS.androidCallJSCustom1(WV19_.this, "Up_Load_BD", mWebView, methodname, methodcontent);
                        }else{
                            Toast.makeText(context,"解析数据为空！",Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context,"解析数据出错！",Toast.LENGTH_LONG).show();
                    }
                }else if(flag!=null&&flag.equals("setJSInforSpecial_BD")){
                    String content=intent.getExtras().getString("content");
                    String specialClass=intent.getExtras().getString("specialClass");
                    // Same JSON call as above, but only when specialClass contains this class's
                    // trimmed name; otherwise the broadcast is skipped silently.
                    if(specialClass!=null&& specialClass.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()))!=-1)
                        try {
                            JSONObject jo=new JSONObject(content);
                            String methodname=jo.optString("JSMethodName");
                            String methodcontent=jo.optString("JSMethodContent");
                            if(methodname!=null&&methodname.length()>0&&methodcontent!=null&&methodcontent.length()>0){
                                WV_AndroidCallJS.androidCallJSCustom1(WV19_.this, "Up_Load_BD", mWebView, methodname, methodcontent);
                            }else{
                                Toast.makeText(context,"解析数据为空！",Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context,"解析数据出错！",Toast.LENGTH_LONG).show();
                        }
                }else if(flag!=null&&flag.equals(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())+"onResumBackName_BD")){
                    DebugFlags.logD(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())+"类接收JS发过来,onResumBackName");
                    String onResumBackName2=intent.getExtras().getString("onResumBackName");
                    onResumBackName=onResumBackName2;
                }else if (flag!=null&&flag.equals("SEARCH_VIEW_SHOW")){
                    String searchJson = intent.getExtras().getString("content");
                    String jsCallback = intent.getExtras().getString("jsCallback");
                    String thizz = intent.getExtras().getString("thizz");
                    String name = WV19_.this.getClass().getName();
                    // The "thizz" extra must equal this activity's full class name, which keeps a
                    // search box from appearing on another open page.
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(name)) {
                        appSearchView(searchJson, jsCallback);
                    } else {
                        DebugFlags.logE("SEARCH_VIEW_SHOW IS ERROR!");
                    }
                } else if (flag!=null&&flag.equals("open_location_BD")){
                    // The callback name is stored before the permission request because the grant
                    // arrives later in handlePermissionResult and location results read this
                    // field.
                    locationJSMethod = intent.getExtras().getString("jsCallback");
                    String thizz = intent.getExtras().getString("thizz");
                    String name = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(name)) {
                        requestDangerousPermissions(CommonData.LOCATION_PERMISSIONS, LocationFactory.LOCATION_CODE);
                    } else {
                        DebugFlags.logE("OPEN_LOCATION_BD IS ERROR!");
                    }
                } else if (flag!=null && flag.equals("TOOLBAR_VIEW_SHOW")){
                    String toolBarJson = intent.getExtras().getString("content");
                    String toolBarType = intent.getExtras().getString("type");
                    String thizz = intent.getExtras().getString("thizz");
                    String name = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(name)) {
                        // The toolbar container and divider are shown first; setToolBar1 or
                        // setToolBar2 hides them again if the JSON parses to null.
                        contToolBar.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                        addToolBar(toolBarJson,toolBarType);
                    } else {
                        DebugFlags.logE("TOOLBAR_VIEW_SHOW IS ERROR!");
                    }
                }else if (flag!=null && flag.equals("sliding_show")){
                    String sliding = intent.getExtras().getString("sliding");
                    String thizz = intent.getExtras().getString("thizz");
                    String name = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(name)) {
                        // Boolean.valueOf makes any value other than "true" in any letter case,
                        // including null, disable sliding.
                        Boolean isSliding = Boolean.valueOf(sliding);
                        DebugFlags.logE("SLIDING_SHOW: " + isSliding);
                        setEnableSliding(isSliding);
                    } else {
                        DebugFlags.logE("SLIDING_SHOW IS ERROR!");
                    }
                }else if (flag!=null&&flag.equals("DOWNLOAD_OFFLINE_RESOURCE")) {
                    String updateUrl = intent.getExtras().getString("updateUrl");
                    String callBackJS = intent.getExtras().getString("callBackJS");
                    String progress = intent.getExtras().getString("progress");
                    String thizz = intent.getExtras().getString("thizz");
                    String name = context.getClass().getName();
                    if (!TextUtils.isEmpty(thizz) && thizz.equals(name)) {
                        // The download and progress reporting are handed off with this WebView so
                        // the callback can reach the page.
                        CheckHtmlUpdate.CheckAssetsIsCopyToSDCard(context,updateUrl,callBackJS,progress,mWebView);
                    }else{
                        DebugFlags.logE("DOWNLOAD_OFFLINE_RESOURCE IS ERROR!");
                    }
                }
            }
        }
    };
    /**
     * Listens for "CANCLE" and "JavaScriptinterface_BD"; only the latter has handling in
     * mReceiver.
     */
    private IntentFilter mIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CANCLE");
        intentFilter.addAction("JavaScriptinterface_BD");
        return intentFilter;
    }
    //-----------定时器用-------------------------
    private Handler handler = new Handler() {
        // On message 1, a page still under 100 percent progress is treated as a load failure: the
        // timer stops and the error overlay is shown.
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
    };
    /**
     * Shows the retry overlay, hides the progress overlay and shows a short toast.
     */
    private void loadError() {
        DebugFlags.logE("执行loadError()！");
        error_rl.setVisibility(View.VISIBLE);
        Toast.makeText(this, "加载失败！", Toast.LENGTH_SHORT).show();
        ProgressBar_rl.setVisibility(View.GONE);
    }
//----------------------------------------
    /**
     * 多选文件结果回传
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @TargetApi(21)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        // Only request code 2 with a pending multi-file callback is handled; anything else returns
        // without answering a callback.
        if (requestCode != 2 || UploadMsg2 == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                // With several picks each ClipData item's Uri fills the array in order; a
                // cancelled or empty result sends null.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // A single data string replaces any ClipData array, so when both are present the
                // page receives one Uri.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        // The callback is answered once and then cleared, which lets the WebView open a chooser
        // again.
        UploadMsg2.onReceiveValue(results);
        UploadMsg2 = null;
    }

    /**
     * Builds a new search box from JSON, replacing any earlier one, and links its text events to
     * jsCallback. Empty content or callback does nothing. Defaults: position 0,0, width
     * MATCH_PARENT, height 40, text gray, font size 16; e.g. {"width":"300"} gives a 300 by 40 box
     * at the top left.
     */
    private void appSearchView(String content, String jsCallback){
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(jsCallback)){
            return;
        }

        SearchBean bean = new Gson().fromJson(content, SearchBean.class);
        DebugFlags.logE("appSearchView:  " + content + "--------callback: " + jsCallback);
        DebugFlags.logD("xian cheng 是: " + Thread.currentThread().getName());
        if (searchView != null) {
            // Removing the old box first keeps only one search view in the layout.
            relativeLayout.removeView(searchView);
        }
        searchView = new SearchView(context);
        searchView.setX(bean.getX() != null ? Float.valueOf(bean.getX()) : 0f);
        searchView.setY(bean.getY() != null ? Float.valueOf(bean.getY()) : 0f);
        searchView.setQueryHint(TextUtils.isEmpty(bean.getPlaceholder()) ? "" : bean.getPlaceholder());
        searchView.setIconifiedByDefault(false);
        if (!TextUtils.isEmpty(bean.getAutofocus())
                && Boolean.valueOf(bean.getAutofocus()) ){//获得焦点
            searchView.setFocusable(true);
            searchView.requestFocusFromTouch();
            searchView.setIconified(false);
        }
        searchView.setPadding(-10, 0, 0, 0);//去掉左边放大镜
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
        params.width = bean.getWidth() != null ? Integer.valueOf(bean.getWidth()) : LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = bean.getHeight() != null ? Integer.valueOf(bean.getHeight()) : 40;
        searchView.setLayoutParams(params);
        // A background value without "#" falls back to white; with "#" it is passed to
        // Color.parseColor.
        if (!TextUtils.isEmpty(bean.getBackgroundColor())) {
            if (bean.getBackgroundColor().indexOf("#") != -1) {
                searchView.setBackgroundColor(!TextUtils.isEmpty(bean.getBackgroundColor()) ?
                        Color.parseColor(bean.getBackgroundColor()) : Color.WHITE);
            } else {
                searchView.setBackgroundColor(Color.WHITE);
            }
        }
        // The inner text field is found by the framework id name, because SearchView offers no
        // direct accessor for it.
        int id = searchView.getContext().getResources().
                getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(id);
        textView.setTextColor(TextUtils.isEmpty(bean.getColor()) ? Color.GRAY : Color.parseColor(bean.getColor()));
        textView.setHintTextColor(Color.parseColor("#CCCCCC"));
        textView.setTextSize(TextUtils.isEmpty(bean.getFontSize()) ? 16 : Float.valueOf(bean.getFontSize()));
        textView.setPadding(5, 0, 0, 0);
        // Inserted at child index 3 of the content layout, which sets its drawing order among the
        // existing children.
        relativeLayout.addView(searchView, 3);
        takeOutUnderLine(searchView);
        settingEvent(searchView, jsCallback);
    }

    /**
     * Submitting sends the query to jsCallback and drops focus; clearing the text sends an empty
     * string so the page can reset its results.
     */
    private void settingEvent(final SearchView se, final String jsCallback){
        if (se == null || TextUtils.isEmpty(jsCallback)){
            Toast.makeText(context, "回调的js方法不存在...", Toast.LENGTH_SHORT).show();
            return;
        }
        se.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                DebugFlags.logD("onQueryTextSubmit,query：" + query);
                // An empty query only shows a hint toast; the JS callback below still runs with
                // it.
                if (TextUtils.isEmpty(query)){
                    Toast.makeText(context, "请输入要搜索的内容...", Toast.LENGTH_SHORT).show();
                }
                se.setFocusable(false);//取消焦点
                se.clearFocus();//搜索完成后取消获得焦点
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, jsCallback, query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (TextUtils.isEmpty(newText)){
                    WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, jsCallback, "");
                }
                DebugFlags.logD("onQueryTextChange,newText：" + newText);
                // Returning false leaves default suggestion handling to SearchView.
                return false;
            }
        });
    }
    /**
     *  该方法用于去掉搜索框的下划线
     * @param searchView
     */
    private void takeOutUnderLine(SearchView searchView) {
        if (searchView == null) {
            return;
        }
        // 通过反射把mSearchPlate的背景设为透明
        try {
            Field f = searchView.getClass().getDeclaredField("mSearchPlate");
            f.setAccessible(true);
            View mSearchPlate = (View) f.get(searchView);
            mSearchPlate.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private String locationJSMethod;
    /**
     * Starts location with the shared factory; results reach the page through locationJSMethod,
     * set by the "open_location_BD" broadcast, not through this jsCallback parameter.
     */
    private void openLocation(Context context, String jsCallback){
        locationFactory = LocationFactory.getInstance();
        locationFactory.initSetting(context);
        startLocation(locationFactory);
    }

    /**
     * Sends the page JSON from LocationBean: success "1" when either coordinate is non-zero, e.g.
     * longitude 116.4 with latitude 0 counts; both exactly 0.0 gives "0" with the zeros; a null
     * location gives "0" without coordinates.
     */
    public void callBackJS(Location location, String jsCallback){
        LocationBean locationBean = new LocationBean();
        if (location != null) {
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();

            if (longitude != 0.0d || latitude != 0.0d) {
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
        WV_AndroidCallJS.androidCallJSCustom1(context, "open_location_BD", mWebView, jsCallback, locationJson);
    }

    /**
     * With GPS on, location starts at once; otherwise a dialog offers the system location
     * settings, and the return from there is handled in onActivityResult under the same request
     * code.
     */
    private void startLocation(LocationFactory locationFactory) {
        if (locationFactory.isOpenGPS()){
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
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent,LocationFactory.LOCATION_CODE ); //此为设置完成后返回到获取界面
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
     * Both the first result and later changes go to the same JS callback, so the page may receive
     * several updates.
     */
    private void excuteLocation(LocationFactory locationFactory){
        locationFactory.startLocation(new LocationFactory.OnLocationResultListener() {
            @Override
            public void onLocationResult(Location result) {
                callBackJS(result, locationJSMethod);
            }

            @Override
            public void OnLocationChange(Location result) {
                callBackJS(result, locationJSMethod);
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The only place menu is assigned; setToolBar1 and setToolBar2 call menu.removeGroup and
        // menu.add, so a toolbar broadcast needs this to have run first.
        this.menu = menu;
        return super.onPrepareOptionsMenu(menu);

    }


    /**
     * Routes toolbar clicks to the page. addToolBar keeps only one of toolBarBean and
     * toolBarTwoBean non-null, so one block below applies. Home sends the bar's callback a fixed
     * text; other items send their id as a string.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (toolBarBean != null){
            if (item.getItemId() == android.R.id.home) {//返回按钮HOME
                String jsCall = toolBarBean.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, jsCall, "点击系统返回按键...");
                return true;
            }
            List<ToolBarBean.ButtonListBean> buttons = toolBarBean.getButtonList();
            if (buttons!= null && buttons.size() > 0){
                // Every list entry whose id matches is called, and the loop does not return, so
                // the click then also reaches super.
                for (int i=0; i<buttons.size(); i++){
                    ToolBarBean.ButtonListBean bean = buttons.get(i);
                    if (bean == null || item.getItemId() != bean.getItemId()){
                        continue;
                    }
                    String tag = bean.getCallJsMethod();
                    WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, tag, bean.getItemId() + "");
                }
            }
        }
        if (toolBarTwoBean != null){
            if (item.getItemId() == android.R.id.home) {//返回按钮HOME
                String jsCall = toolBarTwoBean.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, jsCall, "点击系统返回按键...");
                return true;
            }
            // The single first button is checked before the list of the second group and returns
            // on a match.
            ToolBarTwoBean.ButtonBean1Bean buttonBean1 = toolBarTwoBean.getButtonBean1();
            if (buttonBean1 != null){
                if (item.getItemId() == buttonBean1.getItemId()){
                    String tag = buttonBean1.getCallJsMethod();
                    WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, tag, buttonBean1.getItemId() + "");
                    return true;
                }
            }
            ToolBarTwoBean.ButtonBean2Bean buttonBean2 = toolBarTwoBean.getButtonBean2();
            if (buttonBean2 != null) {
                List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> beans2 = buttonBean2.getButtonBeanList();
                if (beans2 != null && beans2.size() > 0) {
                    for (int i = 0; i < beans2.size(); i++) {
                        ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean beanListBean  = beans2.get(i);
                        if (beanListBean == null || item.getItemId() != beanListBean.getItemId()){
                            continue;
                        }
                        String tag = beanListBean.getCallJsMethod();
                        WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, tag, beanListBean.getItemId() + "");
                    }
                }
            }
        }
        // Reached for items no block consumed and after list matches, so super sees those clicks
        // too.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Type empty or "0" selects the two-group layout; any other type selects the flat button list.
     * The unused bean is set to null so onOptionsItemSelected matches clicks against the bar
     * actually shown.
     */
    private void addToolBar(String content, String type){
        Gson gson = new Gson();
        if (TextUtils.isEmpty(type) || "0".equals(type)){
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
     * Rebuilds the menu from a flat button list: the first two buttons may show on the bar and the
     * rest go to the overflow, e.g. four buttons give two on the bar and two in the overflow. A
     * null bean hides the toolbar area instead.
     */
    private void setToolBar1(ToolBarBean toolBarBean1) {
        final ToolBarBean toolBar = toolBarBean1;
        if (toolBar == null){
            contToolBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            // All items are added in group 0, so removing that group clears the previous toolbar
            // before the new one is built.
            menu.removeGroup(0);//删除所有item
            List<ToolBarBean.ButtonListBean> buttons = toolBar.getButtonList();
            if (buttons != null && buttons.size() > 0){
                customTitle.setPadding(0,0,0,0);
                for (int i=0; i<buttons.size(); i++){
                    buttonBean = buttons.get(i);
                    MenuItem item = menu.add(0, buttonBean.getItemId(), i, buttonBean.getTitle());
                    if (!TextUtils.isEmpty(buttonBean.getIcon())) {
                        // Icons are looked up by name among mipmap resources; an unknown name
                        // gives id 0.
                        int icon = getResources().getIdentifier(buttonBean.getIcon(), "mipmap", context.getPackageName());
                        item.setIcon(icon);
                    }
                    if (i > 1){
                        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    } else {
                        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    }
                }
            } else {
                // With no buttons the title gets 80 px right padding.
                customTitle.setPadding(0,0,80,0);
            }
            customTitle.setText(TextUtils.isEmpty(toolBar.getTitle()) ? "" : toolBar.getTitle());
            customTitle.setTextColor(TextUtils.isEmpty(toolBar.getTextColor()) ? Color.WHITE : Color.parseColor(toolBar.getTextColor()));
            if (!TextUtils.isEmpty(toolBar.getBackgroundColor())) {
                // The same color goes to the toolbar and the status bar so they match.
                setToolBarBGColor(Color.parseColor(toolBar.getBackgroundColor()));
                setStatusBarColor(Color.parseColor(toolBar.getBackgroundColor()));
            }
            if (!TextUtils.isEmpty(toolBar.getBackIcon())){
                int icon = getResources().getIdentifier(toolBar.getBackIcon(), "mipmap", context.getPackageName());
                // The back icon is replaced only when the named mipmap exists; otherwise the
                // current one stays.
                if (icon > 0){
                    setActionBarIcon(icon);
                }
            }
        }
    }

    /**
     * Builds a two-group menu: buttonBean1 becomes one item at order 0 shown if there is room;
     * buttonBean2 either becomes an overflow list at orders 1 and up with an optional custom
     * overflow icon, or, with no list, one always-visible item at order 2.
     */
    private void setToolBar2(ToolBarTwoBean toolBarTwoBean1){
        final ToolBarTwoBean toolBarTwo = toolBarTwoBean1;
        if (toolBarTwo == null){
            contToolBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            menu.removeGroup(0);//删除所有item
            ToolBarTwoBean.ButtonBean1Bean buttonBean1 = toolBarTwo.getButtonBean1();
            if (buttonBean1 != null){
                customTitle.setPadding(0,0,0,0);
                MenuItem item = menu.add(0, buttonBean1.getItemId(), 0, buttonBean1.getTitle());
                if (!TextUtils.isEmpty(buttonBean1.getIcon())) {
                    int icon = getResources().getIdentifier(buttonBean1.getIcon(), "mipmap", context.getPackageName());
                    item.setIcon(icon);
                }
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            } else {
                // Padding is set twice; the second group decides the final value, so the right
                // padding ends at 0 whenever buttonBean2 exists and at 80 when it is absent, e.g.
                // only buttonBean1 present gives 80.
                customTitle.setPadding(0,0,80,0);
            }
            ToolBarTwoBean.ButtonBean2Bean buttonBean2 = toolBarTwo.getButtonBean2();
            if (buttonBean2 != null){
                customTitle.setPadding(0,0,0,0);
                List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanList = buttonBean2.getButtonBeanList();
                if (buttonBeanList !=null && buttonBeanList.size() > 0){
                    // The overflow icon is replaced only when the named mipmap exists, so an
                    // unknown name keeps the default overflow icon.
                    if (!TextUtils.isEmpty(buttonBean2.getIcon()) && getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()) > 0) {
                        int icon = getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName());
                        setToolBarOverFlowIcon(ContextCompat.getDrawable(this, icon));
                    }
                    for (int i=0; i<buttonBeanList.size(); i++){
                        ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean beanListBean = buttonBeanList.get(i);
                        // List items start at order 1 so they sort after the first button's order
                        // 0.
                        MenuItem item = menu.add(0, beanListBean.getItemId(), i+1, beanListBean.getTitle());
                        if (!TextUtils.isEmpty(beanListBean.getIcon())) {
                            int icon = getResources().getIdentifier(beanListBean.getIcon(), "mipmap", context.getPackageName());
                            item.setIcon(icon);
                        }
                        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    }
                } else {
                    MenuItem item = menu.add(0, buttonBean2.getItemId(), 2, buttonBean2.getTitle());
                    if (!TextUtils.isEmpty(buttonBean2.getIcon())) {
                        int icon = getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName());
                        item.setIcon(icon);
                    }
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
            } else {
                customTitle.setPadding(0,0,80,0);
            }
            // Title, text color (white by default), background and back icon are applied as in
            // setToolBar1.
            customTitle.setText(TextUtils.isEmpty(toolBarTwo.getTitle()) ? "" : toolBarTwo.getTitle());
            customTitle.setTextColor(TextUtils.isEmpty(toolBarTwo.getTextColor()) ? Color.WHITE : Color.parseColor(toolBarTwo.getTextColor()));
            if (!TextUtils.isEmpty(toolBarTwo.getBackgroundColor())) {
                setToolBarBGColor(Color.parseColor(toolBarTwo.getBackgroundColor()));
                setStatusBarColor(Color.parseColor(toolBarTwo.getBackgroundColor()));
            }
            if (!TextUtils.isEmpty(toolBarTwo.getBackIcon())){
                int icon = getResources().getIdentifier(toolBarTwo.getBackIcon(), "mipmap", context.getPackageName());
                if (icon > 0){
                    setActionBarIcon(icon);
                }
            }
        }
    }


}
