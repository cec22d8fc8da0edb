/*
 * Carries share data in two groups. The first four fields come from the page's JSON and have
 * getters only, so they are filled by reflection. The rest are set by native code one by one.
 * Nothing here checks that the fields fit the chosen shareType.
 */
package com.velriria.inanming.mobShare;

/**
 * 分享参数：shareTitle、shareContent、shareImageUrl、shareUrl 由页面的JSON解析而来，
 * 其余由原生代码设置，最后由MobShareToDifferentPlatformHelper转成平台的分享参数
 */
public class MobShareParm {

    private String shareTitle;
    private String shareContent;
    private String shareImageUrl;
    /**
     * These four stay null when the page's JSON omits them, because nothing else writes them.
     */
    private String shareUrl;

    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    /**
     * Stored by reference. Changing the caller's array after setting it also changes what is
     * shared.
     */
    private String[] imageArray;
    private String url;
    private String site;
    private String siteUrl;
    private String filePath;
    // 接收邮件的邮箱或接收短信的电话
    private String address;
    // 分享类型：1文本，2图片，4网页，6 QZone说说，8文件
    private int shareType;

    /**
     * Returns the raw value from the page, which may be null.
     */
    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }

    public String getShareImageUrl() {
        return shareImageUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String[] getImageArray() {
        return imageArray;
    }

    public void setImageArray(String[] imageArray) {
        this.imageArray = imageArray;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Defaults to 0, which matches none of the listed types, until setShareType is called.
     */
    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }
}
