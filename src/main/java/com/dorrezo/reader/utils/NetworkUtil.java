/*
 * Answers connectivity questions from ConnectivityManager's active network, with an overload that
 * defaults to the App instance, and forwards the base URL from ServerUrls.
 */
package com.dorrezo.reader.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorrezo.reader.app.App;

import api.book.ServerUrls;

/**
 * 网络状态
 */
public class NetworkUtil {

    public static String getBaseUrl() {
        return ServerUrls.getBaseUrl();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service is treated like no active network, so every check below returns false
        // or none.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(App.getInstance());
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Connected mobile data or any other non-wifi type returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 请求失败时网络仍连通，按超时处理；否则按无网络处理
     */
    public static boolean isTimeout() {
        return isNetworkAvailable();
    }

    /**
     * @return wifi、mobile 或 none
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than wifi, not only cellular, is reported as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
