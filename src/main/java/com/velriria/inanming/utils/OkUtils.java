/*
 * Downloads a URL to saveDir/fileName over a single shared OkHttpClient and reports progress,
 * success or failure through OnDownloadListener. download builds the request, enqueues it, and in
 * onResponse streams the body into the file in 2 KB chunks. Every listener call except the
 * invalid-URL failure arrives on OkHttp's callback thread.
 */
package com.velriria.inanming.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * okhttp3文件下载工具，回调在下载线程中执行（调用者自行切换到主线程）
 */
public class OkUtils {
    private static OkUtils okUtils;
    /**
     * The one client that every download goes through, so calls share its connection pool and
     * threads.
     */
    private final OkHttpClient okHttpClient = new OkHttpClient();

    public static OkUtils getInstance() {
        if (okUtils == null) {
            okUtils = new OkUtils();
        }
        return okUtils;
    }

    /**
     * 下载文件到 saveDir/fileName
     */
    public static void download(Context context, String url, final String saveDir, final String fileName, final OnDownloadListener listener) {
        DebugFlags.logD("OkUtils下载：" + url + " -> " + saveDir + "/" + fileName);
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed or non-HTTP(S)
            // URL. In that case onDownloadFailed runs synchronously on the caller's thread, before
            // download returns.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            DebugFlags.logE("下载地址无效：" + url);
            listener.onDownloadFailed();
            return;
        }
        getInstance().okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DebugFlags.logE("下载失败：" + e.toString());
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                File dir = new File(saveDir);
                File file = new File(dir, fileName);
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    if (!response.isSuccessful()) {
                        // Turns a non-2xx status into an IOException so that it takes the same
                        // failure path, before any file is opened.
                        throw new IOException("HTTP " + response.code());
                    }
                    // The result of mkdirs is not checked. If the folder is missing, opening the
                    // FileOutputStream throws FileNotFoundException, which is an IOException, and
                    // that leads to onDownloadFailed.
                    dir.mkdirs();
                    // contentLength is -1 when the server gives no length. The total > 0 test then
                    // skips progress entirely.
                    long total = response.body().contentLength();
                    is = response.body().byteStream();
                    fos = new FileOutputStream(file);
                    byte[] buf = new byte[2048];
                    long sum = 0;
                    int len, lastProgress = -1;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Reports only when the whole percent changes. For total 10000, the
                        // 2048-byte chunks give 20, 40, 61, 81 and then 100 for the last 1808
                        // bytes. sum * 100 is computed in long so that large files do not
                        // overflow.
                        if (total > 0 && (int) (sum * 100 / total) != lastProgress) {
                            lastProgress = (int) (sum * 100 / total);
                            listener.onDownloading(lastProgress);
                        }
                    }
                    fos.flush();
                } catch (IOException e) {
                    DebugFlags.logE("下载失败：" + e.toString());
                    listener.onDownloadFailed();
                    // Returning here skips onDownloadSuccess, while finally still closes the file
                    // and the response.
                    return;
                } finally {
                    try {
                        if (fos != null) fos.close();
                    } catch (IOException ignored) {
                    }
                    // Closing the response also closes its body and the byte stream is, so is
                    // needs no separate close.
                    response.close();
                }
                // Called only after the file has been flushed and closed.
                listener.onDownloadSuccess(file);
            }
        });
    }

    /**
     * onDownloading gets percentages from 0 to 100 and is only called when the length is known.
     * Exactly one of onDownloadSuccess or onDownloadFailed ends each download.
     */
    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed();
    }
}
