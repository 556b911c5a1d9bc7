/*
 * Application entry point that holds process-wide static state and runs startup work. onCreate
 * stores the instance first, because initDb, getLogPath and the device and app info builders read
 * it. init then creates the database, hooks activity lifecycle tracking, starts the analytics SDK
 * only once the "first_tips" flag is false, and registers a connectivity receiver. Static helpers
 * fetch remote config into Preferences, bind or unbind the push client id, and log launch and
 * suspend events with lazily cached device and app info. Connectivity changes become FlagHolder
 * events on the EventBus.
 */
package com.dorrezo.reader.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import app.event.EventBus;
import app.event.FlagHolder;
import app.analytics.AppInfo;
import app.analytics.DeviceInfo;
import app.analytics.EventTracker;
import app.lifecycle.LifecycleCallbacks;
import app.lifecycle.LifecycleDispatcher;
import app.net.RestSubscriber;
import api.book.WriterApi;
import api.repository.WriterDbHelper;

import com.lantern.auth.openapi.BuildInfo;
import com.lantern.push.Push;
import com.lantern.push.PushOption;
import com.wifi.data.open.WKData;
import com.wifi.openapi.WKConfig;
import com.wifi.openapi.common.WKPermissionConfig;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.CacheUtils;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.NetworkUtil;
import com.dorrezo.reader.utils.Preferences;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.api.response.AppConfResponse;
import com.dorrezo.writer.api.response.BaseResponse;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class App extends MultiDexApplication {

    /**
     * Empty until getLogPath first fills it; after that the cached path is reused.
     */
    static String logPath = "";
    public static Application instance;
    public static DeviceInfo zlAnswerDevice;
    public static AppInfo zlAnswerAppInfo;

    public static String disableOfflineCache;// 禁用离线缓存
    public static String disableCheckOfflineCacheFileMD5;// 离线文件自检机制.
    public static String disableSonic;

    public static boolean isBackGround;
    public static long launchTime; // app启动时间
    /**
     * Compared with System.currentTimeMillis() / 1000 in onTrimMemory, so it is a time in seconds.
     */
    public long launchAppTime = 0; // app前后台模式变化统计时间点
    public long appLiveTime = 0; // app 存活时间


    public static HashMap<String, String> detailHeadBgMap = new HashMap<>();

    public static boolean isSuspend = false;
    public static int PageCount = 0;
    public static String url = "";
    public static long readTime = 0;

    /**
     * Returns the application context for any context passed in, so holding the result does not
     * keep an Activity alive.
     */
    public static Context get(Context c) {
        return c.getApplicationContext();
    }

    public static String getAppVersion() {
        return AppUtil.getVersionName();
    }

    public static String getBuild() {
        return AppUtil.getVersionCode();
    }

    public static String getChannel() {
        return AppUtil.getChannel();
    }

    public static String getAppDeviceId() {
        return AppUtil.getDeviceId();
    }

    public static Application getInstance() {
        return instance;
    }

    /**
     * Lazily resolves the private "answer_log" app directory, which needs instance to be set, so
     * it must not run before onCreate.
     */
    public static String getLogPath() {
        if (TextUtils.isEmpty(logPath)) {
            logPath = getInstance().getApplicationContext().getDir("answer_log", Context.MODE_PRIVATE).getAbsolutePath();
        }
        return logPath;
    }

    public static String getPlatform() {
        return "Android";
    }

    public static String getPlatformName() {
        return Build.MODEL;
    }

    public static String getPlatformVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAppUserId() {
        return UserSessionUtil.getUserIdString();
    }

    /**
     * Built once and then cached; setting the analytic id to the log path means the first call
     * also fills logPath.
     */
    public static DeviceInfo getZLAnswerDevice() {
        if (null == zlAnswerDevice) {
            zlAnswerDevice = new DeviceInfo(Build.BRAND, Build.MANUFACTURER, Build.MODEL, AppUtil.getEmptyImei(), AppUtil.getWifiMacAddress(),
                    AppUtil.getAndroidId(), AppUtil.getScreenSize(instance.getApplicationContext()), WKData.getSDKDeviceId(instance));
            zlAnswerDevice.setAnalyticId(getLogPath());
        }
        return zlAnswerDevice;
    }

    public static AppInfo getZlAnswerAppInfo() {
        // Cached after the first call, so version, channel and ids keep the values read at that
        // moment.
        if (null == zlAnswerAppInfo) {
            zlAnswerAppInfo = new AppInfo(Build.VERSION.RELEASE,
                    String.valueOf(Build.VERSION.SDK_INT),
                    AppUtil.getVersionName(),
                    AppUtil.getVersionCode(),
                    AppUtil.getChannel(),
                    AppUtil.getDeviceId(),
                    AppUtil.getAndroidId());
        }
        return zlAnswerAppInfo;
    }

    public static void initLocalWebPageMap() {
    }

    public static void initAnswers() {
            // Logs one launch event with the cached device and app info, the current user id, the
            // network type and the client IP.
            EventTracker.getInstance().logLaunch(getZLAnswerDevice(),
                    UserSessionUtil.getUserIdString(),
                    NetworkUtil.getNetworkType(App.getInstance().getApplicationContext()),
                    AppUtil.getClientIp(),
                    getZlAnswerAppInfo());
    }

    public static void initAppConfig(){
        // Asynchronous: the callback runs only when the config request emits, and a response with
        // no data leaves the stored values unchanged.
        WriterApi.getInstance().appConfig().subscribe(new RestSubscriber<BaseResponse<AppConfResponse>>() {
            @Override
            public void onNext(BaseResponse<AppConfResponse> t) {
                super.onNext(t);
                if (t.getData() != null) {
                    AppConfResponse d = t.getData();
                    Preferences.putString("upload_app_log", d.getLogUploadUrl());// 日志上传地址
                    Preferences.putString("htmlVersion", d.htmlVersion);
                    saveDomainList(d.whiteDomainList);
                }
            }
        });
    }

    /**
     * Joins the domains with the "A*A" separator, so ["a.com", "b.com"] is stored as
     * "a.comA*Ab.com". A null or empty list keeps the old value, and so does a list that joins to
     * an empty string.
     */
    private static void saveDomainList(List<String> domainList) {
        if (domainList == null || domainList.isEmpty()) return;
        String list = "";
        for (int i = 0; i < domainList.size(); i++) {
            if (i > 0) list += "A*A";
            list += domainList.get(i);
        }
        if (list.length() > 0) Preferences.putString("DomainList", list);
    }

    public static void initDb() {
        // Opening a writable database forces the helper to create it at startup rather than on
        // first use.
        WriterDbHelper.getInstance(instance).getWritableDatabase();// 先创建数据库
    }

    public static void initFolder() {
        FileUtils.createAppDirectories(); // 创建文件夹
    }

    public static void initWifi() {
        BuildInfo.setDebuggable(false);
        // Configures the WKConfig SDK with the app's analytics id and a channel name prefixed
        // "wifi_", then denies it IMEI, location and Wi-Fi state access.
        WKConfig.build(
                getInstance(),
                AppUtil.getWifiAnalyticsId(),
                "YOUR_AES_KEY",
                "YOUR_AES_IV",
                "YOUR_MD5_KEY",
                "wifi_" + AppUtil.getChannel())
                .setOverSea(false).init();

        // 不允许SDK获取对应数据
        WKPermissionConfig.allowGrantIMEI(false);
        WKPermissionConfig.allowGrantLocation(false);
        WKPermissionConfig.allowGrantWifiState(false);
    }

    public static void initWifiPush() {
        // Starts push with the same analytics id and channel that initWifi uses.
        PushOption option = new PushOption();
        option.setAesiv("YOUR_AES_IV");
        option.setAeskey("YOUR_AES_KEY");
        option.setMd5key("YOUR_MD5_KEY");
        option.setAppId(AppUtil.getWifiAnalyticsId());
        option.setChannel(AppUtil.getChannel());
        Push.start(getInstance(), option);
    }

    public static void onConnectionEstablished() {
        // Posts true here and false in onConnectionLost, so subscribers receive the new connection
        // state.
        EventBus.getInstance().post(new FlagHolder(true));
    }

    public static void onConnectionLost() {
        EventBus.getInstance().post(new FlagHolder(false));
    }

    public static void pushBindingId(final String clientId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("clientId", clientId);
        params.put("pushType", "wifi");
        WriterApi.getInstance().bindPush(params, true).subscribe(new RestSubscriber<Boolean>() {
            @Override
            public void handleRestError(final RestError e) {
                super.handleRestError(e);
            }

            @Override
            public void onNext(final Boolean t) {
                super.onNext(t);
                // The id is saved only after the server accepts the binding, so a failed bind
                // leaves nothing for pushUnBinding to send.
                Preferences.putString("pushId", clientId);
            }
        });
    }

    public static void pushUnBinding() {
        String pushId = Preferences.getString("pushId", "");
        // With no stored id there is nothing to unbind, so no request is made.
        if (TextUtils.isEmpty(pushId)) return;

        HashMap<String, Object> params = new HashMap<>();
        params.put("clientId", pushId);
        params.put("pushType", "wifi");
        WriterApi.getInstance().bindPush(params, false).subscribe(new RestSubscriber<Boolean>() {
            @Override
            public void handleRestError(final RestError e) {
                super.handleRestError(e);
            }

            @Override
            public void onNext(final Boolean t) {
                super.onNext(t);
                // Cleared only on success, so a failed unbind keeps the id for a later attempt.
                Preferences.putString("pushId", "");
            }
        });
    }

    public void init() {
        initDb(); // 创建数据库
        initActivityLifecycleListener(); // 注册ActivityLifecycleCallbacks监听
        // A missing "first_tips" key defaults to true, which skips the analytics SDK until the
        // flag has been stored as false.
        if (!CacheUtils.getInstance().getBoolean("first_tips", true)) {
            initWifi(); // 第三方统计
        }
        // Kept in a field so that onTerminate can unregister it.
        connectReceiver = new ConnectivityReceiver();
        registerReceiver(connectReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    private void initActivityLifecycleListener() {
        // Activity lifecycle callbacks exist from API 14; older versions fall back to hooking
        // Instrumentation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            registerActivityLifecycleCallbacks(new LifecycleCallbacks());
        } else {
            LifecycleDispatcher.getInstance().hookInstrumentation();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before init, because initDb and the later static helpers read instance.
        instance = this;
        init();
    }

    @Override
    public void onTerminate() {
        if (connectReceiver != null) {
            unregisterReceiver(connectReceiver);
        }

        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN arrives when all of the app's UI is hidden, and the app treats
        // that as moving to the background.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            // 已退至后台
            isBackGround = true;
            // Elapsed seconds since launchAppTime; for example, launchAppTime 1000 and a current
            // time of 1300 s gives 300.
            appLiveTime = System.currentTimeMillis() / 1000 - launchAppTime;
            JSONObject jsonObject = new JSONObject();
            // If building the JSON fails, str stays empty and the suspend event is still logged.
            String str = "";
            try {
                jsonObject.put("live", String.valueOf(appLiveTime));
                str = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventTracker.getInstance().logSuspend(getZLAnswerDevice(),
                    UserSessionUtil.getUserIdString(),
                    NetworkUtil.getNetworkType(App.getInstance().getApplicationContext()),
                    AppUtil.getClientIp(),
                    getZlAnswerAppInfo(),
                    str);
        }
    }

    private String shareBookID;

    public String getShareBookId() {
        return shareBookID;
    }

    public void setShareBookId(String shareBookID) {
        this.shareBookID = shareBookID;
    }

    ConnectivityReceiver connectReceiver;
    /**
     * Last known state, which starts false, so the first broadcast with a usable network posts a
     * connected event.
     */
    boolean isConnected;

    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                return;
            }

            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
            boolean curAvailable = false;

            // A network that is still connecting already counts as available.
            if (activeInfo != null && activeInfo.isConnectedOrConnecting()) {
                curAvailable = true;
            }

            // Events fire only when the state changes, so repeated broadcasts with the same state
            // post nothing.
            if (isConnected != curAvailable) {
                isConnected = curAvailable;
                if (isConnected) {
                    onConnectionEstablished();
                } else {
                    onConnectionLost();
                }
            }
        }
    }
}
