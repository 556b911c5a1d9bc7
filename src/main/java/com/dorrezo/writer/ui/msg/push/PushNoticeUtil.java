package com.dorrezo.writer.ui.msg.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PushNoticeUtil {

    /**
     * Answer to the "notifications are off" prompt: opens this app's page in the system settings.
     */
    public static void handleNoticeAlert(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }
}
