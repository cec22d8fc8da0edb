/*
 * Holds one installed map app's key, name, and package. There are no getters, so the values are
 * read only through reflection, as by Gson.
 */
package com.velriria.inanming.bean;

/**
 * 手机上已安装的地图APP信息（Gson转成JSON给页面）
 */
public class MapInfoBean {
    private String key;
    private String name;
    private String packageName;

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
