// Stand-in for the Baidu OCR camera's native quality control: the native library is not in this
// build, so init reports error 10 (library not loaded).
package com.baidu.ocr.ui.camera;

import android.content.Context;

public class CameraNativeHelper {
    public interface CameraNativeInitCallback {
        void onError(int errorCode, Throwable e);
    }

    public static void init(Context context, String token, CameraNativeInitCallback callback) {
        callback.onError(10, new UnsatisfiedLinkError("no native camera library in this build"));
    }
}
