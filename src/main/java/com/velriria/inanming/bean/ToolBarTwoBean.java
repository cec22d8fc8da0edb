/*
 * Toolbar settings with exactly two button slots. Like ToolBarBean, they have getters only and are
 * filled by reflection. Every button type here extends ToolBarBean.ButtonListBean, so each button
 * carries an id, title, icon name, and JS method.
 */
package com.velriria.inanming.bean;

import java.util.List;

/**
 * setToolBar(json, type)中type为空或"0"时的toolBar配置：
 * buttonBean1为一个按钮，buttonBean2为一个按钮或一组放在右侧更多菜单中的按钮
 */
public class ToolBarTwoBean {

    private String title;
    private String textColor;
    private String backgroundColor;
    private String backIcon;
    private String callJsMethod;   //点击返回键回调的JS方法
    private ButtonBean1Bean buttonBean1;
    private ButtonBean2Bean buttonBean2;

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

    public ButtonBean1Bean getButtonBean1() {
        return buttonBean1;
    }

    public ButtonBean2Bean getButtonBean2() {
        return buttonBean2;
    }

    /**
     * Adds nothing to its parent. It exists as its own type for the buttonBean1 field.
     */
    public static class ButtonBean1Bean extends ToolBarBean.ButtonListBean {
    }

    /** 一个按钮，或buttonBeanList不为空时右侧更多菜单中的一组按钮 */
    public static class ButtonBean2Bean extends ToolBarBean.ButtonListBean {
        /**
         * Null or empty when the JSON gives no list. In that case the inherited fields describe a
         * single button.
         */
        private List<ButtonBeanListBean> buttonBeanList;

        public List<ButtonBeanListBean> getButtonBeanList() {
            return buttonBeanList;
        }

        public static class ButtonBeanListBean extends ToolBarBean.ButtonListBean {
        }
    }
}
