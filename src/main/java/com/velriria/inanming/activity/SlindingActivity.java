/*
 * Makes an activity closable by sliding it sideways, by binding a SlidingLayout to it and turning
 * that layout on or off from one flag. The flag is applied in onResume, in onNewIntent and in
 * setEnableSliding, so subclasses that call setSliding must do so before onResume runs. The layout
 * is created the first time the flag is true while resuming or enabling.
 */
package com.velriria.inanming.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velriria.inanming.utils.DebugFlags;
import com.velriria.inanming.utils.SPUtils;
import com.velriria.inanming.view.SlidingLayout;
import com.velriria.inanming.webViewSettings.WV_JavaScriptinterface;

/**
 * 左右滑动关闭类
 */

public class SlindingActivity extends BaseActivity {
    private SlidingLayout rootView = null;
    private boolean isSliding = false;
    private static final String TRUE = "true";
    private static final String FALSE = "false";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {

        super.onResume();
        isSliding();

    }

    /**
     * Only stores the flag; nothing changes on screen until the next onResume, onNewIntent or
     * setEnableSliding.
     */
    public void setSliding(boolean isSliding) {
        this.isSliding = isSliding;
    }

    /**
     * 设置是否可以滑动返回
     * @param isSliding
     */
    protected void setEnableSliding(boolean isSliding) {
        this.isSliding = isSliding;
        isSliding();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        DebugFlags.logE("onNewIntent 已执行...");
        super.onNewIntent(intent);
        isSliding();

    }

    /**
     * 判断并在rootView中封装本类的setContentView
     */
    private void isSliding() {
        // Creation is lazy and happens at most once; later calls with the flag false keep the
        // layout and only disable it through setEnabled.
        if (isSliding && this.rootView == null) {
            rootView = new SlidingLayout(this);
            rootView.bindActivity(this);
        }
        if (this.rootView != null) {
            rootView.setEnabled(isSliding);
        }
    }

    /**
     * 将启动滑动关闭类时的SPuitls信息移除
     *
     * @param context
     * @param sp
     */
    protected void removeEnableSliding(Context context, SPUtils sp) {
        // The key is the context's full class name passed through
        // WV_JavaScriptinterface.dealClassEnd, so it must match however that entry was stored.
        sp.removeData(WV_JavaScriptinterface.dealClassEnd(context.getClass().getName().toString().trim()));
    }
}
