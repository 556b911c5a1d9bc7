package badge;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标上的未读数
 */
public class BadgeHelper {

    private final Context context;

    private BadgeHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static BadgeHelper getInstance(Context context) {
        return new BadgeHelper(context);
    }

    /**
     * Tells the launcher the new count for the app's launcher activity; 0 clears the badge.
     */
    public void setBadgeCount(int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launch == null ? null : launch.getComponent();
        if (launcher == null) return;
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", launcher.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getClassName());
        context.sendBroadcast(intent);
    }

    /**
     * Attaches the count to a notification, for launchers that read it from there.
     */
    public static void setBadge(Notification notification, int count) {
        notification.number = count;
    }
}
