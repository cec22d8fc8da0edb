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

    public static class ButtonBean1Bean {
        private int itemId;
        private String title;
        private String icon;
        private String callJsMethod;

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

    public static class ButtonBean2Bean {
        private int itemId;
        private String title;
        private String icon;
        private List<ButtonBeanListBean> buttonBeanList;

        public int getItemId() {
            return itemId;
        }

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }

        public List<ButtonBeanListBean> getButtonBeanList() {
            return buttonBeanList;
        }

        public static class ButtonBeanListBean {
            private int itemId;
            private String title;
            private String icon;
            private String callJsMethod;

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
}
