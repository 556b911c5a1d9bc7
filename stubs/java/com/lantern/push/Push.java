// Stand-in for the WiFi Master push SDK (com.lantern.push): start hands the app its push id as a
// broadcast to the app's own package, action "com.lantern.push.action.GET_PUSH_ID", extra
// "push_client_id" = "stub-push-id", the way the app's PushReceiver reads it. No messages follow.
package com.lantern.push;

import android.content.Context;
import android.content.Intent;

public class Push {
    public static void start(Context context, PushOption option) {
        context.sendBroadcast(new Intent("com.lantern.push.action.GET_PUSH_ID")
                .setPackage(context.getPackageName()).putExtra("push_client_id", "stub-push-id"));
    }
}
