/*
 * Answers connectivity questions from the active network reported by ConnectivityManager. Every
 * check goes through activeInfo and treats a missing manager, no active network or a
 * not-yet-connected one as offline.
 */
package com.elviro.annetconsultation.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态
 */
public class NetworkUtils {
    /**
     * These are this class's own codes returned by getNetworkType, not ConnectivityManager type
     * values.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_2G = 2;
    public static final int TYPE_3G = 3;
    public static final int TYPE_4G = 4;

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * True only when the active network is connected and has the given ConnectivityManager type;
     * networks that are not the active one are not looked at.
     */
    private static boolean isConnected(Context context, int type) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == type;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobileConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    public static boolean isEthernetConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_ETHERNET);
    }

    /**
     * 1 WIFI，2 2G，3 3G，4 4G，0 无网络或未知
     */
    public static int getNetworkType(Context context) {
        // Wi-Fi is tested before the subtype because the subtype cases are all cellular radio
        // kinds. The five listed subtypes map to 2 and LTE maps to 4. Any other subtype gives 3 on
        // a mobile network and 0 otherwise.
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return TYPE_4G;
            default:
                return info.getType() == ConnectivityManager.TYPE_MOBILE ? TYPE_3G : TYPE_NONE;
        }
    }
}
