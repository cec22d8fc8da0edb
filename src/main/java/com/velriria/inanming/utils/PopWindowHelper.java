/*
 * Shared builder for one PopupWindow at a time. The setters store the anchor view, layout id,
 * activity and listener. A show method then inflates the layout, creates a focusable full-width
 * window, lets the listener wire up the views, and shows the window. Both show methods then clear
 * the anchor, activity and listener, so these must be set again before every show, while layoutId
 * is kept.
 */
package com.velriria.inanming.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 弹出窗口：加载布局、创建PopupWindow并交给监听配置，再显示在绑定控件下方或页面底部
 */
public class PopWindowHelper {

    private static PopWindowHelper instance;
    private View attachView;
    private int layoutId;
    private Activity popActivity;
    private PopWindowListener popWindowListener;

    public static synchronized PopWindowHelper getInstance() {
        if (instance == null) {
            instance = new PopWindowHelper();
        }
        return instance;
    }

    public PopWindowHelper setAttachView(View attachView) {
        this.attachView = attachView;
        return this;
    }

    public PopWindowHelper setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public PopWindowHelper setPopActivity(Activity popActivity) {
        this.popActivity = popActivity;
        return this;
    }

    public PopWindowHelper setPopWindowListener(PopWindowListener popWindowListener) {
        this.popWindowListener = popWindowListener;
        return this;
    }

    /**
     * 显示在绑定控件的下方
     */
    public void showPopWindow() {
        // Needs both popActivity and attachView, and shows the window just below attachView.
        createPopWindow().showAsDropDown(attachView);
        releaseReferences();
    }

    /**
     * 显示在页面根布局的底部
     */
    public void showPopWindowWithRootView() {
        // Anchors the window to the bottom of the decor view. attachView may be null here, and the
        // listener then receives null.
        createPopWindow().showAtLocation(popActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        releaseReferences();
    }

    /**
     * Drops the Activity, its view and the listener so the shared instance does not keep them
     * after showing.
     */
    private void releaseReferences() {
        attachView = null;
        popActivity = null;
        popWindowListener = null;
    }

    private PopupWindow createPopWindow() {
        View popView = View.inflate(popActivity, layoutId, null);
        // Full width, height from the content, and focusable, so the window takes key events such
        // as Back.
        PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // With outside touches enabled, a background lets a touch outside dismiss the window.
        // Making it transparent leaves the layout's own look unchanged.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (popWindowListener != null) {
            // Called before the window is shown, so the listener can fill in or size the views.
            // The layout id is passed as a decimal string of the resource int.
            popWindowListener.popWindowView(popView, attachView, popupWindow, String.valueOf(layoutId));
        }
        return popupWindow;
    }

    public interface PopWindowListener {
        void popWindowView(View popWindowView, View attachView, PopupWindow popupWindow, String layoutId);
    }
}
