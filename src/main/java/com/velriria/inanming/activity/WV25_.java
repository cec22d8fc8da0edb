/*
 * Hosts one web page in a WebView and lets scripts in that page drive native features through
 * broadcasts. onCreate reads the URL, JSname and isCache extras, binds the views, registers
 * mReceiver, and then either loads the URL or finishes when it is empty. The receiver switches on
 * the "Flag" extra to load another URL, go back or close, call a named JS function, build a search
 * box, ask for location, build a toolbar menu, toggle sliding or start an offline resource
 * download. Several branches act only when a "thizz" extra equals this class name. Results go back
 * to the page through WV_AndroidCallJS.androidCallJSCustom1, and menu taps are matched against
 * whichever toolbar bean addToolBar parsed last; onDestroy unregisters the receiver, releases the
 * WebView and clears sInstance.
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
 * The permission, sliding, status-bar and toolbar helpers used below (requestDangerousPermissions,
 * handlePermissionResult, setEnableSliding, setToolBarBGColor, bindViewId and others) are not
 * declared here, so they come from SlindingActivity or its parents.
 */
public class WV25_ extends SlindingActivity {

    /**
     * Name of a JS function set by the class-specific "onResumBackName_BD" broadcast; onResume
     * calls it with an empty argument. While it stays empty, nothing is called on resume.
     */
    private String onResumBackName = "";
    private Context context = this;
    /**
     * Written only inside setToolBar1's loop, so it ends up holding the last button of the most
     * recent ToolBarBean.
     */
    private ToolBarBean.ButtonListBean buttonBean;
    /**
     * Created in openLocation; onActivityResult reads it again when the user comes back from the
     * location settings screen.
     */
    private LocationFactory locationFactory;
    /**
     * JS callback name taken from the open_location_BD broadcast; it receives the "ERROR" result
     * on permission denial and every location fix.
     */
    private String locationJSMethod;

    /**
     * The current search box; appSearchView removes it from the layout before building a new one,
     * so at most one is shown.
     */
    private SearchView searchView;
    private TextView customTitle;
    /**
     * addToolBar sets this or toolBarTwoBean and nulls the other, so onOptionsItemSelected only
     * reacts to the latest toolbar description.
     */
    private ToolBarBean toolBarBean;
    /**
     * Captured in onPrepareOptionsMenu; setToolBar1 and setToolBar2 add and remove items on it.
     */
    private Menu menu;
    private View contToolBar;
    private View divider;
    /**
     * Points at the most recently created instance; onDestroy clears it only if it still refers to
     * the instance being destroyed, so a newer instance keeps its reference.
     */
    public static WV25_ sInstance;

    /**
     * Container bound to R.id.content; appSearchView inserts the search box into it at child index
     * 3.
     */
    private RelativeLayout relativeLayout;

