/*
 * Static helpers around a WebView's life. webViewSettings configures the view for JavaScript pages
 * with no HTTP cache, DOM and database storage, file access, geolocation and zoom, and registers a
 * bridge named "Phone". webViewloadUrl loads a non-empty URL, and destroyWebView tears the view
 * down. synCookies copies the cookie saved in "now_user_sp" into the app's CookieManager for a
 * URL, so it affects only requests made after it runs. loadError swaps in the error layout, and
 * WebViewGoBack asks the page to run its back() function with an empty string.
 */
package com.velriria.inanming.webViewSettings;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velriria.inanming.activity.MyApplication;
import com.velriria.inanming.utils.DebugFlags;
import com.velriria.inanming.utils.SPUtils;

/**
 * 功能介绍：WebView的设置、加载、销毁与cookie同步
 */

public class WV_ThirdWebViewSettings {



    /***
     * mWebView的设置
     * @param context
     * @param mWebView
     * @param url 未使用
     */
    public static void webViewSettings(Context context, WebView mWebView, String url) {
        DebugFlags.logD("初始化WV_WebViewSettings");
        SPUtils spu =new SPUtils(context,"now_user_sp");

        // A null WebView is logged and skipped, leaving nothing configured.
        if(mWebView==null){
            DebugFlags.logE(context.getClass().getName()+"中mWebView==null");
            return;
        }
        WebSettings webSettings = mWebView.getSettings();

        mWebView.getSettings().setBuiltInZoomControls(true);
        // Every load goes to the network; the HTTP cache is not used.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setUseWideViewPort(true); // 关键点
        // With the wide viewport, pages are laid out at the width their viewport tag asks for, and
        // overview mode zooms out so that width fits the screen.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setAllowFileAccess(true); // 允许访问文件
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//使页面支持打开新窗口（支持window.open）
        mWebView.getSettings().setLoadsImagesAutomatically(true); // 支持自动加载图片
        mWebView.getSettings().setDefaultTextEncodingName("utf-8") ;// 设置默认的文本编码名称
        mWebView.getSettings().setAllowFileAccessFromFileURLs(true); //允许file协议页面中的js访问其他文件
        mWebView.getSettings().setDomStorageEnabled(true); //启用DOM存储
        mWebView.getSettings().setDatabaseEnabled (true);
        mWebView.getSettings().setSaveFormData(true); // 保存表单数据
        mWebView.getSettings().setSavePassword(true);// 保存密码
        mWebView.getSettings().setSupportMultipleWindows(true);
        // 设置定位的数据库路径
        mWebView.getSettings().setGeolocationEnabled(true);
        // Geolocation data is stored under the app's private files directory.
        mWebView.getSettings().setGeolocationDatabasePath(context.getFilesDir().getPath()) ;
        // 允许无需用户手势播放媒体
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        mWebView.getSettings().setJavaScriptEnabled(true);//设置支持Js和android互调【mWebView->Android】
        //外部网页只能经Phone关闭本页，WV_JavaScriptinterface的其余方法不对它开放
        final WV_JavaScriptinterface phone = new WV_JavaScriptinterface(context, mWebView);
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public boolean closeWebActivity() {
                return phone.closeWebActivity();
            }
        }, "Phone");

    }

    /**
     * 统一使用这个方法来接入外部网页
     * @param context
     * @param mWebView
     * @param url
     */
    public static void webViewloadUrl(Context context,WebView mWebView, String url) {
        DebugFlags.logD("webViewloadUrl(),url:"+url);
        try {
            // A null or empty URL is logged and not loaded; exceptions from loadUrl, such as a
            // null WebView with a real URL, are caught and logged.
            if(url != null && url.length() > 0){
                mWebView.loadUrl(url);
            }else{
                DebugFlags.logE("webViewloadUrl连接为空！");
            }
        }catch (Exception e){
            e.printStackTrace();
            DebugFlags.logE("webViewloadUrl报错");
        }
    }

    /***
     * 销毁WebView：清空内容和历史记录，从父视图中移除后再销毁
     */
    public static void  destroyWebView(Context context, WebView mWebView){
        DebugFlags.logD("销毁mWebView...");

        if(mWebView!=null){
            //1、加载空白内容
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);

            //2、清除历史记录
            mWebView.clearHistory();;

            //3、从父容器中移除webview
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);

            //4、销毁web
            mWebView.destroy();
        }

    }


    /**
     * 同步cookie
     * @param context
     * @param webViewurl
     * @return
     */
    public static boolean synCookies(Context context,String webViewurl){
        DebugFlags.logD("开始同步cookie...");
        SPUtils spu = new SPUtils(context,"now_user_sp");

        // A null or empty URL shows a toast and returns false with no cookie written.
        if(context==null || webViewurl==null ||spu==null||webViewurl.length()==0){
            DebugFlags.logE("有空null");
            Toast.makeText(context,"数据错误！",Toast.LENGTH_LONG).show();
            return false;
        }

        // The application object must be MyApplication, whose cookieManager receives the value
        // stored in now_user_sp for webViewurl; MyWebViewClient saves that value after each
        // finished page.
        CookieManager cookieManager = ((MyApplication)context.getApplicationContext()).cookieManager;
        DebugFlags.logI("写入已保存的cookie");
        cookieManager.setCookie(webViewurl,spu.getcookie());
        // CookieSyncManager.getInstance throws IllegalStateException unless
        // CookieSyncManager.createInstance ran earlier in the process.
        CookieSyncManager.getInstance().sync();

        return true;
    }

    /**
     * Same steps as the chrome clients' private loadError; MyWebViewClient calls this one on
     * network failures, and nothing happens unless all three views are non-null.
     */
    public static void  loadError(WebView mWebView,RelativeLayout ProgressBar_rl,RelativeLayout error_rl){
        DebugFlags.logE("执行loadError()！");
        if ((mWebView != null) && (error_rl != null) && (ProgressBar_rl != null)){
            mWebView.loadUrl("about:blank");//加载空白页
            error_rl.setVisibility(View.VISIBLE);//加载错误
            ProgressBar_rl.setVisibility(View.GONE);
        }
    }

    //处理安卓虚拟返回键
    public static void WebViewGoBack(Context context,WebView mWebView){
        //页面返回
        WV_AndroidCallJS.androidCallJSCustom1(context,"Up_Load_BD", mWebView,"back","");
    }

}
