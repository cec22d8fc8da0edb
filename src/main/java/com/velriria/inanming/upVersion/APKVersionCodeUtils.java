/*
 * Reads this app's versionCode and versionName from PackageManager using the context's own package
 * name. When the lookup throws NameNotFoundException, the failure is logged and 0 or "" is
 * returned. Utils.getVersion treats that "" as having no version.
 */
package com.velriria.inanming.upVersion;

import android.content.Context;
import android.content.pm.PackageManager;

import com.velriria.inanming.utils.DebugFlags;

/**
 * 读取本APK的版本号和版本名
 */
public class APKVersionCodeUtils {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            DebugFlags.logE("获取versionCode失败");
            return 0;
        }
    }

    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DebugFlags.logE("获取versionName失败");
            return "";
        }
    }
}
