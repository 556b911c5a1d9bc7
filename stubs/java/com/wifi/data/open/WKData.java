// Stand-in for the WiFi Master analytics SDK (com.wifi.data.open): records nothing.
package com.wifi.data.open;

import android.content.Context;

public class WKData {
    public static String getSDKDeviceId(Context context) {
        return "stub-wk-device-id";
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }
}
