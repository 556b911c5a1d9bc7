// Stand-in for the WiFi Master open API SDK (com.wifi.openapi): configuration that starts nothing.
package com.wifi.openapi;

import android.content.Context;

public class WKConfig {
    public static WKConfig build(Context context, String appId, String aesKey, String aesIv, String md5Key,
                                 String channel) {
        return new WKConfig();
    }

    public WKConfig setOverSea(boolean overSea) {
        return this;
    }

    public void init() {
    }
}
