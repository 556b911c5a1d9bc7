package badge;

import android.content.Context;
import android.content.Intent;

/**
 * Sets the unread count on the app's launcher icon, through the badge broadcast that launchers
 * with icon badges listen for.
 */
public class BadgeCounter {

    private final Context context;

    private BadgeCounter(Context context) {
        this.context = context.getApplicationContext();
    }

    public static BadgeCounter with(Context context) {
        return new BadgeCounter(context);
    }

    public void setCount(int count) {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launcher == null || launcher.getComponent() == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
