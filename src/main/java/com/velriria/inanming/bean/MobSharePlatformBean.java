/*
 * Immutable pair of a share platform's display name and icon resource id.
 */
package com.velriria.inanming.bean;

/**
 * 分享平台的显示名称和图标
 */
public class MobSharePlatformBean {

    private String platformName;
    /**
     * An int resource id, so it is valid only within this app's resources.
     */
    private int platformIcon;

    public MobSharePlatformBean(String platformName, int platformIcon) {
        this.platformName = platformName;
        this.platformIcon = platformIcon;
    }

    public String getPlatformName() {
        return platformName;
    }

    public int getPlatformIcon() {
        return platformIcon;
    }
}
