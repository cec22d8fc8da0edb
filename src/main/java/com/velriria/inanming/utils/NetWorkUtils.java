/*
 * Turns the active network into one small code: 0 means offline, 1 means Wi-Fi, and any other
 * connected network is graded 2 to 5 by its mobile subtype. Lookup needs only a Context and keeps
 * no state.
 */
package com.velriria.inanming.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态工具
 */
public class NetWorkUtils {

    /**
     * 获取当前网络类型
     * @return 0：没有网络；1：WIFI；2：2G；3：3G；4：4G；5：5G（以及无法细分的其他网络）
     */
    public static int getAPNType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No connectivity service, no active network and a network that is not connected all give
        // 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Only TYPE_WIFI gives 1. Any other connected type, not just mobile, goes on to the
        // subtype switch.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        //移动网络的子类型即TelephonyManager的网络类型
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is grouped with LTE as 4.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return 4;
            // NR and every subtype not listed above give 5. For example, NETWORK_TYPE_UNKNOWN,
            // which is 0, also returns 5, so 5 covers both 5G and unclassified networks.
            case TelephonyManager.NETWORK_TYPE_NR:
            default:
                return 5;
        }
    }
}
