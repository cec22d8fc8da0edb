/*
 * Toolbar settings that have getters only, so they are filled by reflection such as JSON parsing.
 * Each entry in buttonList carries its id, title, icon name, and the JS method to call when
 * tapped.
 */
package com.velriria.inanming.bean;

import java.util.List;

/**
 * setToolBar(json, type)中type不为"0"时的toolBar配置：标题、颜色、返回图标及按钮列表
 */
public class ToolBarBean {

    private String title;
    private String textColor;
    private String backgroundColor;
    private String backIcon;
    private String callJsMethod;   //点击返回键回调的JS方法
    /**
     * Null when the JSON has no buttonList, so callers must check before iterating.
     */
    private List<ButtonListBean> buttonList;

    public String getTitle() {
        return title;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBackIcon() {
        return backIcon;
    }

    public String getCallJsMethod() {
        return callJsMethod;
    }

    public List<ButtonListBean> getButtonList() {
        return buttonList;
    }

    public static class ButtonListBean {
        /**
         * An int, so it defaults to 0 when the JSON omits it.
         */
        private int itemId;
        private String title;
        private String icon;          //mipmap中的图标名称
        private String callJsMethod;  //点击按钮回调的JS方法

        public int getItemId() {
            return itemId;
        }

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }

        public String getCallJsMethod() {
            return callJsMethod;
        }
    }
}
