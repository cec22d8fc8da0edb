/*
 * Handles page events and navigation for a WebView tied to one Activity. When a page finishes, the
 * WebView's cookie for that URL is saved into the "now_user_sp" preferences. Host lookup,
 * connection and timeout errors swap the page for an error layout, while HTTP 404 and 500 are only
 * logged. Both shouldOverrideUrlLoading overloads funnel into handleInterceptUrl. It hands tel:
 * links and http(s) links ending in .apk to other apps through ACTION_VIEW, offers the remaining
 * http(s) links to the Alipay PayTask interceptor, and lets the WebView load everything else
 * itself.
 */
package com.velriria.inanming.webViewSettings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.velriria.inanming.utils.DebugFlags;
import com.velriria.inanming.utils.SPUtils;

/*
 * 示例的自定义WebViewClient，其中重写了是否拦截URL这个方法
 */
public class MyWebViewClient extends WebViewClient{
    private Activity mActivity;
    private WebView mWebView;
    private RelativeLayout progressView;
    private RelativeLayout errorView;

    /**
     * Opened on the "now_user_sp" file, the same one WV_ThirdWebViewSettings.synCookies reads, so
     * a cookie saved here is what that method later writes back into the cookie manager.
     */
    private SPUtils spUtils;

    public MyWebViewClient(Activity activity, WebView webView, RelativeLayout progress, RelativeLayout error) {
        mActivity = activity;
        mWebView = webView;
        progressView = progress;
        errorView = error;

        spUtils = new SPUtils(activity,"now_user_sp");
    }

    /**
     * Leaves every field null. Cookie saving and the tel, .apk and Alipay paths dereference
     * spUtils or mActivity, and the error layout is skipped when its views are null, so those
     * paths need the four-argument constructor.
     */
    public MyWebViewClient(){

    }

    /***
     * 页面开始加载
     * @param view
     * @param url
     * @param favicon
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        DebugFlags.logI("页面开始加载");
    }

    /***
     * 页面加载完成
     * @param view
     * @param url
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        DebugFlags.logI("页面加载完成");
        String cookie = CookieManager.getInstance().getCookie(url);//url数据中获取平台cookie，用于接口连接校验用户身份
        // getCookie returns null when the URL has no cookie; only a non-null value is stored, so a
        // cookieless page leaves the previously saved cookie in place.
        if(cookie!=null){
            DebugFlags.logD("已获取cookie");
            spUtils.setcookie(cookie);
        }
    }

    //这是6.0以下使用的接口
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Only these three network failures show the error layout; any other error code falls
        // through to the WebView's own error handling.
        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP
                || errorCode == WebViewClient.ERROR_CONNECT
                || errorCode == WebViewClient.ERROR_TIMEOUT) {
            DebugFlags.logE("onReceivedError执行loadError");
            WV_ThirdWebViewSettings.loadError(mWebView, progressView, errorView);
        }
    }

    //HTTP报错时回调，404、500只记录日志
    //这是6.0及以上使用的接口
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        super.onReceivedHttpError(view, request, response);
        int code = response.getStatusCode();
        DebugFlags.logE( "onReceivedHttpError code = " + code);
        // No loadError call follows, so a 404 or 500 page stays on screen as the server sent it.
        if( (404 == code)
                || (500 == code)){
            DebugFlags.logE( "onReceivedHttpError执行loadError");
        }
    }


    //这是5.0及以上使用的接口
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleInterceptUrl(view, request.getUrl().toString());
    }
    //这是5.0以下使用的接口
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleInterceptUrl(view, url);
    }

    //点击打电话、拦截支付宝支付
    private Boolean handleInterceptUrl(WebView view, final String url){
        // Returning true stops the WebView from trying to load the tel: URL itself; whatever app
        // handles ACTION_VIEW for it receives it instead.
        if (url.startsWith("tel:")){ //点击打电话
            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            mActivity.startActivity(intent);
            return true;
        }
        if (url.startsWith("http:") || url.startsWith("https:")) {
            interceptApkUrl(url);
            if (url.endsWith(".apk")) {
                return true;
            }
            //如果是跳转支付宝sdk
            if (openAlipay(view, url)) {
                return true;
            }
        }
        // Any scheme other than tel, http or https also ends here and is left to the WebView.
        return false;
    }

    //拦截下载apk地址
    private void interceptApkUrl(String url) {
        if (!TextUtils.isEmpty(url) && url.endsWith(".apk")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // Starts the receiving activity in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        }
    }
    /**
     * 调用支付宝sdk支付web url
     */
    private boolean openAlipay(final WebView webView, final String url) {
        // The result arrives later through H5PayCallback; because WebView.loadUrl must run on the
        // UI thread, the reload is posted with runOnUiThread.
        return new PayTask(mActivity).payInterceptorWithUrl(url, true, new H5PayCallback() {
            @Override
            public void onPayResult(final H5PayResultModel returnUrl) {
                // This url shadows the intercepted URL parameter and holds the return address
                // given by the SDK.
                final String url = returnUrl.getReturnUrl();
                // Only result code "9000" with a non-empty return URL reloads the page; any other
                // result leaves the current page unchanged.
                if ("9000".equals(returnUrl.getResultCode()) && !TextUtils.isEmpty(url)) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(url);
                        }
                    });
                }
            }
        });
    }

}
