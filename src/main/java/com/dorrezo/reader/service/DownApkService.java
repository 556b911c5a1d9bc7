/*
 * Downloads the file named by an Intent's url through WriterApi, copies the result into the
 * download directory under a name hashed from the URL, and posts an AccountInfo event with the
 * intent's title, message, url and md5 once the copy succeeds. The static downloadingUrls map
 * keeps the same URL from being started twice while a download is under way. The error callback
 * and both outcomes of onNext release the URL and stop the service for their own startId. A
 * Handler can also show a progress notification with id 3432 (what 1) or cancel it (what 0).
 */
package com.dorrezo.reader.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import app.event.AccountInfo;
import app.event.EventBus;
import app.net.RestSubscriber;
import api.book.WriterApi;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.HashUtils;
import com.dorrezo.reader.utils.PathConfig;
import com.dorrezo.writer.api.response.DownloadFileResponse;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * 下载文件的Service
 */
public class DownApkService extends Service
{
	private NotificationManager	notificationManager;
	NotificationCompat.Builder notificationBuilder;
	/**
	 * URL mapped to itself; being static and public, it outlives each service instance and is
	 * visible to the rest of the process.
	 */
	public static HashMap<String, String> downloadingUrls = new HashMap<>();

	@Override
	public void onCreate()
	{
		super.onCreate();
		notificationBuilder = new NotificationCompat.Builder(this);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{// 适配android8
			String channelName = AppUtil.getChannel();
			// The channel id is the package name, and low importance makes its notifications
			// silent.
			NotificationChannel channel = new NotificationChannel(getPackageName(), channelName, NotificationManager.IMPORTANCE_LOW);
			notificationManager.createNotificationChannel(channel);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A null intent comes from a system restart with no pending request, so there is nothing
		// to download.
		if (intent == null)
		{
			return super.onStartCommand(intent, flags, startId);
		}
		boolean isDownloadTTSRes = intent.getBooleanExtra("isDownloadTTSRes", false);
		final String url = intent.getStringExtra("url");
		final String title = intent.getStringExtra("title");
		final String message = intent.getStringExtra("message");
		final String md5 = intent.getStringExtra("md5");
		if (downloadingUrls.containsKey(url))
		{// 已经在下载了,则直接返回
			return super.onStartCommand(intent, flags, startId);
		}
		// The URL is reserved before the request starts, so repeated starts return at the check
		// above until a callback removes it.
		downloadingUrls.put(url, url);

		// Hashing the URL gives every URL one fixed file name, so any earlier copy is deleted
		// before downloading again.
		final File targetFile = new File(PathConfig.downloadDir, HashUtils.getInstance().hash(url));
		if (targetFile.exists())
		{// 删除已经下载过的文件
			targetFile.delete();
		}
		try
		{
			WriterApi.getInstance().downloadFile(url).subscribe(new RestSubscriber<DownloadFileResponse>() {

				@Override
				public void onCompleted()
				{

				}

				@Override
				public void handleRestError(RestError error)
				{
					super.handleRestError(error);
					downloadingUrls.remove(url);
					// stopSelf(startId) only stops the service if no later start request has
					// arrived, so other downloads keep it alive.
					stopSelf(startId);
				}

				@Override
				public void onNext(DownloadFileResponse t)
				{
					// A code of 0 means success; any other code releases the URL without copying.
					if (t.getCode() == 0)
					{
						File file = t.getFile();
						try
						{
							FileUtils.copyFile(file, targetFile);// 拷贝文件
							downloadingUrls.remove(url);
							// The event is posted only after the copy, so listeners find a
							// complete file at the hashed path.
							EventBus.getInstance().post(new AccountInfo(title, message, url, md5));
							stopSelf(startId);
						}
						catch (IOException e)
						{
							e.printStackTrace();
							downloadingUrls.remove(url);
							stopSelf(startId);
						}
					}
					else
					{
						downloadingUrls.remove(url);
						stopSelf(startId);
					}
				}
			});
		}
		catch (Exception e)
		{
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 1:
				int progress = msg.arg1;
				// At 100 or above the bar is removed with setProgress(0, 0) and the service stops;
				// for example, arg1 42 shows a 42/100 bar and "42%".
				if (progress < 100)
				{
					notificationBuilder.setProgress(100, progress, false);
					notificationBuilder.setContentText(progress + "%");
				}
				else
				{
					notificationBuilder.setContentText("下载完成");
					notificationBuilder.setProgress(0, 0, false);
					stopSelf();
				}
				notificationManager.notify(3432, notificationBuilder.build());
				break;

			case 0:
				if (notificationManager != null)
				{
					notificationManager.cancel(3432);
				}
				break;
			default:
				break;
			}
		};
	};
}
