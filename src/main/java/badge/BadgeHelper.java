package badge;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

/**
 * Unread count on the launcher icon. Launchers that listen for the badge broadcast take the count
 * from setBadgeCount; on Xiaomi the count rides on the notification itself (setBadge).
 */
public class BadgeHelper {
    private static BadgeHelper instance;
    private final Context context;

    private BadgeHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BadgeHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BadgeHelper(context);
        }
        return instance;
    }

    /**
     * 设置桌面图标数目，0 清除
     */
    public void setBadgeCount(int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launch == null ? null : launch.getComponent();
        if (launcher == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", Math.max(count, 0));
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getClassName());
        context.sendBroadcast(intent);
    }

    /**
     * Xiaomi: the count is set on the notification's extraNotification before it is posted.
     */
    public static void setBadge(Notification notification, int count) {
        try {
            Object extra = notification.getClass().getDeclaredField("extraNotification").get(notification);
            Method setCount = extra.getClass().getDeclaredMethod("setMessageCount", int.class);
            setCount.invoke(extra, count);
        } catch (Exception ignored) {
            // not a Xiaomi build
        }
    }
}
