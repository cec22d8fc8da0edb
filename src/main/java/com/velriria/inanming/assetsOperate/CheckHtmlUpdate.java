/*
 * Checks a server for a newer offline HTML package, then downloads it, verifies its MD5, unzips it
 * over CommonData.SDPath/html, and stores the new version. The HTTP check runs on OkHttp's thread.
 * Download, checksum, and unzip follow in OkUtils.download's callbacks. Every result and progress
 * value reaches the page through callJS, which posts to the main thread. The stored version
 * changes only after a successful unzip, so any failure leaves the old version and the next check
 * tries again.
 */
package com.velriria.inanming.assetsOperate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.velriria.inanming.utils.CommonData;
import com.velriria.inanming.utils.DebugFlags;
import com.velriria.inanming.utils.OkUtils;
import com.velriria.inanming.utils.SPUtils;
import com.velriria.inanming.utils.Utils;
import com.velriria.inanming.webViewSettings.WV_AndroidCallJS;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 检查并下载html离线资源包，解压到 CommonData.SDPath + "/html"
 * <p>
 * 请求：GET updateUrl + CommonData.updateHtmlUrl + 当前版本（未保存过版本时为 CommonData.defaultHtmlVersion）
 * 服务器返回：{"version":"1.0.1","url":"http://.../html.zip" + CommonData.MD5splite + "zip包的MD5"}，
 * url为空或version为空/等于当前版本时表示已是最新。
 * 页面回调 callBackJS(结果)："0" 已是最新，"1" 更新成功，"MD5_ERROR" MD5校验失败，"ERROR" 请求/下载/解压失败；
 * 下载中回调 progress(百分比)。
 */
public class CheckHtmlUpdate {
    /**
     * One client and one main-thread handler are shared by all checks.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void CheckAssetsIsCopyToSDCard(final Context context, String updateUrl, final String callBackJS, final String progress, final WebView mWebView) {
        final SPUtils spUtils = new SPUtils(context, CommonData.OASPU_NAME_LASTONE);
        // An empty stored version falls back to the default, so a fresh install asks about
        // defaultHtmlVersion.
        final String currentVersion = TextUtils.isEmpty(spUtils.getHtmlVersion()) ? CommonData.defaultHtmlVersion : spUtils.getHtmlVersion();
        HttpUrl url = HttpUrl.parse(updateUrl + (updateUrl.endsWith("/") ? "" : "/") + CommonData.updateHtmlUrl + currentVersion);
        DebugFlags.logD("检查html资源更新：" + url);
        if (url == null) {
            callJS(context, mWebView, callBackJS, CommonData.ERROR);
            return;
        }
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DebugFlags.logE("检查html资源更新失败：" + e.toString());
                callJS(context, mWebView, callBackJS, CommonData.ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final String version;
                String[] urlMD5;
                try {
                    // A non-2xx status is turned into an exception so it takes the same ERROR path
                    // as a bad body.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    JSONObject json = new JSONObject(response.body().string());
                    version = json.optString("version");
                    urlMD5 = json.optString("url").split(CommonData.MD5splite);
                } catch (Exception e) {
                    DebugFlags.logE("检查html资源更新失败：" + e.toString());
                    callJS(context, mWebView, callBackJS, CommonData.ERROR);
                    return;
                } finally {
                    // Runs on every path, including after body().string() has read the body.
                    response.close();
                }
                // A response with no "url" key gives "" and splits to [""], so urlMD5[0] is empty
                // and the page gets "0". The same happens when "version" is empty or equals the
                // current version.
                if (TextUtils.isEmpty(urlMD5[0]) || TextUtils.isEmpty(version) || version.equals(currentVersion)) {
                    callJS(context, mWebView, callBackJS, "0");
                    return;
                }
                // With no separator in "url", md5 is "". The checksum then matches only if
                // getFileMD5 returns an empty string.
                final String md5 = urlMD5.length > 1 ? urlMD5[1] : "";
                OkUtils.download(context, urlMD5[0], CommonData.SDPath, "html.zip", new OkUtils.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(File file) {
                        String result = "1";
                        if (!md5.equalsIgnoreCase(Utils.getFileMD5(file.getAbsolutePath()))) {
                            DebugFlags.logE("html资源包MD5校验失败");
                            result = "MD5_ERROR";
                        } else {
                            try {
                                unZip(file, new File(CommonData.SDPath, "html"));
                                // Reached only after a full unzip, so an exception partway through
                                // leaves the stored version unchanged.
                                spUtils.setHtmlVersion(version);
                            } catch (IOException e) {
                                DebugFlags.logE("html资源包解压失败：" + e.toString());
                                result = CommonData.ERROR;
                            }
                        }
                        // The zip is deleted on every outcome of this callback.
                        file.delete();
                        callJS(context, mWebView, callBackJS, result);
                    }

                    @Override
                    public void onDownloading(int percent) {
                        // Progress goes to the page only when a progress method name was supplied.
                        if (!TextUtils.isEmpty(progress)) {
                            callJS(context, mWebView, progress, percent + "");
                        }
                    }

                    @Override
                    public void onDownloadFailed() {
                        callJS(context, mWebView, callBackJS, CommonData.ERROR);
                    }
                });
            }
        });
    }

    // 解压zip到目录，覆盖同名文件
    private static void unZip(File zipFile, File dir) throws IOException {
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            byte[] buf = new byte[4096];
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                // Canonical paths resolve ".." and links. An entry like "../x" lands outside dir
                // and is rejected. Adding the separator also stops a sibling like "html2" from
                // passing as a prefix of "html".
                String dirPath = dir.getCanonicalPath();
                String outPath = out.getCanonicalPath();
                if (!outPath.equals(dirPath) && !outPath.startsWith(dirPath + File.separator)) {
                    throw new IOException("Invalid zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Creates parent folders for entries whose directories have no entry of their own.
                out.getParentFile().mkdirs();
                try (FileOutputStream fos = new FileOutputStream(out)) {
                    int len;
                    // read returns -1 at the end of the current entry, not the end of the zip. The
                    // buffer is reused across entries.
                    while ((len = zis.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                }
            }
        }
    }

    private static void callJS(final Context context, final WebView mWebView, final String method, final String content) {
        // Always posted to the main thread, because OkHttp and download callbacks may arrive on
        // other threads and the WebView call must run on the main one.
        handler.post(new Runnable() {
            @Override
            public void run() {
                WV_AndroidCallJS.androidCallJSCustom1(context, CommonData.CheckHtmlUpdate_BD, mWebView, method, content);
            }
        });
    }
}
