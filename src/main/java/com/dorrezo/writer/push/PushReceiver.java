/*
 * Handles two kinds of broadcast from the push service. A push-id broadcast stores the id and,
 * when a user is logged in with a token, binds it through App. Any other action that carries a
 * "push_msg" JSON string is parsed into a PushBean. The bean is shown as a notification when
 * notifications are enabled and the hour allows it. Each such message also adds one to a badge
 * counter kept in Preferences, whether or not a notification appears.
 */
package com.dorrezo.writer.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.AuthHelper;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.Preferences;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;

import badge.BadgeHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String act = intent.getAction();
        if (act.equals("com.lantern.push.action.GET_PUSH_ID")) {
            String pushBindingID = intent.getStringExtra("push_client_id");
            // The id is saved before the login check, so it is kept even when no binding happens
            // now.
            Preferences.putString("pushId", pushBindingID);

            if (UserSessionUtil.isLoggedIn(App.getInstance()) && !TextUtils.isEmpty(AuthHelper.getToken())) {
                App.pushBindingId(pushBindingID);
            }
        } else {
            String pushMsgString = intent.getStringExtra("push_msg");
            if (pushMsgString != null) {
                Gson gson = new Gson();
                PushBean bean = gson.fromJson(pushMsgString, PushBean.class);
                boolean isOpen = NotificationManagerCompat.from(context).areNotificationsEnabled();
                if (isOpen) {
                    showNotification(App.getInstance(), bean);
                }
                // The counter is read, raised and written back, then shown on the launcher badge.
                // For example, a stored 4 becomes 5 and the badge shows 5.
                int badgeNumber = Preferences.getInt(context, "badgeNumber", 0);
                badgeNumber++;
                Preferences.putInt(context, "badgeNumber", badgeNumber);
                BadgeHelper.getInstance(context).setBadgeCount(badgeNumber);
            }
        }
    }

    /**
     * Shows nothing when the bean is null, when the title or content is empty, or outside push
     * hours.
     */
    private void showNotification(Context context, PushBean pushBean) {
        if (pushBean == null || TextUtils.isEmpty(pushBean.content) || TextUtils.isEmpty(pushBean.title)) {
            return;
        }

        if (!isWithinPushHours()) {
            return;
        }

        Intent intent;

        // If the app is in the foreground, the tap opens PushActivity and a local
        // "update_msg_list" broadcast goes out right away. If it is in the background, the tap
        // uses the package's launch intent and resets the task when needed.
        if (AppUtil.isAppInForeground(context, AppUtil.getPackageName())) {
            intent = new Intent(context, PushActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("update_msg_list"));
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(AppUtil.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }

        Bundle extras = new Bundle();
        extras.putSerializable("push_extra_bundle", pushBean);
        intent.putExtras(extras);

        // The request code is pushBean.id and the flag is FLAG_UPDATE_CURRENT. Messages with the
        // same id share one PendingIntent, and its extras are replaced by those of the newest
        // message.
        PendingIntent pi = PendingIntent.getActivity(context, pushBean.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        int id;
        // Each msgtype has a fixed notification id, so a new message replaces the shown one of the
        // same type; for example, "daily" always posts as 1002. Null or unknown types all share
        // 1005.
        if ("announcement".equals(pushBean.msgtype)) {
            id = 1000;
        } else if ("notification".equals(pushBean.msgtype)) {
            id = 1001;
        } else if ("daily".equals(pushBean.msgtype)) {
            id = 1002;
        } else if ("post".equals(pushBean.msgtype)) {
            id = 1003;
        } else if ("feedback".equals(pushBean.msgtype)) {
            id = 1004;
        } else {
            id = 1005;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O. The channel id is the package name,
        // which matches setChannelId below, and the name shown to the user comes from
        // AppUtil.getChannel().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = AppUtil.getChannel();
            NotificationChannel channel = new NotificationChannel(context.getPackageName(), channelName, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);

        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setChannelId(context.getPackageName());

        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(pushBean.title);
        builder.setContentText(pushBean.content);
        builder.setAutoCancel(true);

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        builder.setLargeIcon(bitmap);
        builder.setWhen(System.currentTimeMillis());

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(pushBean.title);
        style.bigText(pushBean.content);
        builder.setStyle(style);
        builder.setContentIntent(pi);

        Notification notification = builder.build();
        notificationManager.notify(id, notification);
    }

    /**
     * 是否在推送时间段
     */
    public boolean isWithinPushHours() {
        // Formats the current hour in 24-hour form, "00" to "23", using the device's default time
        // zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间

        int hours = NumberUtils.parseInt(dateFormat.format(curDate));

        // Hours 7 to 23 pass, so notifications show from 07:00 to 23:59; for example, 06:30 gives
        // 6 and is blocked.
        if (hours <= 23 && hours >= 7) {
            return true;
        } else {
            return false;
        }
    }
}
