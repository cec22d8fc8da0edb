/*
 * Sets up an Android WebView for a page. It applies the WebSettings, binds a JavaScript bridge
 * named "Phone", picks a cache mode, and installs a WebViewClient. That client shows and hides the
 * progress and error layouts, saves page cookies to preferences, and serves matching image, script
 * and stylesheet requests from the app's assets. webViewSettings must run before any page loads,
 * because it assigns the static spUtils that onPageFinished and handleInterceptRequest read later.
 * synCookies writes the saved cookie back into the application's CookieManager, and the other
 * helpers wrap loading, teardown and a page-side back action.
 */
package com.velriria.inanming.webViewSettings;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velriria.inanming.activity.MyApplication;
import com.velriria.inanming.utils.DebugFlags;
import com.velriria.inanming.utils.SPUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * webview通用设置
 */
public class WV_WebViewSettings {

    /**
     * Shared by every WebView set up here. Each webViewSettings call replaces it, and the client
     * callbacks read it later, so they always use the handle from the most recent call.
     */
    private static SPUtils spUtils ;
    //android常驻缓存图片路径(assets文件夹下的路径)
    private static final String PRENT_STATIC_CACHE_IMG = "inanmingCache/";
  //android常驻缓存JS文件路径(assets文件夹下的路径)
    private static final String PRENT_STATIC_CACHE_JS = "inanmingCache/";
    //android常驻缓存css文件路径(assets文件夹下的路径)
    private static final String PRENT_STATIC_CACHE_CSS = "inanmingCache/";

    public static void webViewSettings(final Context context, final WebView mWebView,final RelativeLayout ProgressBar_rl,final RelativeLayout error_rl, String url, boolean cacheBool) {
        DebugFlags.logE("初始化WV_WebViewSettings  isCache: " + cacheBool);
        // Assigned before the null check, so the shared preferences handle is replaced even when
        // mWebView is null and the method returns early.
        spUtils  = new  SPUtils( context,"now_user_sp");
        if (mWebView == null){
            DebugFlags.logE(context.getClass().getName()+"中mWebView==null");
            return;
        }

        WebSettings mSettings = mWebView.getSettings();

//设置是否允许在JS窗口开启多窗口//通过javascript的window.open()方法将一个网页显示在一个新的窗口里
        mSettings.setSupportMultipleWindows(true);
//启用地理定位
        mSettings.setGeolocationEnabled(true);
//设置定位的数据库路径
        mSettings.setGeolocationDatabasePath(context.getFilesDir().getPath());


        // 设置自适应屏幕，两者合用
        mSettings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
        mSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        mSettings.setBuiltInZoomControls(true);//设置是否支持缩放
        mSettings.setDisplayZoomControls(false);


        // 允许访问文件
        mSettings.setAllowFileAccess(true);
        // 设置是否允许JavaScript执行窗口
        // 通过javascript的window.open()方法将一个网页显示在一个子窗口里
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 可以自动加载图片
        mSettings.setLoadsImagesAutomatically(true);
// 编码
        mSettings.setDefaultTextEncodingName("utf-8");
        // 设置允许访问文件数据
        mSettings.setAllowFileAccessFromFileURLs(true);
//关闭本地DOM存储
        mSettings.setDomStorageEnabled(false);
//关闭数据库存储
        mSettings.setDatabaseEnabled(false);

//不保存表单数据
        mSettings.setSaveFormData(false);
//不保存密码
        mSettings.setSavePassword(false);

        //注册接口并向WebView绑定一个接口
        mWebView.addJavascriptInterface(new WV_JavaScriptinterface(context,mWebView), "Phone");


        //是否开启允许视频播放不需要用户主动点击播放按钮(API系统版本>=17)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Only on API 17 and above, where this setter exists; pages may then start audio or
            // video without a tap.
            mSettings.setMediaPlaybackRequiresUserGesture(false);
        }


