// Stand-in for the WiFi Master login SDK (com.lantern.auth.openapi): login answers at once with a
// broadcast to the app's own package, action "com.lantern.auth.action.LOGIN_RESULT", extra
// "openid" = "stub-wifi-openid" (the app's WkLoginReceiver posts it on).
package com.lantern.auth.openapi;

import android.app.Activity;
import android.content.Intent;

public class WkLogin {
    public static void login(Activity activity) {
        activity.sendBroadcast(new Intent("com.lantern.auth.action.LOGIN_RESULT")
                .setPackage(activity.getPackageName()).putExtra("openid", "stub-wifi-openid"));
    }
}
