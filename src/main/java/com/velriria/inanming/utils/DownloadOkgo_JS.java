/*
 * Downloads a file with an OkGo POST into SDPath/fileName and reports to JavaScript in mWebView.
 * Progress goes to progressMethod as a 0–100 string, the saved absolute path goes to
 * successMethod, and failure sends "50" to errorMethod. Each report passes through
 * WV_AndroidCallJS.androidCallJSCustom1 with key CommonData.Up_Load_BD. After success the file is
 * also opened through OpenFiles.
 */
package com.velriria.inanming.utils;

import android.content.Context;
import android.webkit.WebView;
import android.widget.Toast;

import com.velriria.inanming.webViewSettings.WV_AndroidCallJS;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

public class DownloadOkgo_JS {
    private Context context;
    private String serviceUrl;
    private String SDPath;
    private String fileName;
    private WebView mWebView;
    private String successMethod;
    private String errorMethod;
    private String progressMethod;

    public DownloadOkgo_JS(Context context, String serviceUrl,
                           String SDPath, String fileName,
                           WebView mWebView,
                           String successMethod, String progressMethod, String errorMethod) {
        this.context = context;
        this.serviceUrl = serviceUrl;
        this.SDPath = SDPath;
        this.fileName = fileName;
        this.mWebView = mWebView;
        this.successMethod = successMethod;
        this.errorMethod = errorMethod;
        this.progressMethod = progressMethod;
        DebugFlags.logD("下载管理信息：serviceUrl：" + this.serviceUrl + ",SDPath：" + SDPath + ",fileName：" + fileName +",successMethod：" + successMethod
                + ",errorMethod：" + errorMethod + ",progressMethod：" + progressMethod);
    }

    public void downloadFile() {
        // Tagging with context lets requests started for that context be cancelled together
        // through OkGo's tag mechanism.
        OkGo.post(serviceUrl)
                .tag(context)
                .connTimeOut(10000)
                .execute(new FileCallback(SDPath, fileName) {
                    @Override
                    public void onSuccess(File file, Call call, Response response) {
                        String filePath = file.getAbsolutePath();
                        Toast.makeText(context, "已下载到" + filePath, Toast.LENGTH_LONG).show();
                        WV_AndroidCallJS.androidCallJSCustom1(context, CommonData.Up_Load_BD, mWebView, successMethod, filePath);
                        //下载成功打开文件
                        OpenFiles.openFile(context, file);
                    }

                    // progress arrives as a fraction, so 0.375 is sent as "37" after the int cast.
                    @Override
                    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                        //回调下载进度
                        WV_AndroidCallJS.androidCallJSCustom1(context, CommonData.Up_Load_BD, mWebView, progressMethod, ((int)(progress * 100) + ""));
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // The library's default error handling runs first, then the page is told.
                        super.onError(call, response, e);
                        WV_AndroidCallJS.androidCallJSCustom1(context, CommonData.Up_Load_BD, mWebView, errorMethod, "50");
                    }
                });
    }
}
