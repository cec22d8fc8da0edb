// Stand-in for the OkGo HTTP client wrapper: requests are built here and sent by okhttp3.
package com.lzy.okgo;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;

public class OkGo {
    static final OkHttpClient CLIENT = new OkHttpClient();
    /** Callbacks are delivered on the Android main thread. */
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }
}