    /**
     * 接收JS接口发来的广播：加载新页面url、关闭页面、Java调用JS、搜索框、定位、工具栏、侧滑、离线资源下载
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        // Runs on the main thread for every broadcast matching mIntentFilter and dispatches on the
        // "Flag" extra; an unknown or null flag does nothing.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only this action is handled; a "CANCLE" broadcast, though registered in
            // mIntentFilter, reaches no branch.
            if(intent.getAction().equals("JavaScriptinterface_BD"))
            {
                String flag=intent.getExtras().getString("Flag");
                // Loads the new URL into the same WebView and shows the progress layer; a null URL
                // shows a failure toast and hides that layer instead.
                if(flag != null && flag.equals("LA_URL_BD"))
                {
                    String content=intent.getExtras().getString("url");
                    DebugFlags.logE("登录界面广播接收url:"+content);
                    if(content!= null && mWebView != null)
                    {
                        ProgressBar_rl.setVisibility(View.VISIBLE);
                        mWebView.loadUrl(content);
                    }
                    else
                    {
                        Toast.makeText(WV25_.this,"加载失败",Toast.LENGTH_LONG).show();
                        ProgressBar_rl.setVisibility(View.GONE);
                    }
                }
                else if(flag != null && flag.equals("Finish_BD"))
                {
                    String content=intent.getExtras().getString("content");
                    String Force=intent.getExtras().getString("Force");
                    DebugFlags.logD("当前类去掉后面："+WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())+",收到内容"+content);
                    // The check is a substring match of content against dealClassEnd of this class
                    // name, so one broadcast whose content names several classes can close or step
                    // back all of them.
                    if(content != null && content.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())) != -1)
                    {
                        // Force "1" closes the activity after a delay; any other value, including
                        // null, makes the WebView go back.
                        backJudge(Force);//返回键逻辑判断
                    }
                }
                else if(flag != null && flag.equals("setJSInfor_BD"))
                {
                    String content=intent.getExtras().getString("content");
                    try
                    {
                        // The content must be JSON holding both JSMethodName and JSMethodContent;
                        // optString yields "" for a missing key, so a missing key leads to the
                        // "empty" toast. For example
                        // {"JSMethodName":"refresh","JSMethodContent":"a"} calls refresh with "a".
                        JSONObject jsonObject = new JSONObject(content);
                        String JSMethodName = jsonObject.optString("JSMethodName");
                        String JSMethodContent = jsonObject.optString("JSMethodContent");
                        if((JSMethodName != null && JSMethodName.length() > 0) && (JSMethodContent != null && JSMethodContent.length() > 0))
                        {
                            WV_AndroidCallJS.androidCallJSCustom1(WV25_.this, "Up_Load_BD", mWebView, JSMethodName, JSMethodContent);
                        }
                        else
                        {
                            Toast.makeText(context,"解析数据为空！",Toast.LENGTH_LONG).show();
                        }
                    }catch (JSONException e)
                    {
                        e.printStackTrace();
                        Toast.makeText(context,"解析数据出错！",Toast.LENGTH_LONG).show();
                    }

                }
                else if(flag != null && flag.equals("setJSInforSpecial_BD")) //特定类使用
                {
                    String content=intent.getExtras().getString("content");
                    String specialClass=intent.getExtras().getString("specialClass");
                    // Same as setJSInfor_BD, but only activities whose dealClassEnd name occurs in
                    // the specialClass extra run the call.
                    if(specialClass != null && specialClass.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())) != -1)
                    {
                        try
                        {
                            JSONObject jsonObject = new JSONObject(content);
                            String JSMethodName = jsonObject.optString("JSMethodName");
                            String JSMethodContent = jsonObject.optString("JSMethodContent");
                            if((JSMethodName != null && JSMethodName.length() > 0) && (JSMethodContent != null && JSMethodContent.length() > 0))
                            {
                                WV_AndroidCallJS.androidCallJSCustom1(WV25_.this, "Up_Load_BD", mWebView, JSMethodName, JSMethodContent);
                            }
                            else
                            {
                                Toast.makeText(context,"解析数据为空！",Toast.LENGTH_LONG).show();
                            }
                        }catch (JSONException e)
                        {
                            e.printStackTrace();
                            Toast.makeText(context,"解析数据出错！",Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else if(flag != null && flag.equals(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + "onResumBackName_BD"))
                {
                    DebugFlags.logD(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + "类接收JS发过来,onResumBackName");
                    String onResumBackName=intent.getExtras().getString("onResumBackName");
                    // The local variable shadows the field, hence the WV25_.this qualifier; an
                    // empty value turns the resume callback off again.
                    WV25_.this.onResumBackName = onResumBackName;
                }
                else if(flag != null && flag.equals("SEARCH_VIEW_SHOW"))
                {

                    String content = intent.getExtras().getString("content");
                    String jsCallback = intent.getExtras().getString("jsCallback");
                    String thizz = intent.getExtras().getString("thizz");
                    String currentActivity = WV25_.this.getClass().getName();
                    // thizz must equal the fully qualified class name, so broadcasts meant for
                    // another instance type are only logged.
                    if(!TextUtils.isEmpty(thizz) && thizz.equals(currentActivity))
                    {
                        appSearchView(content, jsCallback);
                    }
                    else
                    {
                        DebugFlags.logE("SEARCH_VIEW_SHOW IS ERROR!");
                    }
                }
                else if (flag != null && flag.equals("open_location_BD"))
                {
                    // Stored before the thizz check, so a broadcast naming another class still
                    // replaces the callback this activity uses.
                    locationJSMethod = intent.getExtras().getString("jsCallback");
                    String thizz = intent.getExtras().getString("thizz");
                    // Here context is the onReceive parameter, which shadows the activity field of
                    // the same name.
                    String currentActivity = context.getClass().getName();
                    if(!TextUtils.isEmpty(thizz) && thizz.equals(currentActivity))
                    {
                        // The outcome arrives in handlePermissionResult with
                        // LocationFactory.LOCATION_CODE, which goes on to openLocation when
                        // granted.
                        requestDangerousPermissions(CommonData.LOCATION_PERMISSIONS, LocationFactory.LOCATION_CODE);
                    }
                    else
                    {
                        DebugFlags.logE("OPEN_LOCATION_BD IS ERROR!");
                    }
                }
                else if (flag != null && flag.equals("TOOLBAR_VIEW_SHOW"))
                {
                    String content = intent.getExtras().getString("content");
                    String type = intent.getExtras().getString("type");
                    String thizz = intent.getExtras().getString("thizz");
                    String currentActivity = context.getClass().getName();
                    if(!TextUtils.isEmpty(thizz) && thizz.equals(currentActivity))
                    {
                        // The bar and divider are shown first; setToolBar1 or setToolBar2 hides
                        // them again when the content parses to null.
                        contToolBar.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                        addToolBar(content, type);
                    }
                    else
                    {
                        DebugFlags.logE("TOOLBAR_VIEW_SHOW IS ERROR!");
                    }
                }
                else if (flag != null && flag.equals("sliding_show"))
                {
                    String sliding = intent.getExtras().getString("sliding");
                    String thizz = intent.getExtras().getString("thizz");
                    String currentActivity = context.getClass().getName();
                    if(!TextUtils.isEmpty(thizz) && thizz.equals(currentActivity))
                    {
                        // Boolean.valueOf gives true only for "true" in any letter case; null or
                        // any other text turns sliding off.
                        Boolean enableSliding = Boolean.valueOf(sliding);
                        DebugFlags.logE("SLIDING_SHOW: "+enableSliding);
                        WV25_.this.setEnableSliding(enableSliding);
                    }
                    else
                    {
                        DebugFlags.logE("SLIDING_SHOW IS ERROR!");
                    }
                }
                else if (flag != null && flag.equals("DOWNLOAD_OFFLINE_RESOURCE"))
                {
                    String updateUrl = intent.getExtras().getString("updateUrl");
                    String callBackJS = intent.getExtras().getString("callBackJS");
                    String progress = intent.getExtras().getString("progress");
                    String thizz = intent.getExtras().getString("thizz");
                    String currentActivity = context.getClass().getName();
                    if(!TextUtils.isEmpty(thizz) && thizz.equals(currentActivity))
                    {
                        // Passes the URL, JS callback name, progress value and WebView on to
                        // CheckHtmlUpdate.CheckAssetsIsCopyToSDCard, which handles the download.
                        CheckHtmlUpdate.CheckAssetsIsCopyToSDCard(context, updateUrl, callBackJS,progress,mWebView);
                    }
                    else
                    {
                        DebugFlags.logE("DOWNLOAD_OFFLINE_RESOURCE IS ERROR!");
                    }

                }
            }
        }
    };

    /**
     * 定时器
     */
    Timer timer;
    TimerTask tt;