        // Mixed content modes exist from API 21; compatibility mode is only requested there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // https页面可加载http的图片与音视频，不加载http的脚本
            mSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
      }


        mSettings.setBlockNetworkImage(false);//不阻止加载图片
        mSettings.setLoadsImagesAutomatically(true);//打开自动加载图片



        // When cacheBool is true, loads follow normal HTTP cache rules and the app cache lives in
        // the htmlCache folder under the cache directory; when false, every load bypasses the
        // cache.
        if (cacheBool) {
            // 这里启用缓存
            mSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//允许从网络加载 也允许缓存

            // 设置缓存路径
            mSettings.setAppCachePath(context.getCacheDir().getPath()+ File.separator + "htmlCache/");

            //开启APP缓存
            mSettings.setAppCacheEnabled(true);
        } else {
            mSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 关闭webView中缓存
        }


        // JavaScript is enabled after the "Phone" interface is added above; page scripts need both
        // to call the bridge.
        mSettings.setJavaScriptEnabled(true);// 启用支持JavaScript


        //如果不设置WebViewClient，请求会跳转系统浏览器(设置了事件就自己去处理)

        mWebView.setWebViewClient(
                new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        // Both layouts may be null, and each use is guarded, so callers without a
                        // progress view can pass null.
                        if (ProgressBar_rl != null)  ProgressBar_rl.setVisibility(View.VISIBLE);
                        DebugFlags.logI("页面开始加载");
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        if (ProgressBar_rl != null)  ProgressBar_rl.setVisibility(View.GONE);
                        DebugFlags.logI("页面加载完成");
                        //判空处理
                        String cookie = CookieManager.getInstance().getCookie(url);
                        // getCookie gives null when the URL has no cookies; only a real cookie
                        // string overwrites the saved one, so a page without cookies keeps the
                        // earlier value.
                        if (cookie != null) {
                            DebugFlags.logD("cookie:" + cookie);
                            spUtils.setcookie(cookie);
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        // Only host lookup, connect and timeout failures switch to the error
                        // layout; other error codes leave the WebView's own handling in place.
                        super.onReceivedError(view, errorCode, description, failingUrl);
                      //无网、连接失败或超时时显示错误页面
                        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP ||
                                errorCode == WebViewClient.ERROR_CONNECT ||
                                errorCode == WebViewClient.ERROR_TIMEOUT) {
                            DebugFlags.logE("onReceivedError执行loadError");
                            loadError(mWebView,ProgressBar_rl,error_rl);//加载失败时跳转的页面
                        }
                    }

                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        super.onReceivedHttpError(view, request, errorResponse);
                        // Runs from API 23 on; for 404 and 500 the branch below writes a log line
                        // and nothing else, so the error layout stays hidden.
                        int statusCode = errorResponse.getStatusCode();
                        DebugFlags.logE("onReceivedHttpError code = " + statusCode);
                        if (404 == statusCode || 500 == statusCode) {
                            DebugFlags.logE("onReceivedHttpError执行loadError");
                        }
                    }



                    @TargetApi(21)
                    @Nullable
                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                        String url = request.getUrl().getPath();
                        String url2 = request.getUrl().toString();
                        // Runs from API 21 on. The full URL string, query included, goes to
                        // handleInterceptRequest, and a null result lets the WebView fetch the
                        // resource as usual.
                        final WebResourceResponse response = handleInterceptRequest(context, url2);
                        if (response != null) {
                            DebugFlags.logE("已拦截 API21 以上："+url2);
                            return response;
                        } else {
                            return super.shouldInterceptRequest(view, request.getUrl().toString());
                        }
                    }

                    @Nullable
                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                        // Same lookup for the string overload that older WebViews call before API
                        // 21.
                        final WebResourceResponse response = handleInterceptRequest(context,  url);
                        if (response != null) {
                            DebugFlags.logE("已拦截 API21 以下："+url);
                            return response;
                        } else {
                            return super.shouldInterceptRequest(view, url);
                        }
                    }
                });
    }

    /**
     * WebView加载URL操作
     */
    public static void webViewloadUrl(Context mContext, WebView mWebView, String httpURL) {
        // Null or empty URLs are logged and skipped, and any exception from loadUrl is caught and
        // logged, so callers never see it.
        DebugFlags.logD("webViewloadUrl(),url:" + httpURL);
        try {
            if ((httpURL==null) ||  (httpURL.length() <= 0)){
                DebugFlags.logE("webViewloadUrl连接为空！");
                return;
            }

            mWebView.loadUrl(httpURL);
        } catch (Exception e) {
            e.printStackTrace();
            DebugFlags.logE("webViewloadUrl报错");
        }
    }

    public static void destroyWebView(Context context, WebView mWebView) {
        DebugFlags.logD("销毁mWebView...");
        if (mWebView != null) {
            // Loading an empty page first replaces the current content before history is cleared.
            // The view is then detached from its parent, which the cast requires to be a
            // ViewGroup. destroy comes last because the view must not be used afterwards.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
        }
    }



    //同步cookie的通用方法
    public static boolean synCookies(Context context,String url) {
        DebugFlags.logD("开始同步cookie...");
        // Reads the cookie that onPageFinished saved into the same now_user_sp preferences.
        SPUtils spu = new SPUtils( context,"now_user_sp");
        // A null context or a null or empty URL shows a toast and returns false, so the caller
        // knows no cookie was set.
        if (context==null || url==null || spu== null || url.length()==0){
            DebugFlags.logE("有空null");
            Toast.makeText(context,"数据错误！",Toast.LENGTH_LONG).show();
            return  false;
        }

        // Uses the CookieManager held by MyApplication, so the context's application must be that
        // class or the cast throws.
        CookieManager cookieManager = ((MyApplication) context.getApplicationContext()).cookieManager;
        String cookie = spu.getcookie();

        // Returns true only when a non-empty cookie was saved. The whole saved string is set for
        // url, and CookieSyncManager.sync flushes it to storage.
        if(!TextUtils.isEmpty(cookie)){
            DebugFlags.logI("cookie值："+cookie);

            cookieManager.setCookie(url, cookie);
            CookieSyncManager.getInstance().sync();  //同步

            return true;
        }else {
            return false ;

        }
    }

    //加载失败时显示错误页面
    private static void loadError(WebView mWebView,RelativeLayout ProgressBar_rl,RelativeLayout error_rl){
        DebugFlags.logE("执行loadError()！");
        // Does nothing unless all three views exist, so a caller that passed a null progress
        // layout never sees the error layout.
        if (mWebView== null || error_rl==null || ProgressBar_rl==null)return;
        // Loading about:blank hides the WebView's built-in error page behind the error layout.
        mWebView.loadUrl("about:blank");// 避免出现默认的错误界面

        error_rl.setVisibility(View.VISIBLE);
        ProgressBar_rl.setVisibility(View.GONE);
    }

    /**
     * 通知网页执行返回操作
     */
    public static void WebViewGoBack(final Context  mContext,final  WebView mWebView) {
        // Sends the "back" action with empty data through WV_AndroidCallJS; whether anything
        // navigates back depends on the page's script.
        WV_AndroidCallJS.androidCallJSCustom1(mContext,"Up_Load_BD", mWebView,
                "back","");

    }



    private static WebResourceResponse handleInterceptRequest(Context context, String url) {
        DebugFlags.logE("handleInterceptRequest: " + url);
        String url1;
        // The query is cut off before the asset name is built; the type checks below still test
        // the full url, query included.
        if (url.indexOf("?") != -1) {
            String[] urlRe =url.split("\\?");
            url1 = urlRe[0];


        }else {
            url1 = url;
        }
        String ip = spUtils.getIPPort();
        // An empty stored address falls back to a fixed default base.
        if (TextUtils.isEmpty(ip)) ip ="https://app.example/";
        DebugFlags.logE("handleInterceptRequest IP地址: " + ip);
        String substring;
        // URLs under the base keep the path after it, so subfolders map to asset subfolders; split
        // treats ip as a regular expression.
        if (url1.contains(ip)){
            String[] urlRe =url1.split(ip);
              substring = urlRe.length > 1 ? urlRe[1] : "";
        }else {
             substring = url1.substring(url1.lastIndexOf("/") + 1);
         }

        InputStream assetsInputStream;
         try {
            // Substring checks run in order: image extensions, then ".js", then ".css". The first
            // match decides, so a URL containing ".json" takes the script branch.
            if ((url.contains(".png") || url.contains(".jpg") ||  url.contains(".gif") || url.contains(".jpeg") || url.contains(".bmp")) ){
                // An image URL containing "&androidPath" is not intercepted, so the network copy
                // is used.
                if (url.contains("&androidPath")){
                    return  null; //返回null时网页使用原图片资源
                }else {
                    // The MIME subtype is the text after the last dot, e.g. "a.jpg" gives
                    // "image/jpg".
                    String type = "image/" +substring.substring(substring.lastIndexOf(".") + 1);

                    assetsInputStream = context.getResources().getAssets().open(PRENT_STATIC_CACHE_IMG + substring);
                    return new WebResourceResponse(type, "utf-8", assetsInputStream);

                }
            }else if (url.contains(".js")) {
                assetsInputStream = context.getAssets().open(PRENT_STATIC_CACHE_JS + substring);
                return new WebResourceResponse("application/x-javascript", "utf-8", assetsInputStream);

             }else if (url.contains(".css")) {
               assetsInputStream = context.getAssets().open(PRENT_STATIC_CACHE_CSS +substring);
               return new WebResourceResponse("text/css", "utf-8",assetsInputStream);

            } else  {
                // Any other resource returns null and loads from the network.
                return  null;
            }
        } catch (IOException e) {
            // A file missing from inanmingCache/ makes open throw IOException; the trace is
            // printed and null is returned, so the request falls back to the network.
            e.printStackTrace();
        }

        return null;
    }
}
