/*
 * Tells whether an on-screen navigation bar is shown and how tall it is in pixels.
 * getNavigationBarHeight depends on isNavigationBarShow and returns 0 when that method reports no
 * bar.
 */
package com.velriria.inanming.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

/**
 * 虚拟导航栏工具类
 */
public class NavigationBarUtils {

    // 判断手机是否显示导航栏
    public static boolean isNavigationBarShow(Activity context) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = context.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            display.getRealSize(realSize);
            // From API 17 on, a bar is inferred when the usable height differs from the real
            // display height. For example, a real height of 2340 and a usable height of 2214
            // counts as shown.
            result = realSize.y != size.y;
        } else {
            boolean menu = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            // Before API 17, a permanent menu key or a hardware back key is taken to mean there is
            // no on-screen bar.
            if (menu || back) {
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * 获取导航栏高度
     *
     * @return 导航栏高度，未显示导航栏时为0
     */
    public static int getNavigationBarHeight(Activity context) {
        if (!isNavigationBarShow(context)) {
            return 0;
        }
        Resources resources = context.getResources();
        // Looks up the framework dimen navigation_bar_height by name in the android package, and
        // getDimensionPixelSize converts it to pixels for the screen density.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        return height;
    }

}