    /**
     * 文件上传回调
     */
    public ValueCallback<Uri[]> UploadMsg2;
    /**
     * Single-file chooser callback used with request code 1; UploadMsg2 is the multi-file one for
     * request code 2. Each is set to null after delivering a result so it is answered once.
     */
    private ValueCallback<Uri> mUploadMessage;// 表单的数据信息
    /**
     * sharedPreferences，now_user_sp，获取IP及端口
     */
    private SPUtils spUtils;

    String Account="";
    String Password="";

    /**
     * 本地版本号等参数
     */
    private String LocalVersion="";
    private String version = "";
    private String versionState="";
    private String versionURL="";
    private String versionDescription="";

    /**
     * 用于接收intent传入的URL、JSname参数
     */
    String url = "";
    /**
     * Page name passed to StackManager.updateActivityStack on every resume.
     */
    String JSname = "";

    /**
     * 控件
     */
    PushAgent mPushAgent;
    RelativeLayout ProgressBar_rl,error_rl;
    ImageView new_work_details_headerback;
    Button cha_bt,refresh_bt;
    WebView mWebView;
    TextView set_ip_port;

    /**
     * Parsed from the "isCache" string extra, so it is true only for "true" (any case); passed to
     * webViewSettings.
     */
    private boolean isCache;

