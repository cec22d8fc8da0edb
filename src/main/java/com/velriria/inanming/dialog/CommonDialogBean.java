/*
 * Carries the dialog's settings as a Serializable Intent extra to CommonDialog; the field
 * initializers are the defaults a caller gets by setting nothing: empty title and content, labels
 * 取消 and 确定, the two-button row, centered content at size 18.
 */
package com.velriria.inanming.dialog;

import java.io.Serializable;

public class CommonDialogBean implements Serializable{

    String title="";
    String content="";
    String cancel_name="取消";
    String ok_name="确定";
    /**
     * When true, CommonDialog hides the Cancel/OK row and shows only the force button, labelled
     * with ok_name.
     */
    boolean commondialog_force_visible=false;
    /**
     * CommonDialog maps only 2, 3 and 4 to gravities; 1 or any other value keeps the layout's
     * gravity.
     */
    int content_orientation=2;// 1左边、2中间、3右边、4上面
    int content_orientation_ly=2;// 1左边、2中间、3右边、4上面
    /**
     * Passed to TextView.setTextSize, so it is in sp.
     */
    float content_size=18;

    public float getContent_size() {
        return content_size;
    }

    public void setContent_size(float content_size) {
        this.content_size = content_size;
    }

    public int getContent_orientation_ly() {
        return content_orientation_ly;
    }

    public void setContent_orientation_ly(int content_orientation_ly) {
        this.content_orientation_ly = content_orientation_ly;
    }

    public int getContent_orientation() {
        return content_orientation;
    }

    public void setContent_orientation(int content_orientation) {
        this.content_orientation = content_orientation;
    }

    public boolean isCommondialog_force_visible() {
        return commondialog_force_visible;
    }

    public void setCommondialog_force_visible(boolean commondialog_force_visible) {
        this.commondialog_force_visible = commondialog_force_visible;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCancel_name() {
        return cancel_name;
    }

    public void setCancel_name(String cancel_name) {
        this.cancel_name = cancel_name;
    }

    public String getOk_name() {
        return ok_name;
    }

    public void setOk_name(String ok_name) {
        this.ok_name = ok_name;
    }
}
