/*
 * Static helpers shared across the app. They read app, device and network identity (version,
 * channel, Android ID, device UUID, IP, Wi-Fi MAC), offer small intent and keyboard helpers and
 * preference-backed flags, and report events. The report methods first build the process-wide
 * DeviceInfo and AppInfo on App through initAnswerDevice, then turn an optional map into a JSON
 * body and pass it to EventTracker; reportEvent may then start LogService. Loading the class also
 * loads the native "zl" library that backs c.
 */
package com.dorrezo.reader.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.JsonObject;
import com.wifi.data.open.WKData;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.service.LogService;
import app.analytics.AppInfo;
import app.analytics.DeviceInfo;
import app.analytics.EventTracker;
import app.lifecycle.LifecycleDispatcher;
import app.settings.SettingsCache;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppUtil {
    static {
        // Runs once when the class loads. If the library cannot load, the first AppUtil use throws
        // UnsatisfiedLinkError and later uses throw NoClassDefFoundError.
        System.loadLibrary("zl");
    }

    public native static String c(Context context, int i);

	public static boolean isTestMode(){
        // True only when the native call with 0 returns exactly "1"; null or any other value gives
        // false.
        return "1".equals(c(App.getInstance().getApplicationContext(), 0));
	}

    public static boolean isSignatureInvalid() {
        // Returns isTestMode's result, so both flags always agree.
        return isTestMode();
    }
	
    public static void openUrlInBrowser(Context context, String url) {
        // Only ActivityNotFoundException is caught, so a URL that no app can open is silently
        // ignored.
        try {
            final Uri uri = Uri.parse(url);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.getMessage();
        }
    }

    public static boolean isOfflineCacheDisabled() {
        // The preference is read only while the App field is empty, with a default of "0". Once
        // cached it is not re-read, so later preference changes are not seen. Only "1" means
        // disabled.
        if (TextUtils.isEmpty(App.disableOfflineCache)) {
            App.disableOfflineCache = Preferences.getString("disableOfflineCache", "0");
        }
        return "1".equals(App.disableOfflineCache);
    }

    public static boolean isExternalStorageMounted() {
        boolean mExternalStorageAvailable = false;
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            mExternalStorageAvailable = true;
        } else {
            mExternalStorageAvailable = false;
        }
        return mExternalStorageAvailable;
    }

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(App.getInstance().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getChannel() {
        return SettingsCache.getInstance().getChannel();
    }

    public static String getClientIp() {
        return Preferences.getString("client_ip", "");
    }

    /*获取device_id*/
    public static String getDeviceId() {
        // Builds a new DeviceIdHelper on every call.
        DeviceIdHelper deviceIdHelper = new DeviceIdHelper(App.instance.getApplicationContext());
        UUID uuid = deviceIdHelper.getDeviceUuid();
        return uuid.toString();
    }

    // 获取ip地址
    public static String getLocalIpAddress() {
        // Returns the first address that is neither loopback nor link-local, in interface
        // enumeration order, and it may be IPv4 or IPv6. Returns null when there is none or when
        // reading the interfaces throws SocketException.
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface networkInterface = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = networkInterface
                        .getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return null;
    }

    /**
     * Maps each interface name to its hardware address, then prefers wlan0, then dummy0, then
     * usb0. Returns "" when none of the three has an address.
     */
    private static String getWifiMacFromInterfaces() throws SocketException {
        String max = "";
        Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
        Map<String, String> map = new HashMap<String, String>();

        while (nis.hasMoreElements()) {
            NetworkInterface ni = nis.nextElement();
            byte[] macBytes = ni.getHardwareAddress();
            if (macBytes == null || macBytes.length == 0) {
                continue;
            }
            StringBuilder macBuilder = new StringBuilder();
            for (byte b : macBytes) {
                // Upper-case hex pairs each followed by ':'. A negative byte such as -1 prints as
                // "FF", with no sign.
                macBuilder.append(String.format("%02X:", b));
            }
            if (macBuilder.length() > 0) {
                // Drops the ':' left after the last pair, so bytes 0x0A, 0x1B give "0A:1B".
                macBuilder.deleteCharAt(macBuilder.length() - 1);
            }
            String mac = macBuilder.toString();

            map.put(ni.getName(), mac);
        }
        if (map.containsKey("wlan0")) {
            max = map.get("wlan0");
        } else if (map.containsKey("dummy0")) {
            max = map.get("dummy0");
        } else if (map.containsKey("usb0")) {
            max = map.get("usb0");
        } else {
            max = "";
        }
        return max;
    }

    //获取wifi的mac地址
    public static String getWifiMacAddress() {
        // Asks WifiManager first, and returns "" when the connection info or its MAC is null.
        WifiManager wifi = (WifiManager) App.getInstance().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        String macAddress = "";
        final WifiInfo info = wifi.getConnectionInfo();
        if (info == null) {
            return "";
        }
        macAddress = info.getMacAddress();
        if (macAddress == null) {
            return "";
        }
        // When WifiManager reports 02:00:00:00:00:00 the interface scan is used instead. If that
        // scan throws SocketException, the reported value is kept.
        if ("02:00:00:00:00:00".equals(macAddress)) {
            try {
                macAddress = getWifiMacFromInterfaces();
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }

        try {
            if (macAddress == null) {
                macAddress = "";
            }
            // The result is URL-encoded, so "0A:1B" comes back as "0A%3A1B".
            macAddress = URLEncoder.encode(macAddress, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return macAddress;
    }

    /*
    获取包名
    */
    public static String getPackageName() {
        // getPackageInfo runs twice here, and each run is a PackageManager lookup.
        return getPackageInfo() == null ? "" : getPackageInfo().packageName;
    }

    /**
     * Returns null when the package manager cannot find the app's own package; the getters below
     * turn that into defaults.
     */
    private static PackageInfo getPackageInfo() {
        PackageInfo pi = null;
        try {
            PackageManager pm = App.getInstance().getPackageManager();
            pi = pm.getPackageInfo(App.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }

    public static String getVersionCode() {
        // Gives "-1" when package info is missing; otherwise the integer versionCode as text.
        return getPackageInfo() == null ? (String.valueOf(-1)) : String.valueOf(getPackageInfo().versionCode);
    }

    public static String getVersionName() {
        // String.valueOf turns a null versionName into the text "null".
        return getPackageInfo() == null ? ("") : String.valueOf(getPackageInfo().versionName);
    }

    public static String getWifiAnalyticsId() {
        String wifianalytics_id = "";
        try {
            // A missing manifest key makes Bundle.getString return null. Any exception leaves the
            // result at "".
            ApplicationInfo appInfo = App.getInstance().getPackageManager().getApplicationInfo(App.getInstance().getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Bundle metaData = appInfo.metaData;
                if (metaData != null) {
                    wifianalytics_id = metaData.getString("wifianalytics_id");
                }
            }
        } catch (Exception e) {
        }
        return wifianalytics_id;
    }

    public static void openAppMarket() {
        // Opens the market: scheme with this package id. NEW_TASK is needed because the start
        // comes from the application context, and without a store app nothing happens.
        Uri uri = Uri.parse("market://details?id=" +
                App.getInstance().getApplicationContext().getPackageName());

        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            App.getInstance().getApplicationContext().startActivity(it);
        } catch (ActivityNotFoundException anf) {
        }

    }

    //AnswerDevice的初始化
    public static void initAnswerDevice() {
        // DeviceInfo is built only once per process, and AppInfo is built only during that same
        // first pass. The IMEI slot always gets "" from getEmptyImei.
        if (App.zlAnswerDevice == null) {
            String deviceId = getAndroidId();

            App.zlAnswerDevice = new DeviceInfo(
                    Build.BRAND, Build.MANUFACTURER,
                    Build.MODEL, getEmptyImei(),
                    getWifiMacAddress(), deviceId,
                    getScreenSize(App.instance),
                    WKData.getSDKDeviceId(App.instance)
            );
            // Stores the log path as the analytic id.
            App.zlAnswerDevice.setAnalyticId(App.getLogPath());
            if (App.zlAnswerAppInfo == null) {
                App.zlAnswerAppInfo = new AppInfo(
                        Build.VERSION.RELEASE, String.valueOf(Build.VERSION.SDK_INT),
                        getVersionName(), getVersionCode(),
                        getChannel(), getDeviceId(),
                        getAndroidId()
                );
            }
        }

    }


    public static String getEmptyValue() {
        return "";
    }

    public static boolean isUiVisible() {
        return !LifecycleDispatcher.getInstance().isBackground();
    }

    /**
     * 读取assets目录下的文件  返回字符串内容
     */
    public static String readChannelFile() {
        // Appends "\n" after every line, so a one-line asset "abc" returns "abc\n". A missing
        // asset or a read error returns whatever was read before the failure.
        String str = "";
        StringBuilder sb = new StringBuilder();
        InputStream is = null;
        BufferedReader bf = null;
        try {
            is = App.getInstance().getApplicationContext().getAssets().open("channel.txt");// 得到资源
            bf = new BufferedReader(new InputStreamReader(is, "UTF-8"));//读取资源，并且编码成UTF-8
            while ((str = bf.readLine()) != null) {
                sb.append(str + "\n");
            }
            bf.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 启动发送log的Service
     */
    public static void startLogService() {
        Intent intent = new Intent(App.getInstance().getApplicationContext(), LogService.class);
        // Tells LogService not to request the config API. A refused start is swallowed by
        // startServiceSafely.
        intent.putExtra("requestConfApi", false);
        startServiceSafely(App.getInstance().getApplicationContext(), intent);
    }

    /**
     * Always returns "", through getEmptyValue.
     */
    @Deprecated
    public static String getEmptyImei() {
        return getEmptyValue();
    }

    public static String getPlatform() {
        return "Android";
    }

    public static void hideKeyboardForDialog(Dialog dialog) {
        InputMethodManager inputMethodManager = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = dialog.getCurrentFocus();
        // Acts only when a view in the dialog has focus, because that view supplies the window
        // token.
        if (inputMethodManager.isActive() && focus != null) {
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void setClientIp(String ip) {
        Preferences.putString("client_ip", ip);
    }

    public static void hideKeyboardForActivity(Activity activity) {
        // Uses the decor view's window token, so unlike the dialog variant it needs no focused
        // view.
        InputMethodManager imm =
                (InputMethodManager)activity. getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }

    public static boolean isOfflineCacheFileMd5Disabled() {
        // Same caching rule as isOfflineCacheDisabled: the preference is read only while the App
        // field is empty, and only "1" means disabled.
        if (TextUtils.isEmpty(App.disableCheckOfflineCacheFileMD5)) {
            App.disableCheckOfflineCacheFileMD5 = Preferences.getString("disableCheckOfflineCacheFileMD5", "0");
        }
        return "1".equals(App.disableCheckOfflineCacheFileMD5);
    }
    public static void toggleKeyboard(View v){
        // toggleSoftInput shows a hidden keyboard and hides a shown one; v only supplies the
        // context.
        InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    public static boolean isAppInForeground(Context context, String packageName) {
        boolean isActive = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns true when any listed task, not only the front one, has a top or base activity
        // from the package. Since API 21 getRunningTasks lists only the caller's own tasks. At
        // most 100 tasks are checked.
        List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : taskInfos) {
            if (info.topActivity.getPackageName().equals(packageName) || info.baseActivity.getPackageName().equals(packageName)) {
                isActive = true;
                break;
            }
        }
        return isActive;
    }
    /**
     * Called from BaseActivity.onStop: once no screen of the app is in front any more, the next
     * onResume starts a new launchTime.
     */
    public static void onActivityStopped() {
        // If getPackageName returns "", no task matches and isSuspend is set.
        if (!isAppInForeground(App.getInstance(), getPackageName())) {
            App.isSuspend = true;
        }
    }

    /**
     * Reports a startService call that the system refused (e.g. from the background).
     */
    public static void onStartServiceFailed() {
        // Logs a warning only; nothing is retried.
        android.util.Log.w("AppUtil", "startService failed");
    }

    public static boolean isHttpUrl(String text) {
        return !TextUtils.isEmpty(text) && (text.startsWith("http://") || text.startsWith("https://"));
    }
    public static void startServiceSafely(Context context, Intent intent) {
        // Catches every exception, so callers never see a failed start; the warning from
        // onStartServiceFailed is the only trace.
        try {
            context.startService(intent);
        } catch (Exception ignored ) {
            String clazzName = intent != null && intent.getComponent() != null ? intent.getComponent().getClassName() : "";
            onStartServiceFailed();
        }
    }

    public static String getScreenSize(Context context) {
        // Height comes first, so a height of 1920 and a width of 1080 give "1920x1080".
        return ScreenUtils.getScreenHeight(context) + "x" + ScreenUtils.getScreenWidth(context);
    }



    /**
     * A null item gives an empty body. A null map value becomes JSON null here, so {a=null} gives
     * {"a":null}, whereas reportEventFull sends "null" as a string.
     */
    public static void reportEvent(String eventTab, String category, HashMap<String, String> item) {
        if (App.getZLAnswerDevice() == null) {
            AppUtil.initAnswerDevice();
        }
        String body = "";
        if (item != null) {
            JsonObject jsonObject = new JsonObject();
            for (Map.Entry<String, String> entry : item.entrySet()) {
                jsonObject.addProperty(entry.getKey(), entry.getValue());
            }
            body = jsonObject.toString();
        }
        boolean shouldUpload = EventTracker.getInstance().logMappedView(
                App.getZLAnswerDevice(), eventTab, body, category,
                UserSessionUtil.getUserIdString(), NetworkUtil.getNetworkType(App.getInstance().getApplicationContext()),
                AppUtil.getClientIp(), App.getZlAnswerAppInfo());

        // LogService starts only when logMappedView returns true and EventTracker's shouldUpload
        // also agrees for the log path.
        if (shouldUpload && EventTracker.getInstance().shouldUpload(App.getLogPath())) {
            AppUtil.startLogService();
        }
    }

    /**
     * Builds the body the same way as reportEvent but logs with logClick and never starts
     * LogService.
     */
    public static void reportEventWithType(String category, String eventTab, String type, HashMap<String, String> item) {
        if (App.getZLAnswerDevice() == null) {
            AppUtil.initAnswerDevice();
        }
        String body = "";
        if (item != null) {
            JsonObject jsonObject = new JsonObject();
            for (Map.Entry<String, String> entry : item.entrySet()) {
                jsonObject.addProperty(entry.getKey(), entry.getValue());
            }
            body = jsonObject.toString();
        }
        // Note the order: category comes first in this method's signature, but eventTab is passed
        // first to logClick.
        EventTracker.getInstance().logClick(eventTab, category, type,
                UserSessionUtil.getUserIdString(), NetworkUtil.getNetworkType(App.getInstance().getApplicationContext()),
                AppUtil.getClientIp(), body, App.getZlAnswerAppInfo(), App.getZLAnswerDevice());
    }

    public static void reportEventFull(String eventTab, String category, String label, String value, HashMap<String, String> data) {
        if (App.getZLAnswerDevice() == null) {
            AppUtil.initAnswerDevice();
        }

        String body = "";
        if (data != null) {
            JsonObject jsonObject = new JsonObject();
            // String.valueOf turns a null value into the text "null", so {a=null} gives
            // {"a":"null"}.
            for (HashMap.Entry<String, String> entry : data.entrySet()) {
                jsonObject.addProperty(entry.getKey(), String.valueOf(entry.getValue()));
            }
            body = jsonObject.toString();
        }

        EventTracker.getInstance()
                .logRouteEvent(label, category, eventTab, value,
                        UserSessionUtil.getUserIdString(), NetworkUtil.getNetworkType(App.getInstance().getApplicationContext()),
                        AppUtil.getClientIp(), body, App.getZlAnswerAppInfo(), App.getZLAnswerDevice());
    }
}
