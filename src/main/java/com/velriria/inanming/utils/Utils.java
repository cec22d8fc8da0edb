/*
 * Stateless helpers for the status bar colour, a display version string, the download folder path,
 * a view-file intent and a file's MD5 digest.
 */
package com.velriria.inanming.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import com.velriria.inanming.R;
import com.velriria.inanming.activity.MyApplication;
import com.velriria.inanming.upVersion.APKVersionCodeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 通用工具
 */
public class Utils {

    /**
     * 状态栏设为颜色资源colorId
     */
    public static void initSystemBar(Activity activity, int colorId) {
        // Window.setStatusBarColor requires API 21 or later.
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorId));
    }

    /**
     * 应用名--版本名，如 inanming--1.0.0；取不到时为"0"
     */
    public static String getVersion(Context context) {
        String verName = APKVersionCodeUtils.getVerName(context);
        // getVerName returns "" when the lookup fails, and null covers a manifest without
        // versionName. Both give "0".
        if (verName == null || verName.length() == 0) {
            return "0";
        }
        return context.getString(R.string.app_name) + "--" + verName;
    }

    /**
     * SD卡可用时返回下载文件夹路径(以"/"结尾)，否则返回null
     */
    public static String checkExternalStorage() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        // Ends with "/" so callers can append a file name directly, which gives external root +
        // "/" + DOWNLOAD_DIR + "/" + name.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + CommonData.DOWNLOAD_DIR + "/";
    }

    /**
     * 按文件类型打开文件的Intent，文件经应用的FileProvider交给打开它的应用
     */
    public static Intent openFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Uses the application context and the same authority as OpenFiles, so both must match the
        // provider declared in the manifest. Only the intent is built, and the caller must start
        // it.
        intent.setDataAndType(FileProvider.getUriForFile(MyApplication.context, "com.velriria.inanming.provider", file), OpenFiles.getMIMEType(file));
        return intent;
    }

    /**
     * 文件的MD5(大写十六进制，与下载时传入的MD5(toUpperCase)比较)，读取失败时返回""
     */
    public static String getFileMD5(String path) {
        // try-with-resources closes the stream on success and on every caught failure.
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md5.update(buffer, 0, len);
            }
            // BigInteger drops leading zero bytes, so a digest starting with 0x0F would print only
            // 31 digits without the %032X padding. The signum 1 keeps the number positive, so no
            // minus sign appears.
            return String.format("%032X", new BigInteger(1, md5.digest()));
        } catch (IOException | NoSuchAlgorithmException e) {
            DebugFlags.logE("getFileMD5失败：" + path);
            return "";
        }
    }
}
