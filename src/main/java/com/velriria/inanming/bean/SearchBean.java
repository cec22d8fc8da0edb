/*
 * Search box settings that have getters but no setters or constructor, so they are filled only by
 * reflection such as JSON parsing. Any key missing from the JSON stays null. Numeric values arrive
 * as strings and must be parsed by the caller.
 */
package com.velriria.inanming.bean;

/**
 * addSearchInput(json, callback)中搜索框的位置、大小与样式，数值均为字符串
 */
public class SearchBean {

    private String x;
    private String y;
    private String width;
    private String height;
    private String placeholder;
    private String autofocus;
    private String backgroundColor;
    private String color;
    private String fontSize;

    public String getX() {
        return x;
    }

    public String getY() {
        return y;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public String getAutofocus() {
        return autofocus;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getColor() {
        return color;
    }

    public String getFontSize() {
        return fontSize;
    }
}
