/*
 * Manages image files under CommonData.SDPath. getSaveFile hands out a .jpg path named by the
 * current time. The other methods either delete a file or add or remove a trailing "_dme" marker
 * on its name by renaming it. The add and remove methods undo each other: a file marked by
 * checkAddMoreExtensions is restored by checkDeleteMoreExtensions. Both return true when the name
 * is already in the wanted state.
 */
package com.velriria.inanming.utils;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BaiduFileUtil {
    public static String nowPath = "";

    //得到保存的图片文件，以当前时间命名
    public static File getSaveFile(Context context) {
        // The folder is created if it is missing, but the returned .jpg file is not. Names only go
        // down to the second, so two calls within the same second return the same path.
        File file = new File(CommonData.SDPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        return new File(CommonData.SDPath + "/" + format.format(new Date()) + ".jpg");
    }


    //多余的扩展名，用于标记文件状态
    public static final String needDeleteMoreExtensions = "_dme";

    //需要删除就删除该文件
    public static boolean checkDeleteFile(String deleteFullPathName) {
        DebugFlags.logD("checkDeleteFile:" + deleteFullPathName);
        if (deleteFullPathName == null || deleteFullPathName.length() == 0) {
            return false;
        }
        // A path with no file behind it returns true, so "already gone" counts the same as
        // "deleted". Otherwise the result of delete() is returned.
        File f_ = new File(deleteFullPathName);
        if (f_.exists()) {
            try {
                DebugFlags.logD("文件存在，开始删除文件");
                return f_.delete();
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        }
        return true;
    }

    // 删除了多余的扩展名
    public static boolean checkDeleteMoreExtensions(String fileName) {
        DebugFlags.logD("checkDeleteMoreExtensions:" + fileName);
        if (fileName == null || fileName.length() == 0) {
            return false;
        }
        File f_ = new File(fileName);
        if (!f_.exists() || !f_.isFile()) {
            DebugFlags.logE("重命名失败！文件不存在");
            return false;
        }
        // lastIndexOf finds the trailing marker that endsWith has just confirmed, so
        // "/p/a.jpg_dme" is renamed to "/p/a.jpg". A name without the marker is left alone and
        // returns true.
        if (fileName.endsWith(needDeleteMoreExtensions)) {
            try {
                String trueName = fileName.substring(0, fileName.lastIndexOf(needDeleteMoreExtensions));
                return f_.renameTo(new File(trueName));
            } catch (Exception e) {
                e.printStackTrace();
                DebugFlags.logE("重命名失败！！！！");
                return false;
            }
        }
        return true;
    }

    //所有的文件，需要加多余的扩展名
    public static boolean checkAddMoreExtensions(String fileName) {
        DebugFlags.logD("checkAddMoreExtensions:" + fileName);
        if (fileName == null || fileName.length() == 0) {
            return false;
        }
        File f_ = new File(fileName);
        if (!f_.exists() || !f_.isFile()) {
            DebugFlags.logE("checkAddMoreExtensions重命名失败！文件不存在");
            return false;
        }
        // Example: "/p/a.jpg" becomes "/p/a.jpg_dme". A name that already ends in the marker is
        // never marked twice.
        if (!fileName.endsWith(needDeleteMoreExtensions)) {
            try {
                String trueName = fileName + needDeleteMoreExtensions;
                return f_.renameTo(new File(trueName));
            } catch (Exception e) {
                e.printStackTrace();
                DebugFlags.logE("checkAddMoreExtensions重命名失败！！！！");
                return false;
            }
        }
        return true;

    }
}
