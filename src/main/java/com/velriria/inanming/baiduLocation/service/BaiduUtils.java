/*
 * Holds string identifiers for three coordinate systems used in conversion, plus a public,
 * non-final array of five float weights.
 */
package com.velriria.inanming.baiduLocation.service;

public class BaiduUtils {
    /**
     * 坐标转换需要的三个坐标系
     */
    public static final String CoorType_BD09MC = "bd09";// 百度墨卡托坐标
    public static final String CoorType_BD09LL = "bd09ll";// 百度经纬度坐标
    public static final String CoorType_GCJ02 = "gcj02";// 经过加密的坐标,高德的坐标
    public static float[] EARTH_WEIGHT = {0.1f, 0.2f, 0.4f, 0.6f, 0.8f};

}
