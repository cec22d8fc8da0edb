/*
 * Converts longitude/latitude pairs between WGS84, GCJ02 and BD09. Each method takes (lng, lat)
 * and returns a new two-element array in the same order. WGS84 and BD09 are linked only through
 * GCJ02, so wgs84_To_Bd09 and bd09_To_Wgs84 chain two steps. The WGS84/GCJ02 offset comes from the
 * polynomial-and-sine formulas in transformlat and transformlng, scaled to degrees with the
 * ellipsoid constants a and ee. The offset is skipped for points outside a fixed
 * longitude/latitude rectangle.
 */
package com.velriria.inanming.utils;

/**
 * 百度地图、高德地图、腾讯地图坐标系转换
 * 经纬度坐标系统共分为四类：
 * 1、GPS84坐标系，国际标准，也就是谷歌地图在国外使用的偏移标准。
 * 2、GCJ02坐标系：又称作火星坐标系，测绘局对GPS84进行二次加密后产生的坐标系，只适用于中国地区，
 * 谷歌、搜搜和阿里云地图在国外均不使用，且通常经纬度相差0.003，整体偏右上。
 * 3、BD09坐标系：百度地图独自使用的坐标系，对GCJ02进行混淆而成的。
 * 4、BD09LL坐标系：也叫BD09经纬度坐标系。
 * 5、BD09MC坐标系：也叫BD09墨卡托坐标系。
 */

public class CoordinateTransformUtil {
    static double pi = 3.1415926535897932384626;
    static double x_pi = 52.35987755982988;
    static double a = 6378245.0; //长半轴
    static double ee = 0.00669342162296594323; //偏心率平方

    /**
     * WGS84 To 百度坐标系
     */
    public static double[] wgs84_To_Bd09(double lng, double lat) {
        double[] gcjlngLat = wgs84_To_Gcj02(lng, lat);
        return gcj02_To_Bd09(gcjlngLat[0], gcjlngLat[1]);
    }

    /**
     * 百度 To WGS84 坐标系
     */
    public static double[] bd09_To_Wgs84(double lng, double lat) {
        double[] gcjlngLat_ = bd09_To_Gcj02(lng, lat);
        return gcj02_Tow_Gs84(gcjlngLat_[0], gcjlngLat_[1]);
    }

    /**
     * 火星坐标系=> 百度坐标系
     */
    public static double[] gcj02_To_Bd09(double lng, double lat) {
        // The BD09 step perturbs the polar radius and angle of the GCJ02 point, then shifts the
        // result by 0.0065 in longitude and 0.006 in latitude.
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * x_pi);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * x_pi);
        double bdlng = z * Math.cos(theta) + 0.0065;
        double bdlat = z * Math.sin(theta) + 0.006;
        return new double[]{bdlng, bdlat};
    }

    /**
     * 百度坐标系 => 火星坐标系
     */
    public static double[] bd09_To_Gcj02(double lng, double lat) {
        // Undoes gcj02_To_Bd09 by first removing the fixed shift and then subtracting the
        // perturbations. The perturbations are evaluated at the shifted BD09 point, not the
        // original one, so the round trip is close but not exact.
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        double gglng = z * Math.cos(theta);
        double gglat = z * Math.sin(theta);
        return new double[]{gglng, gglat};
    }

    /**
     * WGS84 => 火星坐标系
     */
    public static double[] wgs84_To_Gcj02(double lng, double lat) {
        if (out_of_china(lng, lat)) {
            return new double[]{lng, lat};
        }
        // Both offsets are computed relative to the point (105, 35).
        double dlat = transformlat(lng - 105.0, lat - 35.0);
        double dlng = transformlng(lng - 105.0, lat - 35.0);
        double radlat = lat / 180.0 * pi;
        double magic = Math.sin(radlat);
        magic = 1 - ee * magic * magic;
        double sqrtmagic = Math.sqrt(magic);
        // Converts the offsets into degrees. Latitude is divided by the meridian radius
        // a(1-ee)/(1-ee·sin²lat)^1.5, where magic·sqrtmagic gives the power 1.5. Longitude is
        // divided by the radius of the parallel, a/sqrt(1-ee·sin²lat)·cos(lat).
        dlat = (dlat * 180.0) / ((a * (1 - ee)) / (magic * sqrtmagic) * pi);
        dlng = (dlng * 180.0) / (a / sqrtmagic * Math.cos(radlat) * pi);
        double mglat = lat + dlat;
        double mglng = lng + dlng;
        return new double[]{mglng, mglat};
    }

    /**
     * 火星坐标系 => WGS84
     */
    public static double[] gcj02_Tow_Gs84(double lng, double lat) {
        if (out_of_china(lng, lat)) {
            return new double[]{lng, lat};
        }

        double dlat = transformlat(lng - 105.0, lat - 35.0);
        double dlng = transformlng(lng - 105.0, lat - 35.0);
        double radlat = lat / 180.0 * pi;
        double magic = Math.sin(radlat);
        magic = 1 - ee * magic * magic;
        double sqrtmagic = Math.sqrt(magic);
        dlat = (dlat * 180.0) / ((a * (1 - ee)) / (magic * sqrtmagic) * pi);
        dlng = (dlng * 180.0) / (a / sqrtmagic * Math.cos(radlat) * pi);
        double mglat = lat + dlat;
        double mglng = lng + dlng;
        // This is an approximate inverse: the forward offset is computed at the GCJ02 point and
        // subtracted, since lng*2 - mglng equals lng - dlng. The error grows with how much the
        // offset differs between the two points.
        return new double[]{lng * 2 - mglng, lat * 2 - mglat};
    }

    public static double transformlat(double lng, double lat) {
        double ret = -100.0 + 2.0 * lng + 3.0 * lat + 0.2 * lat * lat + 0.1 * lng * lat + 0.2 * Math.sqrt(Math.abs(lng));
        ret += (20.0 * Math.sin(6.0 * lng * pi) + 20.0 * Math.sin(2.0 * lng * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(lat * pi) + 40.0 * Math.sin(lat / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(lat / 12.0 * pi) + 320 * Math.sin(lat * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    public static double transformlng(double lng, double lat) {
        double ret = 300.0 + lng + 2.0 * lat + 0.1 * lng * lng + 0.1 * lng * lat + 0.1 * Math.sqrt(Math.abs(lng));
        ret += (20.0 * Math.sin(6.0 * lng * pi) + 20.0 * Math.sin(2.0 * lng * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(lng * pi) + 40.0 * Math.sin(lng / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(lng / 12.0 * pi) + 300.0 * Math.sin(lng / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * 判断是否在国内，不在国内则不做偏移
     **/

    public static boolean out_of_china(double lng, double lat) {
        // 经度72.004~137.8347,纬度0.8293~55.8271
        if (lng < 72.004 || lng > 137.8347) {
            // Example: lng 139.7 is greater than 137.8347, so the point counts as outside and
            // wgs84_To_Gcj02 returns it unchanged.
            return true;
        }
        return lat < 0.8293 || lat > 55.8271;
    }

}
