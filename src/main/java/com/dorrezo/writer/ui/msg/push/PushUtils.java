package com.dorrezo.writer.ui.msg.push;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class PushUtils {

    /**
     * Whether the user lets this app show notifications.
     */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
