/*
 * Loads the page named by the "url" intent extra in a WebView, closing at once if the extra is
 * missing or empty. With a URL, cookies are synced for it, the WebView is configured, a chrome
 * client and a view client are attached together with the progress and error layouts, and the page
 * is loaded. The refresh button hides the error layout and reloads the same URL, and the back key
 * walks the WebView history before finishing. File-chooser callbacks are completed in
 * onActivityResult, which uses request code 1 for a single Uri and code 2 for a Uri array.
 */
package com.velriria.inanming.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velriria.inanming.IP_Port.SetOpenIPPortListener;
import com.velriria.inanming.R;
import com.velriria.inanming.utils.DebugFlags;
import com.velriria.inanming.utils.SPUtils;
import com.velriria.inanming.webViewSettings.MyWebViewClient;
import com.velriria.inanming.webViewSettings.WV_MyThirdWebChromeClient;
import com.velriria.inanming.webViewSettings.WV_ThirdWebViewSettings;
import com.umeng.message.PushAgent;

/**
 * 其他网站：用webview加载传入的url
 * <p/>
 * 加载出错时显示错误布局，其中有刷新按钮；标题栏有返回按钮
 */

public class ThirdPartyActivity extends SlindingActivity {


    private ImageButton titleBack;
    private TextView titleShow;
    private String url;

    private SPUtils spUtils;


    /**
     * The progress and error layouts are handed to both web clients in Setting; relativeLayout is
     * only looked up.
     */
    private RelativeLayout ProgressBar_rl, error_rl, relativeLayout;
    private TextView set_ip_port;
    private Button cha_bt;
    private Button refresh_bt;

    private WebView mWebView;
    //文件选择回调：WV_MyThirdWebChromeClient打开选择器时放入
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Holds the array-form callback answered under request code 2; mUploadMessage is the
     * single-Uri form for code 1.
     */
    public ValueCallback<Uri[]> UploadMsg2;

    private PushAgent mPushAgent;
    private Context context = ThirdPartyActivity.this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_web_view);
        // Preferences are read from the "now_user_sp" file.
        spUtils = new SPUtils(ThirdPartyActivity.this, "now_user_sp");
        mPushAgent = PushAgent.getInstance(ThirdPartyActivity.this);
        mPushAgent.onAppStart();
        InitViews();
        getReceivedData();
        // finish() does not end onCreate, so the click listeners below are still attached even
        // though Setting() was skipped and the WebView was left unconfigured.
        if (url == null || url.length() == 0) {
            //不再加载webview
            DebugFlags.logE(getClass().getName() + "中url为空，不再加载webview，关闭类");
            finish();
        } else {
            //同步cookie
            WV_ThirdWebViewSettings.synCookies(this, url);
            //webview设置
            Setting();
        }

        // The reload reuses the url read at creation, so it always returns to the first page
        // rather than to the page last shown.
        refresh_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                error_rl.setVisibility(View.GONE);
                //刷新页面
                WV_ThirdWebViewSettings.webViewloadUrl(context, mWebView, url);
            }
        });
        cha_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Set before super.onResume so that SlindingActivity's onResume sees the flag as true and
        // enables the sliding layout.
        setSliding(true);
        super.onResume();
    }


    /**
     * webview设置
     */
    private void Setting() {
        DebugFlags.logD("执行Setting()");

        // Settings are applied before the clients are attached and before the first load.
        WV_ThirdWebViewSettings.webViewSettings(context, mWebView, "");

        //为WebView视图设置客户端
        mWebView.setWebChromeClient(new WV_MyThirdWebChromeClient(ThirdPartyActivity.this, mWebView, ProgressBar_rl, error_rl, "", titleShow));
        mWebView.setWebViewClient(new MyWebViewClient(ThirdPartyActivity.this, mWebView, ProgressBar_rl, error_rl));
        // The first load happens only after both clients are attached, so progress and errors from
        // this request reach them.
        WV_ThirdWebViewSettings.webViewloadUrl(ThirdPartyActivity.this, mWebView, url);

    }

    /**
     * 初始化界面控件
     */
    private void InitViews() {
        // Every view is looked up here before getReceivedData and Setting use them, so InitViews
        // must run first.
        ProgressBar_rl = (RelativeLayout) findViewById(R.id.web_view2_web_view_ProgressBar_rl);
        error_rl = (RelativeLayout) findViewById(R.id.web_view2_web_view_error_rl);
        refresh_bt = (Button) findViewById(R.id.web_view2_web_view_refresh_bt);
        cha_bt = (Button) findViewById(R.id.web_view2_cha_bt);
        mWebView = (WebView) findViewById(R.id.web_view2_web_view_webView1);

        set_ip_port = (TextView) findViewById(R.id.web_view2_set_ip_port);
        SetOpenIPPortListener.setOpenIPPortListenerControl(ThirdPartyActivity.this, set_ip_port);

        relativeLayout = (RelativeLayout) findViewById(R.id.content);
        titleBack = (ImageButton) findViewById(R.id.title_back);
        titleShow = (TextView) findViewById(R.id.title_show);
    }

    /**
     * 接收传过来的数据
     */
    public void getReceivedData() {
        Intent intent = getIntent();
        // A missing extra gives null rather than an exception, so that case is caught by the empty
        // check in onCreate, not by this catch.
        try {
            url = intent.getStringExtra("url");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ThirdPartyActivity.this, "链接有问题", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * 文件选择返回：选中的文件交给打开选择器时的回调，取消时交null
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled chooser, or one that returns no Intent, gives a null result, which each
        // callback still receives so the page is not left waiting.
        Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
        // Each callback is cleared after its one delivery, so a later result with the same code
        // cannot reach it twice.
        if (requestCode == 1 && mUploadMessage != null) {
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == 2 && UploadMsg2 != null) {
            // One chosen file becomes an array of length 1; a cancel passes null rather than an
            // empty array.
            UploadMsg2.onReceiveValue(result == null ? null : new Uri[]{result});
            UploadMsg2 = null;
        }
    }

    /**
     * 用于检查应该实现哪个函数回退给定WebView的导航堆栈
     */
    private void backJudge() {
        // Going back inside the history keeps the activity open; the activity closes only when no
        // earlier page remains.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    /**
     * 按键监听
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backJudge();
            // The back key is handled without calling super, so the default back handling is not
            // started from here.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