    /**
     * 加载未完成时显示加载错误
     */
    private Handler handler = new Handler()
    {
        // A message with what == 1 shows the error layer only while the page is still below 100
        // percent loaded; once loading has finished it is ignored.
        @Override
        public void handleMessage(Message msg)
        {
            if(msg.what==1 && mWebView.getProgress() < 100)
            {
                // Cancelling and purging the timer stops further timeout messages after the error
                // is shown.
                timer.cancel();
                timer.purge();
                loadError();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Views are bound before the receiver is registered and before Setting runs, because both use
     * them; the intent extras are read before the URL check that decides whether to load or close.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view2);
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        Utils.initSystemBar(this,R.color.sky_blue1);

        // Publishes this instance through the static field until onDestroy clears it.
        sInstance = this;

        InitViews();
        registerReceiver(mReceiver, mIntentFilter());
        para();
        getReceivedData();
        // url is null when the launching intent has no "URL" extra, and empty when it was passed
        // as "".
        if(url == null || url.length() == 0)
        {
            DebugFlags.logE(getClass().getName()+"中url为空，不再加载webview，关闭类");
            // finish() does not end onCreate, so the status bar, action bar and button listeners
            // below are still set up before the activity closes.
            finish();
        }
        else
        {
            // Cookies are synchronised for the URL before Setting makes the first load, so that
            // request can carry them.
            WV_WebViewSettings.synCookies(this, url);
            Setting();
        }

        setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setSupportActionBar();
        setSupportArrowActionBar(true);

        refresh_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Reloads the URL from the launching intent, not a page that was later opened
                // through LA_URL_BD.
                error_rl.setVisibility(View.GONE);
                WV_WebViewSettings.webViewloadUrl(WV25_.this,mWebView,url);
            }
        });

        cha_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume so StackManager keeps this activity, its page name and its WebView
        // current.
        StackManager.updateActivityStack(this, JSname, mWebView);
        // The resume callback fires only when MyApplication.mFinalCount equals 1 and a JS function
        // name has been set.
        if(MyApplication.mFinalCount == 1)
        {
            if(onResumBackName!=null && onResumBackName.length()>0)
            {
                if(mWebView != null)
                {
                    WV_AndroidCallJS.androidCallJSCustom1(WV25_.this, "Up_Load_BD", mWebView, onResumBackName, "");
                }
            }
        }
    }

    // 返回请求权限的结果
    @Override
    public boolean handlePermissionResult(int requestCode, boolean granted) {
        // Granted location permission starts locating and consumes the result; a denial shows a
        // toast, sends "ERROR" to the page's callback and then falls through to the superclass.
        // Other request codes go straight to the superclass.
        if(requestCode == LocationFactory.LOCATION_CODE) {
            if(granted) {
                openLocation(context, locationJSMethod);
                return true;
            }
            Toast.makeText(this, "定位权限被拒绝！", Toast.LENGTH_LONG).show();
            WV_AndroidCallJS.androidCallJSCustom1(this, "open_location_BD", mWebView, locationJSMethod, "ERROR");
        }
        return super.handlePermissionResult(requestCode, granted);
    }

    private void para()
    {
        // Opens the "now_user_sp" preferences through SPUtils.
        spUtils = new SPUtils(this,"now_user_sp");
    }

    /**
     * 接收其他类传入的参数URL、JSname、isCache
     */
    private void getReceivedData()
    {
        Intent intent = getIntent();
        try
        {
            // getStringExtra returns null when the extra is missing; the null case is handled by
            // the URL check in onCreate.
            url = intent.getStringExtra("URL");
        }catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(this,"链接有问题",Toast.LENGTH_LONG).show();
            finish();
        }

        try
        {
            JSname=intent.getStringExtra("JSname");
            // A missing "isCache" extra gives Boolean.valueOf(null), which is false.
            isCache = Boolean.valueOf(intent.getStringExtra("isCache"));
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void InitViews()
    {
        ProgressBar_rl = (RelativeLayout) findViewById(R.id.web_view2_web_view_ProgressBar_rl);
        error_rl = (RelativeLayout) findViewById(R.id.web_view2_web_view_error_rl);
        refresh_bt = (Button) findViewById(R.id.web_view2_web_view_refresh_bt);
        cha_bt = (Button) findViewById(R.id.web_view2_cha_bt);
        mWebView = (WebView) findViewById(R.id.web_view2_web_view_webView1);

        set_ip_port = (TextView) findViewById(R.id.web_view2_set_ip_port);
        // Attaches the IP and port setting behaviour to this text view.
        SetOpenIPPortListener.setOpenIPPortListenerControl(this,set_ip_port);

        relativeLayout = (RelativeLayout) findViewById(R.id.content);
        // bindViewId is inherited; unlike the findViewById calls above, its results need no cast
        // here.
        divider = bindViewId(R.id.divider);
        contToolBar = bindViewId(R.id.contToolBar);
        customTitle = (TextView) bindViewId(R.id.customTitle);
    }


    private void Setting()
    {
        // Settings receive the progress and error layers so load state can toggle them; the chrome
        // client is set before the first load so it sees that load's progress.
        WV_WebViewSettings.webViewSettings(this,mWebView,ProgressBar_rl,error_rl,"",isCache);

        mWebView.setWebChromeClient(new WV_MyWebChromeClient(this, mWebView, ProgressBar_rl, error_rl, ""));

        WV_WebViewSettings.webViewloadUrl(this,mWebView,url);
    }


    /**
     * 下载请求时交给系统打开链接
     */
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
    {
        // Logs the download details, then hands the URL to whatever app handles ACTION_VIEW
        // instead of downloading it inside the WebView.
        DebugFlags.logE( "url=" + url );
        DebugFlags.logE( "userAgent=" + userAgent );
        DebugFlags.logE( "contentDisposition=" + contentDisposition );
        DebugFlags.logE( "mimetype=" + mimetype );
        DebugFlags.logE( "contentLength=" + contentLength );
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * 返回键逻辑判断
     */
    private void backJudge(String Force)
    {
        // "1" closes the activity after 500 ms; any other value, including null, goes back through
        // WV_WebViewSettings.WebViewGoBack. The Handler uses the calling thread's looper, which is
        // the main thread for both callers.
        if(Force != null && Force.equals("1"))
        {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    finish();
                }
            }, 500);
        }
        else
        {
            WV_WebViewSettings.WebViewGoBack(this,mWebView);
        }
    }

    /**
     * Android原生点击返回键，逻辑判断
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key always goes through backJudge("0"), so it steps back in the WebView and
        // never reaches the superclass; all other keys keep their default handling.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:       //表示按返回键 时的操作
                backJudge("0");
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy()
    {
        // The identity check keeps a newer instance published in sInstance when an older one is
        // destroyed later.
        if(sInstance == this)
        {
            sInstance = null;
        }
        StackManager.deleteActivityStack(this);

        WV_WebViewSettings.destroyWebView(this,mWebView);

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the call is wrapped to let destruction go on.
        try
        {
            unregisterReceiver(mReceiver);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Request code 1 answers a single-file chooser; the result is null when the user cancels
        // or no intent comes back.
        if (1 == requestCode)
        {
            if(null == mUploadMessage)
            {
                return;
            }
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            DebugFlags.logE("onActivityResult111");
            mUploadMessage.onReceiveValue(result);
            // Clearing the callback keeps a later result from being delivered to it a second time.
            mUploadMessage = null;
        }
        else if(2 == requestCode)
        {
            try
            {
                onActivityResultAboveL(requestCode, resultCode, intent);
            }catch (Exception e)
            {
                e.printStackTrace();
                DebugFlags.logE("onActivityResult222报错！！！");
            }
        }
        else if(requestCode == LocationFactory.LOCATION_CODE)
        {
            if(locationFactory.isOpenGPS())
            {
                excuteLocation(locationFactory);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent)
    {
        // Ignores unrelated request codes and the case where no multi-file callback is waiting.
        if (requestCode != 2 || UploadMsg2 == null)
            return;
        Uri[] results = null;
        if (resultCode == RESULT_OK)
        {
            if (intent != null)
            {
                // A single pick arrives as the data string and a multiple pick as ClipData; both
                // are read so either form is handled.
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null)
                {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++)
                    {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // When a data string is present it replaces the ClipData results; for example,
                // three clip items plus a data string deliver a one-element array.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // results stays null on cancel, which tells the page that no file was chosen.
        UploadMsg2.onReceiveValue(results);
        UploadMsg2 = null;
    }

    private IntentFilter mIntentFilter()
    {
        IntentFilter intentFilter = new IntentFilter();
        // Both actions are registered, but only "JavaScriptinterface_BD" is handled in onReceive.
        intentFilter.addAction("CANCLE");
        intentFilter.addAction("JavaScriptinterface_BD");
        return intentFilter;
    }

    private void loadError()
    {
        DebugFlags.logE("执行loadError()！");
        // Shows the error layer with its refresh and close buttons and hides the progress layer.
        error_rl.setVisibility(View.VISIBLE);
        Toast.makeText(this,"加载失败！",Toast.LENGTH_SHORT).show();
        ProgressBar_rl.setVisibility(View.GONE);
    }

    private void appSearchView(String content, String jsCallback)
    {
        // Nothing is built unless both the JSON description and the callback name are non-empty.
        if(TextUtils.isEmpty(content) || TextUtils.isEmpty(jsCallback))
            return;
        Gson gson = new Gson();
        SearchBean searchBean = gson.fromJson(content, SearchBean.class);
        DebugFlags.logE("appSearchView:  "+content + "--------callback: "+jsCallback);
        DebugFlags.logD("xian cheng 是: " + Thread.currentThread().getName());
        if(searchView != null)
        {
            // Any previous search box is removed first, so repeated broadcasts replace it rather
            // than stacking boxes.
            relativeLayout.removeView(searchView);
        }
        searchView = new SearchView(context);
        // Position values are parsed from the bean and default to 0; for example an x of 10 and a
        // y of 50 place the box 10 px from the left and 50 px from the top.
        searchView.setX(searchBean.getX() != null ? Float.valueOf(searchBean.getX()) : 0);
        searchView.setY(searchBean.getY() != null ? Float.valueOf(searchBean.getY()) : 0);
        searchView.setQueryHint(TextUtils.isEmpty(searchBean.getPlaceholder()) ? "" : searchBean.getPlaceholder());
        searchView.setIconifiedByDefault(false);
        if(!TextUtils.isEmpty(searchBean.getAutofocus()) && Boolean.valueOf(searchBean.getAutofocus()))
        {
            searchView.setFocusable(true);
            searchView.requestFocusFromTouch();
            searchView.setIconified(false);
        }
        searchView.setPadding(-10, 0, 0, 0);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
        // Width and height are in pixels; a missing width fills the parent and a missing height
        // gives 40 px, so a bean holding only a width of 600 yields a 600 x 40 box.
        layoutParams.width = searchBean.getWidth() != null ? Integer.valueOf(searchBean.getWidth()) : LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = searchBean.getHeight() != null ? Integer.valueOf(searchBean.getHeight()) : 40;

        searchView.setLayoutParams(layoutParams);
        if(!TextUtils.isEmpty(searchBean.getBackgroundColor()))
        {
            // The background color is applied only when the text contains "#"; any other non-empty
            // text gives white, and an empty value keeps the default background.
            if(searchBean.getBackgroundColor().indexOf("#") != -1)
            {
                searchView.setBackgroundColor(TextUtils.isEmpty(searchBean.getBackgroundColor()) ? Color.WHITE : Color.parseColor(searchBean.getBackgroundColor()));
            }
            else
            {
                searchView.setBackgroundColor(Color.WHITE);
            }
        }
        // Looks up the platform id of the SearchView's inner text field so its text color, hint
        // color, size and padding can be set.
        int searchText = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(searchText);
        // Text color defaults to gray; Color.parseColor throws IllegalArgumentException for a
        // string it cannot parse.
        textView.setTextColor(TextUtils.isEmpty(searchBean.getColor()) ? Color.GRAY : Color.parseColor(searchBean.getColor()));
        textView.setHintTextColor(Color.parseColor("#CCCCCC"));
        // setTextSize(float) uses sp units, so the default is 16 sp.
        textView.setTextSize(TextUtils.isEmpty(searchBean.getFontSize()) ? 16 : Float.valueOf(searchBean.getFontSize()));
        textView.setPadding(5, 0, 0, 0);
        // Index 3 fixes where the box sits among the container's children, which decides what it
        // is drawn above or below.
        relativeLayout.addView(searchView, 3);
        takeOutUnderLine(searchView);
        settingEvent(searchView, jsCallback);
    }

    private void settingEvent(final SearchView searchView, final String jsCallback)
    {
        if(searchView != null && !TextUtils.isEmpty(jsCallback))
        {
            // Submitting clears focus and sends the query to the JS callback, even when empty,
            // after the hint toast; clearing the text sends "" so the page can reset its results.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query)
                {
                    DebugFlags.logD("onQueryTextSubmit,query："+query);
                    if(TextUtils.isEmpty(query))
                    {
                        Toast.makeText(context,"请输入要搜索的内容...", Toast.LENGTH_SHORT).show();
                    }
                    searchView.setFocusable(false);
                    searchView.clearFocus();
                    WV_AndroidCallJS.androidCallJSCustom1(context,"Up_Load_BD",mWebView,jsCallback,query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText)
                {
                    if(TextUtils.isEmpty(newText))
                    {
                        WV_AndroidCallJS.androidCallJSCustom1(context,"Up_Load_BD",mWebView,jsCallback,"");
                    }
                    DebugFlags.logD("onQueryTextChange,newText："+newText);
                    // Returning false leaves the default handling of text changes in place.
                    return false;
                }
            });
        }
        else
        {
            // Only reached when jsCallback is empty, since appSearchView never passes a null view.
            Toast.makeText(context,"回调的js方法不存在...", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Reads the SearchView's private mSearchPlate field through reflection and makes it
     * transparent to hide the underline; if the field is not present, the exception is printed and
     * the default look stays.
     */
    private void takeOutUnderLine(SearchView searchView){

        if (searchView != null) {
            Class<?> argClass = searchView.getClass();
            try {
                Field ownField = argClass.getDeclaredField("mSearchPlate");
                ownField.setAccessible(true);
                View mView = (View) ownField.get(searchView);
                mView.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void openLocation(Context context, String jsCallback)
    {
        // Uses the shared LocationFactory instance, initialises it with this context, then checks
        // GPS in startLocation. Results go to the locationJSMethod field, not to the jsCallback
        // parameter.
        locationFactory = LocationFactory.getInstance();
        locationFactory.initSetting(context);
        startLocation(locationFactory);
    }

    /**
     * Sends the page a JSON LocationBean with success "1" when either coordinate is non-zero.
     * Success is "0" when both are exactly 0, for example a fix at 0, 0, or when location is null,
     * in which case no coordinates are set.
     */
    public void callBackJS(Location location, String jsCallback)
    {
        LocationBean locationBean = new LocationBean();
        if(location != null)
        {
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            if(longitude != 0 || latitude != 0)
            {
                locationBean.setLongitude(longitude);
                locationBean.setLatitude(latitude);
                locationBean.setSuccess("1");
            }
            else
            {
                locationBean.setLongitude(longitude);
                locationBean.setLatitude(latitude);
                locationBean.setSuccess("0");
            }
        }
        else
        {
            locationBean.setSuccess("0");
        }
        String locationJson = new Gson().toJson(locationBean);
        DebugFlags.logD("callBackJS   locationJson: "+locationJson);
        // The result goes to the callback through androidCallJSCustom1 under the
        // "open_location_BD" tag.
        WV_AndroidCallJS.androidCallJSCustom1(context,"open_location_BD",mWebView,jsCallback,locationJson);
    }

    private void startLocation(final LocationFactory locationFactory)
    {
        // With GPS on, locating starts at once; otherwise a dialog offers the location settings
        // screen.
        if (locationFactory.isOpenGPS())
        {
            excuteLocation(locationFactory);
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
            builder.setIcon(getDrawable(R.mipmap.ic_launcher_round));
            builder.setTitle("GPS定位服务");
            builder.setMessage("GPS未打开，你是否打开?");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Started for a result with LOCATION_CODE so onActivityResult can check GPS
                    // again on return. Cancelling the dialog only dismisses it and sends nothing
                    // to the page.
                    startActivityForResult(intent, LocationFactory.LOCATION_CODE);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    private void excuteLocation(final LocationFactory locationFactory)
    {
        // The first result and every later change both go to callBackJS, so the page callback can
        // run many times. locationJSMethod is read at each call, so a newer open_location_BD
        // broadcast redirects later updates.
        locationFactory.startLocation(new LocationFactory.OnLocationResultListener() {
            @Override
            public void onLocationResult(Location location)
            {
                callBackJS(location, locationJSMethod);
            }

            @Override
            public void OnLocationChange(Location location)
            {
                callBackJS(location, locationJSMethod);
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Keeps the menu so setToolBar1 and setToolBar2 can rebuild its items when a toolbar
        // broadcast arrives.
        this.menu = menu;
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        String callJsMethod;
        // With a ToolBarBean, home calls its callJsMethod and consumes the tap. Every button whose
        // item id matches gets its callJsMethod called with that id, after which the tap also goes
        // to the superclass.
        if(toolBarBean != null)
        {
            if(item.getItemId() == android.R.id.home)
            {
                callJsMethod = toolBarBean.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context,"Up_Load_BD",mWebView,callJsMethod,"点击系统返回按键...");
                return true;
            }
            List<ToolBarBean.ButtonListBean> buttonList = toolBarBean.getButtonList();
            if(buttonList != null && buttonList.size() >0)
            {
                for (int i = 0; i < buttonList.size(); i++)
                {
                    ToolBarBean.ButtonListBean buttonListBean = buttonList.get(i);
                    if(buttonListBean != null)
                    {
                        if(item.getItemId() == buttonListBean.getItemId())
                        {
                            callJsMethod = buttonListBean.getCallJsMethod();
                            WV_AndroidCallJS.androidCallJSCustom1(context,"Up_Load_BD",mWebView,callJsMethod,buttonListBean.getItemId()+"");
                        }
                    }
                }
            }
        }
        // With a ToolBarTwoBean, home and the single icon button consume the tap; matching items
        // in the overflow list call their JS method and then fall through to the superclass. With
        // neither bean set, every tap, home included, goes straight to the superclass.
        if(toolBarTwoBean != null)
        {
            //点击返回键
            if(item.getItemId() == android.R.id.home)
            {
                callJsMethod = toolBarTwoBean.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context,"Up_Load_BD",mWebView,callJsMethod,"点击系统返回按键...");
                return true;
            }
            //带图标的按钮
            ToolBarTwoBean.ButtonBean1Bean buttonBean1 = toolBarTwoBean.getButtonBean1();
            if(buttonBean1 != null && item.getItemId() == buttonBean1.getItemId())
            {
                callJsMethod = buttonBean1.getCallJsMethod();
                WV_AndroidCallJS.androidCallJSCustom1(context,"Up_Load_BD",mWebView,callJsMethod,buttonBean1.getItemId()+"");
                return true;
            }
            //带图标的菜单
            ToolBarTwoBean.ButtonBean2Bean buttonBean2 = toolBarTwoBean.getButtonBean2();
            if(buttonBean2 != null)
            {
                List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanList = buttonBean2.getButtonBeanList();
                if (buttonBeanList != null && buttonBeanList.size() > 0)
                {
                    for (int j = 0; j < buttonBeanList.size(); j++)
                    {
                        ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean buttonBeanListBean = buttonBeanList.get(j);
                        if(buttonBeanListBean != null)
                        {
                            if(item.getItemId() == buttonBeanListBean.getItemId())
                            {
                                callJsMethod = buttonBeanListBean.getCallJsMethod();
                                WV_AndroidCallJS.androidCallJSCustom1(context,"Up_Load_BD",mWebView,callJsMethod,buttonBeanListBean.getItemId() + "");
                            }

                        }
                    }
                }
            }

        }
        return super.onOptionsItemSelected(item);
    }

    private ToolBarTwoBean toolBarTwoBean;

    private void addToolBar(String content, String type) {
        Gson gson = new Gson();
        // An empty type or "0" selects the ToolBarTwoBean layout and any other value selects
        // ToolBarBean; the unused bean is nulled. Gson returns null for null or empty content,
        // which makes the setter hide the bar.
        if(TextUtils.isEmpty(type) || "0".equals(type)) {
            toolBarBean = null;
            toolBarTwoBean = gson.fromJson(content, ToolBarTwoBean.class);
            setToolBar2(toolBarTwoBean);
        }else{
            toolBarTwoBean = null;
            toolBarBean = gson.fromJson(content, ToolBarBean.class);
            setToolBar1(toolBarBean);
        }
    }

    private void setToolBar1(ToolBarBean toolBarBean) {
        // A null bean hides the toolbar container and divider and leaves the menu items unchanged.
        if (toolBarBean == null) {
            contToolBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }
        // All toolbar items are added in group 0, so removing that group clears the previous
        // toolbar's items before rebuilding.
        menu.removeGroup(0);
        List<ToolBarBean.ButtonListBean> buttonList = toolBarBean.getButtonList();
        // With buttons, the title has no right padding; without any, it gets 80 px of right
        // padding.
        if (buttonList != null && buttonList.size() > 0) {
            customTitle.setPadding(0, 0, 0, 0);
            for (int i=0; i<buttonList.size(); i++)
            {
                buttonBean = buttonList.get(i);
                // Each button uses its own id as the item id and its list position as the order,
                // which onOptionsItemSelected relies on to match taps.
                MenuItem menuItem = menu.add(0, buttonBean.getItemId(), i, buttonBean.getTitle());
                if (!TextUtils.isEmpty(buttonBean.getIcon())) {
                    // The icon is looked up by resource name in mipmap of this package.
                    menuItem.setIcon(getResources().getIdentifier(buttonBean.getIcon(), "mipmap", context.getPackageName()));
                }
                // Only the first two buttons may show on the bar; for example, with four buttons
                // the third and fourth always sit in the overflow menu.
                if (i>1) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                } else {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }
            }
        }else{
            customTitle.setPadding(0, 0, 80, 0);
        }

        customTitle.setText(TextUtils.isEmpty(toolBarBean.getTitle()) ? "" : toolBarBean.getTitle());
        customTitle.setTextColor(TextUtils.isEmpty(toolBarBean.getTextColor()) ? Color.WHITE : Color.parseColor(toolBarBean.getTextColor()));
        if(!TextUtils.isEmpty(toolBarBean.getBackgroundColor())) {
            // The same color is applied to both the toolbar and the status bar; Color.parseColor
            // throws IllegalArgumentException for text it cannot parse.
            setToolBarBGColor(Color.parseColor(toolBarBean.getBackgroundColor()));
            setStatusBarColor(Color.parseColor(toolBarBean.getBackgroundColor()));
        }
        if (!TextUtils.isEmpty(toolBarBean.getBackIcon())) {
            int backIcon = getResources().getIdentifier(toolBarBean.getBackIcon(), "mipmap", context.getPackageName());
            // The back icon is replaced only when the name resolves to an existing mipmap
            // resource.
            if (backIcon > 0) setActionBarIcon(backIcon);
        }
    }

    private void setToolBar2(ToolBarTwoBean ToolBarTwoBean) {
        if (ToolBarTwoBean == null) {
            contToolBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }
        // Removing group 0 clears the previous toolbar's items, as in setToolBar1.
        menu.removeGroup(0);
        ToolBarTwoBean.ButtonBean1Bean buttonBean1 = ToolBarTwoBean.getButtonBean1();
        if (buttonBean1 != null) {
            customTitle.setPadding(0, 0, 0, 0);
            // The icon button goes first at order 0 and shows on the bar if there is room.
            MenuItem menuItem = menu.add(0, buttonBean1.getItemId(), 0, buttonBean1.getTitle());
            if (!TextUtils.isEmpty(buttonBean1.getIcon())) {
                menuItem.setIcon(getResources().getIdentifier(buttonBean1.getIcon(),"mipmap", context.getPackageName()));
            }
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }else{
            customTitle.setPadding(0, 0, 80, 0);
        }
        ToolBarTwoBean.ButtonBean2Bean buttonBean2 = ToolBarTwoBean.getButtonBean2();
        // The padding set here overrides the one chosen for buttonBean1, so the title gets 80 px
        // of right padding only when buttonBean2 is absent, whatever buttonBean1 is.
        if (buttonBean2 != null) {
            customTitle.setPadding(0, 0, 0, 0);
            List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanList = buttonBean2.getButtonBeanList();
            if (buttonBeanList != null && buttonBeanList.size() > 0) {
                // With a list, the overflow icon is replaced only when the named mipmap resource
                // exists, and each entry is added at order i+1 inside the overflow.
                if (!TextUtils.isEmpty(buttonBean2.getIcon()) && getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()) > 0) {
                    setToolBarOverFlowIcon(ContextCompat.getDrawable(this, getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName())));
                }
                for (int i=0; i<buttonBeanList.size(); i++) {
                    ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean buttonBeanBean = buttonBeanList.get(i);
                    MenuItem menuItem = menu.add(0, buttonBeanBean.getItemId(), i+1, buttonBeanBean.getTitle());
                    if (!TextUtils.isEmpty(buttonBeanBean.getIcon())) {
                        menuItem.setIcon(getResources().getIdentifier(buttonBeanBean.getIcon(),"mipmap", context.getPackageName()));
                    }
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

                }
            }else {
                // Without a list, buttonBean2 itself becomes a single always-visible item at order
                // 2.
                MenuItem menuItem = menu.add(0, buttonBean2.getItemId(), 2, buttonBean2.getTitle());
                if (!TextUtils.isEmpty(buttonBean2.getIcon())) {
                    menuItem.setIcon(getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()));
                }
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }else{
            customTitle.setPadding(0, 0, 80, 0);
        }

        customTitle.setText(TextUtils.isEmpty(ToolBarTwoBean.getTitle()) ? "" : ToolBarTwoBean.getTitle());
        customTitle.setTextColor(TextUtils.isEmpty(ToolBarTwoBean.getTextColor()) ? Color.WHITE : Color.parseColor(ToolBarTwoBean.getTextColor()));
        // The background color is applied to both the toolbar and the status bar, as in
        // setToolBar1.
        if(!TextUtils.isEmpty(ToolBarTwoBean.getBackgroundColor())) {
            setToolBarBGColor(Color.parseColor(ToolBarTwoBean.getBackgroundColor()));
            setStatusBarColor(Color.parseColor(ToolBarTwoBean.getBackgroundColor()));
        }
        if (!TextUtils.isEmpty(ToolBarTwoBean.getBackIcon())) {
            int backIcon = getResources().getIdentifier(ToolBarTwoBean.getBackIcon(), "mipmap", context.getPackageName());
            // The back icon is replaced only when the name resolves to an existing mipmap
            // resource.
            if (backIcon > 0) setActionBarIcon(backIcon);
        }
    }
}
