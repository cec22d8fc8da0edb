/*
 * Base page class shared by other pages. It provides a runtime-permission flow that always ends in
 * handlePermissionResult, toolbar and status-bar helpers, and receiver registration limited to
 * this app. A permission request goes requestDangerousPermissions, then the system dialog, then
 * onRequestPermissionsResult, then handlePermissionResult, which subclasses override.
 * setSupportActionBar must run after setContentView, because the toolbar helpers act only on the
 * toolbar it finds.
 */
package com.velriria.inanming.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.Toolbar;

import com.velriria.inanming.R;
import com.velriria.inanming.utils.CommonData;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有页面的基类：动态权限申请、状态栏颜色，以及用布局中的Toolbar(id为toolbar)作为ActionBar
 */
public class BaseActivity extends Activity {

    /**
     * Null until setSupportActionBar finds R.id.toolbar. Until then setToolBarBGColor and
     * setToolBarOverFlowIcon do nothing.
     */
    private Toolbar toolbar;

    /**
     * 申请危险权限，已全部获得时直接回调handlePermissionResult(requestCode, true)
     */
    public void requestDangerousPermissions(String[] permissions, int requestCode) {
        List<String> needs = new ArrayList<>();
        // Below Android 6 permissions are granted at install, so needs stays empty and the result
        // is reported as granted immediately, on the same call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    needs.add(permission);
                }
            }
        }
        if (needs.isEmpty()) {
            handlePermissionResult(requestCode, true);
        } else {
            // Only missing permissions are requested, so the later grantResults cover just those.
            requestPermissions(needs.toArray(new String[0]), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, as from an interrupted request, counts as denied. A single denial fails
        // the whole set, e.g. [GRANTED, DENIED] gives false.
        boolean isGranted = grantResults.length > 0;
        for (int result : grantResults) {
            isGranted = isGranted && result == PackageManager.PERMISSION_GRANTED;
        }
        handlePermissionResult(requestCode, isGranted);
    }

    /**
     * 权限申请结果，子类处理了返回true
     */
    public boolean handlePermissionResult(int requestCode, boolean isGranted) {
        // This class ignores the returned value. It only marks whether a subclass handled the
        // request code.
        return false;
    }

    public void setStatusBarColor(int color) {
        getWindow().setStatusBarColor(color);
    }

    public void setSupportActionBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setActionBar(toolbar);
            // Hides the built-in title. Toolbar-dependent setters work only if this branch ran.
            getActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    public void setSupportArrowActionBar(boolean isArrow) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isArrow);
        }
    }

    public void setActionBarIcon(int resId) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(resId);
        }
    }

    public void setToolBarBGColor(int color) {
        if (toolbar != null) {
            toolbar.setBackgroundColor(color);
        }
    }

    public void setToolBarOverFlowIcon(Drawable drawable) {
        if (toolbar != null) {
            toolbar.setOverflowIcon(drawable);
        }
    }

    public <T extends View> T bindViewId(int id) {
        return findViewById(id);
    }

    /**
     * 页面的广播只收本应用发出的：API 33起以RECEIVER_NOT_EXPORTED注册，之前要求发送方持有本应用的签名级权限，其它应用发来的同名广播到不了
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Only this two-argument overload is redirected. Other registerReceiver overloads go
        // straight to the platform.
        return registerAppOnlyReceiver(this, receiver, filter);
    }

    public static Intent registerAppOnlyReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Calls the three- and four-argument overloads, so passing a BaseActivity as context
            // does not loop back into the override above. With a null scheduler, onReceive runs on
            // the main thread.
            return context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        return context.registerReceiver(receiver, filter, CommonData.BROADCAST_PERMISSION, null);
    }
}
