/*
 * Handles two push broadcasts: one carrying a client id, which is stored and bound to a logged-in
 * user, and one carrying a JSON message, which is parsed into a PushBean and shown as a
 * notification. onReceive routes by action, and showNotification picks what a tap opens from the
 * app's foreground state, then builds the notification on a low-importance channel. Every message
 * gets notice id 1000, so a new push replaces the previous notification.
 */
package com.dorrezo.writer.ui.msg.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import badge.BadgeHelper;

import com.google.gson.Gson;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.AuthHelper;
import com.dorrezo.reader.utils.Preferences;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;

public class PushReceiver extends BroadcastReceiver {

	/**
	 * Returns without posting when the bean, its content or its scheme is empty. The tap target
	 * depends on app state: in the foreground with no visible screen it opens PushActivity, in the
	 * background it opens the launcher activity.
	 */
	private void showNotification(Context context,PushBean bean){
		if (bean == null || TextUtils.isEmpty(bean.content) || TextUtils.isEmpty(bean.scheme))
			return;
		Intent intent = null;
			//应用处于前台
			if(AppUtil.isAppInForeground(context, AppUtil.getPackageName())){
				//刷新列表
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("update_msg_list"));
				//直接打开推送的页面
				if(!AppUtil.isUiVisible()) {
                    intent = new Intent(context, PushActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
			}else {
				//应用处于后台，打开应用的启动页activity
				intent = context.getPackageManager().getLaunchIntentForPackage(AppUtil.getPackageName());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			}

			// In the foreground with a screen showing, intent stays null, so no notification is posted
			// even though the list refresh was sent.
			if(intent == null)
				return;

			//处理数据
			Bundle ex = new Bundle();
			ex.putSerializable("push_extra_bundle", bean);
			intent.putExtras(ex);
			// The request code is the notice id, and FLAG_UPDATE_CURRENT refreshes the extras of
			// an equal PendingIntent that already exists, so the tap carries the newest bean.
			PendingIntent torIntent = PendingIntent.getActivity(context, bean.noticeId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	    // Android 8.0 and later need a channel; its id is the package name, the same id set on
    	    // the builder below, and creating an existing channel again does not duplicate it.
    	    if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
    	        String name = AppUtil.getChannel();
    	        android.app.NotificationChannel channel = new android.app.NotificationChannel(context.getPackageName(), name, NotificationManager.IMPORTANCE_LOW);
    	        nManager.createNotificationChannel(channel);
    	    }
			NotificationCompat.Builder notification = new NotificationCompat.Builder(context);
            notification.setChannelId(context.getPackageName());
            
			notification.setSmallIcon(R.mipmap.ic_launcher);
			notification.setContentTitle(bean.title);
			notification.setContentText(bean.content);
			notification.setAutoCancel(true);
			notification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher) );
			notification.setWhen(System.currentTimeMillis());
			NotificationCompat.BigTextStyle  bigTextStyle = new NotificationCompat.BigTextStyle();
	        bigTextStyle.setBigContentTitle(bean.title);
	        bigTextStyle.bigText(bean.content);
	        notification.setStyle(bigTextStyle);
			notification.setContentIntent(torIntent);
			Notification p = notification.build();
            // The badge count is attached to the notification only on devices from one
            // manufacturer; BadgeHelper also sets it in onReceive.
            if(Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")){
            	BadgeHelper.setBadge(p, bean.badge);
            }
			nManager.notify(bean.noticeId, p);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Client-id broadcast: the id is always stored, but bound to the account only when a user
		// is logged in with a token.
		if (intent.getAction().equals("com.lantern.push.action.GET_PUSH_ID")) {
			String mPushId = intent.getStringExtra("push_client_id");
			Preferences.put("pushClientId", mPushId);
			if(UserSessionUtil.isLoggedIn(App.getInstance()) && !TextUtils.isEmpty(AuthHelper.getToken())) {
				App.pushBindingId(mPushId);
			}
		} else {
			String ping = intent.getStringExtra("push_msg");
			if (ping != null) {
				PushBean pingBean = new Gson().fromJson(ping, PushBean.class);
				if (TextUtils.isEmpty(pingBean.title))
					pingBean.title = context.getString(R.string.app_name);
				// A fixed id makes each push replace the last notification.
				pingBean.noticeId = 1000;
				NotificationManagerCompat manager = NotificationManagerCompat.from(context);
				// The badge is saved and applied only when notifications are enabled, even if
				// showNotification returned early for empty content or scheme.
				if(manager.areNotificationsEnabled()) {
					showNotification(App.getInstance(),pingBean);
					Preferences.put(context, "badgeNumber", pingBean.badge);
					BadgeHelper.getInstance(context).setBadgeCount(pingBean.badge);
				}
			}
		}
	}
	
}
