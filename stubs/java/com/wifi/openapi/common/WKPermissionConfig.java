// Stand-in for the WiFi Master open API SDK (com.wifi.openapi): data-collection switches.
package com.wifi.openapi.common;

public class WKPermissionConfig {
    public static void allowGrantIMEI(boolean allow) {
    }

    public static void allowGrantLocation(boolean allow) {
    }

    public static void allowGrantWifiState(boolean allow) {
    }
}
