/*
 * Holds one location result. It has setters only, so its values leave the object only through
 * reflection-based access such as JSON serialization.
 */
package com.velriria.inanming.bean;

/**
 * 回调给JS的定位结果，success为"1"时经纬度有效
 */
public class LocationBean {

    private double longitude;
    private double latitude;
    private String success;

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setSuccess(String success) {
        this.success = success;
    }
}
