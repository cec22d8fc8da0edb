/*
 * Downloads a URL into a folder and reports progress, success and failure to JavaScript functions
 * in a WebView, whose names are passed to the full constructor. enqueue uses an OkDownload
 * DownloadTask with a DownloadListener1, while excuteOkUtils uses OkUtils and posts each callback
 * to the UI thread through the Context cast to Activity. Both paths send progress through
 * showProgress, and every report goes through WV_AndroidCallJS with the tag Up_Load_BD. The
 * one-argument constructor leaves the URL, path, WebView and callback names null, so the full
 * constructor is needed before either download method.
 */
package com.velriria.inanming.utils;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.widget.Toast;

import com.velriria.inanming.webViewSettings.WV_AndroidCallJS;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import java.io.File;

public class OkDownloadManager {
    /**
     * Holds the last reported percentage across callbacks, because the fallback branch in progress
     * adds to the previous value.
     */
    private int progress = 0;
    private DownloadTask downloadTask;
    private Context context;
    private String SDPath;
    private WebView mWebView;
    private String successMethod, errorMethod, progressMethod;
    private String serviceUrl;
    private String fileName;

    public OkDownloadManager(Context mContext) {
        this.context = mContext;
    }

    public OkDownloadManager(Context mContext, String fileUrl, String fileSDpath, WebView webView, String successCallBcakMethod, String progressCallbackMethod, String errorCallBackMethod, String fileName) {
        this.context = mContext;
        this.serviceUrl = fileUrl;
        this.SDPath = fileSDpath;
        this.mWebView = webView;
        this.successMethod = successCallBcakMethod;
        this.errorMethod = errorCallBackMethod;
        this.progressMethod = progressCallbackMethod;
        this.fileName = fileName;
    }

    public void enqueue() {
        // A new task is built on each call and replaces any earlier one held in downloadTask.
        downloadTask = new DownloadTask.Builder(serviceUrl, SDPath, fileName).setMinIntervalMillisCallbackProcess(30)
                // 每30ms回调一次数据
                .setPassIfAlreadyCompleted(false) // 文件已存在，重新下载还是继续
                .setFlushBufferSize(1024) // 内存缓冲区大小，写满后写入本地文件
                .build();
        downloadTask.enqueue(new DownloadListener1() {

            @Override
            public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
            }

            @Override
            public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
                // 连接重试
                DebugFlags.logE("retry connection....");
            }

            @Override
            public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {
            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                // Below 100 bytes the percentage uses integer arithmetic, so 50 of 1000 gives 5,
                // and an unknown (non-positive) total gives 0.
                if (currentOffset < 100) {
                    progress = totalLength > 0 ? (int) (currentOffset * 100 / totalLength) : 0;
                } else {
                    // With a known total and an offset within it, the percentage is offset over
                    // total, so 512000 of 1024000 gives 50.
                    if (totalLength > 0 && currentOffset <= totalLength) {
                        DebugFlags.logE("正常点： " + progress);
                        progress = (int) (currentOffset / (float) totalLength * 100); // 进度条(百分比)
                    } else {
                        DebugFlags.logE("问题点： " + progress);
                        // When the total is unknown or has been exceeded, progress grows by a
                        // random 3 to 17 points per callback, after truncation, so the page still
                        // sees movement.
                        progress += (Math.random() * 15) + 3;
                    }
                }
                // Values above 100 are sent as 98, which leaves 100 to be sent by taskEnd.
                showProgress(progress > 100 ? 98 : progress);
            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception e, @NonNull Listener1Assist.Listener1Model model) {
                // 100 is sent whatever the end cause, before the success or error callback.
                showProgress(100);
                DebugFlags.logE("taskEnd: " + cause.toString());
                // An exception takes precedence over the cause, and its text goes to the error
                // callback.
                if (e != null) {
                    WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, errorMethod, e.toString());
                } else {
                    if (cause.equals(EndCause.COMPLETED)) {
                        File file = task.getFile();
                        final String absolutePath = file.getAbsolutePath();
                        // A path containing .apk in either case is opened with OpenFiles.openFile
                        // before success is reported. Image extensions, by contrast, are matched
                        // with endsWith and in lowercase only.
                        if (absolutePath.indexOf(".apk") != -1 || absolutePath.indexOf(".APK") != -1) {
                            OpenFiles.openFile(context,file);
                            WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, successMethod, absolutePath);
                        } else if(absolutePath.endsWith(".jpg") || absolutePath.endsWith(".png")|| absolutePath.endsWith(".jpeg")|| absolutePath.endsWith(".gif") ){
                            // 通知相册更新，否则看不到照片
                            ImgUtils.notifyImageGalleryRefresh(context, file);
                            WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, successMethod, absolutePath);

                        } else {
                            WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, successMethod, absolutePath);
                        }
                    }
                    else if (cause.equals(EndCause.ERROR)) {
                        // ERROR without an exception reports the ERROR name, and any other
                        // non-completed cause reports its own name in the next branch.
                        WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, errorMethod, EndCause.ERROR.toString());
                    }
                    else {
                        WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, errorMethod, cause.toString());
                    }

                }
            }
        });
    }

    //刷新进度条
    private void showProgress(int index) {


        // Logs the calling thread name; the excuteOkUtils path reaches this method from
        // runOnUiThread.
        DebugFlags.logE("progress :" + index + "thread: " + Thread.currentThread().getName());

        WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, progressMethod, index + "");

    }

    /**
     * 使用OKUtils
     */
    public void excuteOkUtils() {
        OkUtils.getInstance();
        OkUtils.download(context, serviceUrl, SDPath, fileName, new OkUtils.OnDownloadListener() {


            @Override
            public void onDownloadSuccess(File file) {
                final String absolutePath = file.getAbsolutePath();
                // Images are announced to the gallery before success is reported, and the success
                // callback itself is posted to the UI thread.
                if (absolutePath.endsWith(".jpg") || absolutePath.endsWith(".png")|| absolutePath.endsWith(".jpeg")|| absolutePath.endsWith(".gif")) {
                    // 通知相册更新，否则看不到照片
                    ImgUtils.notifyImageGalleryRefresh(context, file);
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, successMethod, absolutePath);
                    }
                });

            }

            @Override
            public void onDownloading(final int progress) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(progress);
                    }
                });
            }

            @Override
            public void onDownloadFailed() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Failure shows a toast and sends the literal text error to the error
                        // callback, with no cause detail.
                        Toast.makeText(context, "文件下载失败...", Toast.LENGTH_SHORT).show();
                        WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, errorMethod, "error");
                    }
                });
            }
        });
    }
}
