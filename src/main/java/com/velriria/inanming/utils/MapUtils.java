/*
 * Finds which of four known map apps are installed and launches one of them with a geo URI through
 * a view intent. getMapInfosFromPhone scans every installed package, and getMapInfoFromPhone
 * checks a single package name. Both build MapInfoBean entries with the same key and display name
 * for each package constant. openMapApplication dispatches on the package name to a per-app
 * launcher, and each launcher calls startActivity directly.
 */
package com.velriria.inanming.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.velriria.inanming.bean.MapInfoBean;

import java.util.ArrayList;
import java.util.List;

public class MapUtils {

    /**
     * These are exact package names, each paired with a fixed key in the lookups below: BAIDU 1,
     * GAODE 2, GOOGLE 3, TENCENT 4.
     */
    public static final String GOOGLE_MAP_PACKAGE = "com.google.android.apps.maps";
    public static final String GAODE_MAP_PACKAGE = "com.autonavi.minimap";
    public static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";
    public static final String TENCENT_MAP_PACKAGE = "com.tencent.map";

    /**
     * 查找手机上已安装的地图APP（高德、腾讯、百度、谷歌）
     */
    public static List<MapInfoBean> getMapInfosFromPhone(Context context) {
        List<MapInfoBean> mapInfos = null;
        PackageManager packageManager = context.getPackageManager();
        // Flag 0 asks only for basic package info. The list is walked once, so a device with none
        // of the four packages gets an empty list, not null.
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        mapInfos = new ArrayList<MapInfoBean>();
        if (packageInfos != null && packageInfos.size() > 0) {
            for (int i = 0; i < packageInfos.size(); i++) {
                // A fresh bean is made for each package but added only when the name equals a
                // constant, so results follow the order PackageManager returns.
                MapInfoBean mapInfo = new MapInfoBean();
                String packName = packageInfos.get(i).packageName;
                if (GAODE_MAP_PACKAGE.equals(packName)) {
                    mapInfo.setKey("2");
                    mapInfo.setName("高德地图");
                    mapInfo.setPackageName(packName);
                    mapInfos.add(mapInfo);
                }
                if (TENCENT_MAP_PACKAGE.equals(packName)) {
                    mapInfo.setKey("4");
                    mapInfo.setName("腾讯地图");
                    mapInfo.setPackageName(packName);
                    mapInfos.add(mapInfo);
                }
                if (BAIDU_MAP_PACKAGE.equals(packName)) {
                    mapInfo.setKey("1");
                    mapInfo.setName("百度地图");
                    mapInfo.setPackageName(packName);
                    mapInfos.add(mapInfo);
                }
                if (GOOGLE_MAP_PACKAGE.equals(packName)) {
                    mapInfo.setKey("3");
                    mapInfo.setName("谷歌地图");
                    mapInfo.setPackageName(packName);
                    mapInfos.add(mapInfo);
                }
            }
        }
        return mapInfos;
    }

    public static List<MapInfoBean> getMapInfoFromPhone(Context context, String packageNames) {
        List<MapInfoBean> mapInfos = null;
        // A null or empty name falls back to the full scan, so the caller gets every installed map
        // app instead of none.
        if(TextUtils.isEmpty(packageNames)){
            mapInfos = getMapInfosFromPhone(context);
            return mapInfos;
        }
        mapInfos = new ArrayList<MapInfoBean>();
        // The package must be installed and must also equal one of the four constants, otherwise
        // the list stays empty. For example, GAODE_MAP_PACKAGE, when installed, gives one entry
        // with key 2.
        if(getMapByPackageName(context, packageNames)!= null){
            MapInfoBean mapInfo = new MapInfoBean();
            if (GAODE_MAP_PACKAGE.equals(packageNames)) {
                mapInfo.setKey("2");
                mapInfo.setName("高德地图");
                mapInfo.setPackageName(packageNames);
                mapInfos.add(mapInfo);
            }
            if (TENCENT_MAP_PACKAGE.equals(packageNames)) {
                mapInfo.setKey("4");
                mapInfo.setName("腾讯地图");
                mapInfo.setPackageName(packageNames);
                mapInfos.add(mapInfo);
            }
            if (BAIDU_MAP_PACKAGE.equals(packageNames)) {
                mapInfo.setKey("1");
                mapInfo.setName("百度地图");
                mapInfo.setPackageName(packageNames);
                mapInfos.add(mapInfo);
            }
            if (GOOGLE_MAP_PACKAGE.equals(packageNames)) {
                mapInfo.setKey("3");
                mapInfo.setName("谷歌地图");
                mapInfo.setPackageName(packageNames);
                mapInfos.add(mapInfo);
            }
        }

        return mapInfos;
    }

    public static void openMapApplication(Context context, String packageName, String geoUri) {


        // Only three package constants are dispatched, so GOOGLE_MAP_PACKAGE or any other name
        // returns without launching anything.
        if (BAIDU_MAP_PACKAGE.equals(packageName)) {
            MapUtils.openBaiDuMap(context, geoUri);
        }else if(TENCENT_MAP_PACKAGE.equals(packageName)){
            MapUtils.openTencentMap(context, geoUri);
        }else if(GAODE_MAP_PACKAGE.equals(packageName)){
            MapUtils.openGaoDeMap(context, packageName, geoUri);
        }
    }

    /**
     * 根据包名查找应用
     * @param context
     * @param pkgName 应用包名
     * @return 应用信息，未找到时为null
     */
    private static PackageInfo getMapByPackageName(Context context, String pkgName) {
        // NameNotFoundException means the package is not installed, and the outer catch absorbs
        // any other Throwable. Both cases reach the final return null.
        try {
            try {
                return context.getPackageManager().getPackageInfo(pkgName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
        }
        return null;
    }

    private static double pi = 52.35987755982988;

    /**
     * 打开高德地图应用
     *
     * @param context
     * @param packageName 高德地图包名
     * @param geoUri      地图链接
     */
    private static void openGaoDeMap(Context context, String packageName, String geoUri) {
        // Only this launcher pins the intent to the given package, so the URI opens in that app
        // rather than in whichever handler the system resolves.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setData(Uri.parse(geoUri));
        intent.setPackage(packageName);
        context.startActivity(intent);
    }

    /**
     * 打开腾讯地图应用
     *
     * @param context
     * @param url     地图链接
     */
    private static void openTencentMap(Context context, String url) {
        // No package is set, so Android resolves any activity that handles the URI's scheme.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        context.startActivity(intent);
    }

    /**
     * 打开百度地图
     *
     * @param context
     * @param url     地图链接
     */
    private static void openBaiDuMap(Context context, String url) {
        // Neither an action nor a package is set, so resolution rests on the data URI alone.
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

}
