/*
 * Checks for a connected network using the Context given at construction.
 */
package com.velriria.inanming.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接检查
 */
public class NetManager {

    private final Context context;

    public NetManager(Context context) {
        this.context = context;
    }

    /**
     * 是否有可用的网络连接
     */
    public boolean isOpenNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both a missing ConnectivityManager and the lack of an active network count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
