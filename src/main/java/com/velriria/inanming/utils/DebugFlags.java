/*
 * Wraps android.util.Log at each level under one tag, and logs only when CommonData.DEVELOPER is
 * true. That constant is false, so every method here currently does nothing; turning logging on
 * means changing that constant.
 */
package com.velriria.inanming.utils;

import android.util.Log;

public class DebugFlags {
    private static final String TAG = "HDNZ";
    private static final boolean flag = CommonData.DEVELOPER;

    public static void logV(String msg) {
        if (flag) {
            Log.v(TAG, msg);
        }
    }

    public static void logD(String msg) {
        if (flag) {
            Log.d(TAG, msg);
        }
    }

    public static void logE(String msg) {
        if (flag) {
            Log.e(TAG, msg);
        }
    }

    public static void logI(String msg) {
        if (flag) {
            Log.i(TAG, msg);
        }
    }

    public static void logW(String msg) {
        if (flag) {
            Log.w(TAG, msg);
        }
    }

}
