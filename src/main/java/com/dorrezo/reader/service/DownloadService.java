/*
 * Downloads an APK over HttpURLConnection into the download directory, shows its progress in
 * notification 1 and launches the system installer when the stream ends. Clients either bind,
 * where onBind reads apkUrl, updateApp and md5 and hands back a DownloadBinder whose start()
 * begins the download, or start the service, where onStart reads the same extras and installs at
 * once if updateApp is set and the hashed file exists, or else calls start(). The transfer runs on
 * a worker thread and reaches the main thread only through the handler: what 1 carries a
 * percentage, what 0 marks end of stream and triggers installApk, and what 2 marks an I/O failure.
 * The URL, md5, updateApp and progress fields are shared by the binder, the worker thread and the
 * handler.
 */
package com.dorrezo.reader.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import app.event.EventBus;
import app.event.Message2;

import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.HashUtils;
import com.dorrezo.reader.utils.PathConfig;
import com.dorrezo.writer.ui.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 下载的Service
 */
public class DownloadService extends Service
{
	/**
	 * File paths are built by appending the URL hash straight onto this string.
	 */
	private static final String		cacheDir	= PathConfig.downloadDir;
	private NotificationManager		notificationManager;
	NotificationCompat.Builder		notificationBuilder;
	/**
	 * When true, start() shows the initial notification and onStart installs an existing file
	 * instead of downloading it again.
	 */
	public boolean					updateApp	= true;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		binder = new DownloadBinder();
		// The channel id is the package name, matching the channel created below on Android 8 and
		// up.
		notificationBuilder = new NotificationCompat.Builder(this, getPackageName());
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{// 适配android8
			String channelName = AppUtil.getChannel();
			NotificationChannel channel = new NotificationChannel(getPackageName(), channelName, NotificationManager.IMPORTANCE_LOW);
			notificationManager.createNotificationChannel(channel);
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onRebind(Intent intent)
	{
		super.onRebind(intent);
	}
	
	private String	apkUrl	= "http://softfile.3g.qq.com:8080/msoft/179/24659/43549/qq_hd_mini_1.4.apk";
	
	@Override
	public IBinder onBind(Intent intent)
	{
		// Each bind overwrites the URL, mode and expected MD5 that later downloads and installApk
		// read.
		this.apkUrl = intent.getStringExtra("apkUrl");
		this.updateApp = intent.getBooleanExtra("updateApp", true);
		this.md5 = intent.getStringExtra("md5");
		return binder;
	}
	
	@Override
	public boolean onUnbind(Intent intent)
	{
		return super.onUnbind(intent);
	}
	
	/** MD5值 */
	private String	md5;
	
	/**
	 * The default onStartCommand calls this older callback, so started intents are handled here.
	 */
	@Override
	public void onStart(Intent intent, int startId)
	{
		if (intent != null)
		{
			this.apkUrl = intent.getStringExtra("apkUrl");
			this.updateApp = intent.getBooleanExtra("updateApp", true);
			this.md5 = intent.getStringExtra("md5");
			// A null or empty URL does nothing.
			if (!TextUtils.isEmpty(apkUrl))
			{
				File file = new File(PathConfig.downloadDir + HashUtils.getInstance().hash(apkUrl));
				// An existing file with updateApp set goes straight to installation; installApk
				// deletes it if its MD5 does not match, so the next start downloads again.
				if (updateApp && file.exists())
				{
					installApk();
				}
				else
				{
					binder.start();
				}
			}
		}
		super.onStart(intent, startId);
	}
	
	private void installApk()
	{
		File file = new File(cacheDir + HashUtils.getInstance().hash(apkUrl));
		if (!file.exists())
			return;
		// If hashing throws, _fileMd5 stays null and counts as a mismatch below.
		String _fileMd5 = null;
		try
		{
			_fileMd5 = HashUtils.getFileMd5(file.getPath());
		}
		catch (IOException e)
		{
		}
		// The check runs only when an expected MD5 was given; with none, any existing file is
		// installed.
		if (md5 != null && md5.length() != 0)
		{
			// A null, empty or different hash deletes the package, posts a Message2 event and
			// skips installation.
			if (_fileMd5 == null || _fileMd5.length() == 0 || !_fileMd5.equals(md5))
			{
				file.delete();// 删除安装包
				EventBus.getInstance().post(new Message2("安装包下载不完整"));
				return;
			}
		}
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is required to start an activity from a Service context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
		{// android7适配
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri uri = FileProvider.getUriForFile(getApplicationContext(), AppUtil.getPackageName() + ".provider", file);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
		}
		else
		{
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		}
		startActivity(intent);
	}
	
	/**
	 * Runs on the worker thread and reports to the main thread only through handler messages.
	 */
	private Runnable	downloadTask	= new Runnable() {
											@Override
											public void run()
											{
												HttpURLConnection conn = null;
												InputStream in = null;
												FileOutputStream fos = null;
												try
												{
													// 构造URL
													URL url = new URL(apkUrl);
													// 打开连接
													conn = (HttpURLConnection) url.openConnection();
													conn.connect();
													// 获得文件的大小
													int fileSize = conn.getContentLength();
													// 获得输入流
													in = conn.getInputStream();
													// 文件保存位置
													File file = new File(cacheDir);
													if (!file.exists())
													{
														file.mkdirs();
													}
													String filePath = cacheDir + HashUtils.getInstance().hash(apkUrl);
													File apkFile = new File(filePath);
													// Opening the stream truncates any earlier file at
													// the hashed path.
													fos = new FileOutputStream(apkFile);
													
													int count = 0;
													// 缓存
													byte[] buf = new byte[1024];
													// 写入到文件中
													do
													{
														int numRead = in.read(buf);
														count += numRead;
														// Percentage from bytes read so far over the content
														// length, truncated; 51200 of 102400 bytes gives 50.
														progress = (int) (((float) count / fileSize) * 100);
														// 更新进度条
														Message msg = handler.obtainMessage();
														msg.what = 1;
														msg.arg1 = progress;
														// A message is sent only when progress rises by at
														// least one point, which limits how often the
														// notification is rebuilt.
														if (progress >= lastProgress + 1)
														{
															handler.sendMessage(msg);
															lastProgress = progress;
														}
														// read returns -1 at end of stream; message 0 then
														// tells the main thread to cancel the notification
														// and install, and the loop ends before writing.
														if (numRead <= 0)
														{
															// 下载完成通知安装
															handler.sendEmptyMessage(0);
															downloadFinished = true;
															break;
														}
														fos.write(buf, 0, numRead);
													} while (!downloadFinished);
													fos.close();
													in.close();
												}
												catch (MalformedURLException e)
												{
													e.printStackTrace();
												}
												catch (IOException e)
												{
													// On an I/O error the partial file is deleted,
													// message 2 cancels the notification and a Message2
													// event is posted.
													e.printStackTrace();
													FileUtils.closeQuietly(fos);
													new File(cacheDir + HashUtils.getInstance().hash(apkUrl)).delete();
													handler.sendEmptyMessage(2);
													EventBus.getInstance().post(new Message2("下载失败"));
												}
												finally
												{
													// The streams and connection are released on every
													// path, including after the explicit closes above.
													FileUtils.closeQuietly(fos);
													FileUtils.closeQuietly(in);
													if (conn != null)
													{
														conn.disconnect();
													}
												}
											}
										};
	
	/**
	 * Used when updateApp is false; sharing id 1 with the initial notification means each one
	 * replaces the other.
	 */
	private void showProgressNotification()
	{
		Intent intent = new Intent(context, MainActivity.class);
		// Tapping the notification opens MainActivity; FLAG_UPDATE_CURRENT reuses any matching
		// PendingIntent with this intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
		notificationBuilder.setContentTitle("正在下载...");
		notificationBuilder.setAutoCancel(true);
		notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), android.R.drawable.stat_sys_download_done));
		notificationBuilder.setProgress(100, 0, false);
		notificationBuilder.setWhen(System.currentTimeMillis());
		notificationBuilder.setContentIntent(pendingIntent);
		notificationManager.notify(1, notificationBuilder.build());
	}
	
	private void showInitialNotification()
	{
		Intent intent = new Intent(context, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
		notificationBuilder.setContentTitle("下载任务");
		notificationBuilder.setContentText("0%");
		notificationBuilder.setAutoCancel(true);
		notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), android.R.drawable.stat_sys_download_done));
		notificationBuilder.setProgress(100, 0, false);
		notificationBuilder.setWhen(System.currentTimeMillis());
		notificationBuilder.setContentIntent(pendingIntent);
		notificationManager.notify(1, notificationBuilder.build());
	}
	
	private int		progress;
	/**
	 * Throttle baseline for progress messages; start() resets it to 0 before each download.
	 */
	private int		lastProgress	= 0;
	
	private Handler	handler			= new Handler() {
										@Override
										public void handleMessage(Message msg)
										{
											super.handleMessage(msg);
											switch (msg.what)
											{
											case 1:
												int progress = msg.arg1;
												if (progress < 100)
												{
													notificationBuilder.setProgress(100, progress, false);
													notificationBuilder.setContentText(progress + "%");
												}
												else
												{
													notificationBuilder.setContentText("下载完成");
													notificationBuilder.setProgress(0, 0, false);
													completed = true;
													// stopSelf does not destroy the service while
													// clients are still bound to it.
													stopSelf();
												}
												notificationManager.notify(1, notificationBuilder.build());
												break;
											
											case 0:
												// Message 0 arrives after the last progress message,
												// so the notification is removed before the
												// installer is launched.
												notificationManager.cancel(1);
												installApk();
												break;
											
											case 2:
												notificationManager.cancel(1);
												break;
											
											default:
												break;
											}
										};
									};
	private Thread		downloadThread;
	private boolean		completed;
	
	private Context		context			= this;
	private boolean		downloadFinished;
	
	public class DownloadBinder extends Binder
	{
		public void start()
		{
			// A new download begins only when no download thread exists or the last one has
			// finished.
			if (downloadThread == null || !downloadThread.isAlive())
			{
				progress = 0;
				lastProgress = 0;
				if (updateApp)
				{
					showInitialNotification();
				}
				else
				{
					showProgressNotification();
				}
				new Thread() {
					@Override
					public void run()
					{
						restartDownload();
					}
				}.start();
			}
		}
	}
	
	private DownloadBinder	binder;
	
	// 重下
	private void restartDownload()
	{
		// downloadFinished is the loop condition, so without this reset a second download would
		// stop after its first 1024-byte chunk.
		downloadFinished = false;
		startDownloadThread();
	}
	
	// 开始下载线程
	private void startDownloadThread()
	{
		downloadThread = new Thread(downloadTask);
		downloadThread.start();
	}
}
