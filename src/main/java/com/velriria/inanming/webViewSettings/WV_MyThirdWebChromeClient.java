/*
 * Drives the page chrome of one WebView. At 100% progress it hides the progress layout and, when
 * flag is "setRoom_Num", broadcasts "WV_MyWebChromeClient_BD" naming the activity. Every received
 * title is copied into a TextView, and below Android M a title containing "404", "500" or "ERROR"
 * swaps the page for the error layout. File choosers keep the page's upload callback here and,
 * through WV_MyWebChromeClient.handToActivity, in the activity's field of the same name. They then
 * launch a system chooser with request code 2 for the Uri[] callback and 1 for the single-Uri
 * callback.
 */
package com.velriria.inanming.webViewSettings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velriria.inanming.utils.DebugFlags;
import com.velriria.inanming.utils.SPUtils;

/**
 * 作用：自定义WebChromeClient，处理加载进度、文件选择和页面标题
 */

public class WV_MyThirdWebChromeClient extends WebChromeClient {
    /**
     * Single-file callback from the openFileChooser overloads, paired with request code 1.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Multi-file callback from onShowFileChooser, paired with request code 2.
     */
    public ValueCallback<Uri[]> UploadMsg2;
    Activity mActivity;
    /**
     * Only the value "setRoom_Num" enables the load-finished broadcast; null is allowed and
     * disables it.
     */
    String flag="";


    WebView mWebView;
    RelativeLayout ProgressBar_rl;
    RelativeLayout error_rl;
    private TextView titleShow;

    SPUtils spUtils;
    public WV_MyThirdWebChromeClient(Activity activity, WebView webView , RelativeLayout rl,RelativeLayout error_rl,String flag,TextView showTitle){
        this.mActivity=activity;
        this.mWebView=webView;
        this.ProgressBar_rl=rl;
        this.flag=flag;
        this.error_rl=error_rl;
        DebugFlags.logD("初始化WV_MyWebChromeClient_4参");
        titleShow=showTitle;
    }



    //进度变化
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        // Progress values below 100 change nothing in this client.
        if (newProgress == 100) {//加载完成
            if (ProgressBar_rl != null){
                ProgressBar_rl.setVisibility(View.GONE);
            }
             if(flag != null && flag.equals("setRoom_Num")){//发送加载完成的广播
                Intent mIntent =new Intent();
                mIntent.setAction("WV_MyWebChromeClient_BD");
                mIntent.putExtra("Flag","100");
                // The activity's class name lets a receiver tell which page finished loading.
                mIntent.putExtra("content",mActivity.getClass().getName());
                mActivity.sendBroadcast(mIntent);
            }
        }
    }


    @Override
    @TargetApi(21)
    public boolean onShowFileChooser(WebView webView,ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
        UploadMsg2 = uploadMsg;
        // If the activity declares no field named UploadMsg2, handToActivity only prints the
        // exception and the callback is held only by this client.
        WV_MyWebChromeClient.handToActivity(mActivity, "UploadMsg2", uploadMsg);
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        mActivity.startActivityForResult(Intent.createChooser(i, "请选择打开程序"), 2);
        // Returning true tells the WebView that this client will answer the callback.
        return true;
    };

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        DebugFlags.logE("openFileChooser1");
        // Each shorter overload forwards with null for the missing arguments, so every single-file
        // request ends in the three-argument version.
        openFileChooser(uploadMsg, null);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        DebugFlags.logE("openFileChooser2");
        openFileChooser(uploadMsg, acceptType, null);
    }


    public void openFileChooser(ValueCallback<Uri> uploadMsg,String acceptType, String capture) {
        DebugFlags.logE("openFileChooser3");
        mUploadMessage = uploadMsg;
        WV_MyWebChromeClient.handToActivity(mActivity, "mUploadMessage", uploadMsg);
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // A null or empty accept type widens the filter to all types; capture is not used.
        i.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        mActivity.startActivityForResult(Intent.createChooser(i, "请选择打开程序"), 1);
    }



    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);

        // titleShow must be non-null; it receives every title, error titles included.
        titleShow.setText(title);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // For example a title "404 Not Found" matches and triggers loadError, while "Orders"
            // does not.
            if(title.contains("404") || title.contains("500") || title.contains("ERROR")){
                loadError();
            }
        }


    }

    private void loadError() {
        DebugFlags.logE("WV_MyWebChromeClient执行loadError()！");
        // Nothing happens unless all three views are set; about:blank replaces the failed page so
        // its content does not stay loaded behind the error layout.
        if ((mWebView != null) && (error_rl != null) && (ProgressBar_rl != null)){
            mWebView.loadUrl("about:blank");//加载空白页
            error_rl.setVisibility(View.VISIBLE);//加载错误
            ProgressBar_rl.setVisibility(View.GONE);
        }
    }

}
