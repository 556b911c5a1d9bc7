/*
 * Records user and app events as pipe-separated text lines. The lines are appended to minute-based
 * log files in a directory named by the device's analyticId. Every public log method fixes its own
 * level, category and action values and then hands off to appendLogEntry. That method first runs
 * checkSession: when there is no session, or after 20 minutes without activity, it starts a new
 * 16-character session id and writes a session line with the device JSON before the event line.
 * All callers share the singleton's session id, counter and activity times, and shouldUpload
 * combines the earlier activity time with the directory size.
 */
package app.analytics;

import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

/**
 * 用户行为事件追踪
 * <p/>
 * SessionId 为空或距上次活动超过20分钟时重新创建，日志逐行追加到日志目录下的文件中。
 *
 */
public class EventTracker {

    /**
     * Lowercase hex session id. It is empty until the first event and replaced by newSession.
     */
    private String sessionId;
    /**
     * Sequence number written into each line. A new session's session line gets 1, and the count
     * rises with each line after it.
     */
    private int eventCount = 0;

    /**
     * Wall-clock time in ms of the most recent event. It is 0 before any event, so the first
     * checkSession sees far more than 20 minutes elapsed.
     */
    private long lastActiveTime = 0l;
    /**
     * Time of the event before the most recent one. shouldUpload measures idle time from this
     * value and ignores it while it is 0.
     */
    private long perActiveTime = 0l;

    /**
     * 单例模式
     */

    private static EventTracker instance = new EventTracker();

    public static EventTracker getInstance() {
        return instance;
    }

    private EventTracker() {

    }

    /**
     * Whitelist and rename table for screens: the key is a route or a class name, and the value
     * goes into the value column. Most entries map to themselves, while the one class-name key
     * maps to "/splash". The map is public and static, so every caller shares it and can change
     * it.
     */
    public static HashMap<String, String> routes = new HashMap<String, String>();
    private static void initRoutes(){
        routes.put("/login/wifi","/login/wifi");
        routes.put("/login/mobile","/login/mobile");
        routes.put("/login/dorrezo","/login/dorrezo");
        routes.put("/login/main","/login/main");
        routes.put("com.dorrezo.writer.ui.splash.SplashActivity","/splash");
        routes.put("/apply","/apply");

        routes.put("/messages","/messages");
        routes.put("/books","/books");
        routes.put("/stats","/stats");
        routes.put("/mine","/mine");
        routes.put("/web","/web");
        routes.put("/messages/announcement","/messages/announcement");
        routes.put("/messages/notification","/messages/notification");
        routes.put("/messages/daily","/messages/daily");
        routes.put("/messages/feedback","/messages/feedback");

        routes.put("/book/edit","/book/edit");
        routes.put("/book/create","/book/create");
        routes.put("/book/cate","/book/cate");
        routes.put("/draft","/draft");
        routes.put("/chapters","/chapters");
        routes.put("/trash","/trash");
        routes.put("/book/publish","/book/publish");
        routes.put("/chapter/type","/chapter/type");
        routes.put("/draft/edit","/draft/edit");
        routes.put("/compose","/compose");
        routes.put("/chapter/edit","/chapter/edit");
        routes.put("/trash/edit","/trash/edit");
        routes.put("/vol","/vol");
        routes.put("/user/edit","/user/edit");
    }

    static {
        // Filled once when the class loads, so logClick and logRouteEvent can look up routes
        // without a separate setup call.
        initRoutes();
    }

    /**
     * 创建新的 sessionId，并重置事件计数
     */
    private void newSession() {
        // Takes the first 16 of the 32 hex digits of an MD5 over a random UUID, which are the
        // first 8 digest bytes. Resetting the count to 0 makes the next increment yield 1.
        sessionId = AnalyticsUtils.md5(UUID.randomUUID().toString()).substring(0, 16);
        eventCount = 0;
    }

    /**
     * 日志事件个数自增
     */
    private void incrementEventCount() {
        eventCount++;
    }

    private void refreshActiveTime() {
        // The old value has to be saved before it is overwritten, because shouldUpload needs the
        // time of the event before the current one.
        perActiveTime = lastActiveTime;
        lastActiveTime = System.currentTimeMillis();
    }

    /**
     * sessionId 为空或距上次活动超过20分钟时创建新会话
     *
     * @return 是否新建了会话
     */
    public boolean checkSession() {
        boolean isNewCreate = false;
        // 20 * 60 * 1000 = 1,200,000 ms. After an event at t=0, an event at t=1,300,000 ms starts
        // a new session, while one at t=1,100,000 keeps the old id.
        if (TextUtils.isEmpty(sessionId) || System.currentTimeMillis() - lastActiveTime > 20 * 60 * 1000) {
            newSession();
            isNewCreate = true;
        }
        // Runs on every call, whether or not a session was created, so each event refreshes the
        // idle timer and uses up one sequence number.
        refreshActiveTime();
        incrementEventCount();
        return isNewCreate;
    }

    /**
     * 应用启动
     */
    public void logLaunch(DeviceInfo deviceInfo, String target, String label, String tag, AppInfo appInfo) {
        String level = "info";
        String category = "app";
        String action = "launch";
        String subject = "";
        String value = "";
        String referrer = "";
        String extra = "";

        // Launch lines have no referrer; every other app field comes from appInfo.
        appendLogEntry(level, category, action, subject, value, extra, target, label, tag, appInfo.sysBuild, appInfo.sysBuildSdk, appInfo.appVersionName, appInfo.appBuild, appInfo.channel, appInfo.appDeviceId, appInfo.wifiAnalyticId, referrer, deviceInfo);
    }

    public void logResume(DeviceInfo deviceInfo, String target, String label, String tag, AppInfo appInfo, String referrer) {
        String level = "info";
        String category = "app";
        String action = "resume";
        String subject = "";
        String value = "";
        String extra = "";

        appendLogEntry(level, category, action, subject, value, extra, target, label, tag, appInfo.sysBuild, appInfo.sysBuildSdk, appInfo.appVersionName, appInfo.appBuild, appInfo.channel, appInfo.appDeviceId, appInfo.wifiAnalyticId, referrer, deviceInfo);

    }

    public void logSuspend(DeviceInfo deviceInfo, String target, String label, String tag, AppInfo appInfo, String referrer) {
        String level = "info";
        String category = "app";
        String action = "suspend";
        String subject = "";
        String value = "";
        String extra = "";

        appendLogEntry(level, category, action, subject, value, extra, target, label, tag, appInfo.sysBuild, appInfo.sysBuildSdk, appInfo.appVersionName, appInfo.appBuild, appInfo.channel, appInfo.appDeviceId, appInfo.wifiAnalyticId, referrer, deviceInfo);

    }


    public void logCustomEvent(DeviceInfo deviceInfo, String level, String category, String action, String subject, String value, String extra, String target, String label, String tag, AppInfo appInfo, String referrer) {

        appendLogEntry(level, category, action, subject, value, extra, target, label, tag, appInfo.sysBuild, appInfo.sysBuildSdk, appInfo.appVersionName, appInfo.appBuild, appInfo.channel, appInfo.appDeviceId, appInfo.wifiAnalyticId, referrer, deviceInfo);
    }


    public boolean logMappedView(DeviceInfo deviceInfo, String name, String referrer, String subject, String target, String label, String tag, AppInfo appInfo){
        // Refills the table if a caller has emptied the public map.
        if (routes == null || routes.isEmpty()) {
            initRoutes();
        }
        boolean isMapped = false;
        // A name that is not in the table writes no line and returns false, which lets the caller
        // tell unmapped screens apart.
        if (routes.containsKey(name)){
            isMapped = true;
            String category = "user";
            String level = "info";
            String action = "view";
            String value = routes.get(name);
            String extra = "";
            appendLogEntry(level, category, action, subject, value, extra, target, label, tag, appInfo.sysBuild, appInfo.sysBuildSdk, appInfo.appVersionName, appInfo.appBuild, appInfo.channel, appInfo.appDeviceId, appInfo.wifiAnalyticId, referrer, deviceInfo);
        }
        return isMapped;

    }


    public void logUserAction(DeviceInfo deviceInfo, String value, String action, String extra, String referrer, String subject, String target, String label, String tag, AppInfo appInfo) {
        String level = "info";
        String category = "user";

        appendLogEntry(level, category, action, subject, value, extra, target, label, tag, appInfo.sysBuild, appInfo.sysBuildSdk, appInfo.appVersionName, appInfo.appBuild, appInfo.channel, appInfo.appDeviceId, appInfo.wifiAnalyticId, referrer, deviceInfo);
    }

    public void logError(DeviceInfo deviceInfo, String referrer, String target, String label, String tag, AppInfo appInfo) {
        String level = "error";
        String category = "app";
        String action = "occur";
        String subject = "web";
        String value = "/jserror";
        String extra = "";

        appendLogEntry(level, category, action, subject, value, extra , target, label, tag, appInfo.sysBuild, appInfo.sysBuildSdk, appInfo.appVersionName, appInfo.appBuild, appInfo.channel, appInfo.appDeviceId, appInfo.wifiAnalyticId, referrer, deviceInfo);
    }

    public void logUserEvent(DeviceInfo deviceInfo, String level, String value, String action, String extra, String referrer, String subject, String target, String label, String tag, AppInfo appInfo){
        String category = "user";

        appendLogEntry(level, category, action, subject, value, extra, target, label, tag, appInfo.sysBuild, appInfo.sysBuildSdk, appInfo.appVersionName, appInfo.appBuild, appInfo.channel, appInfo.appDeviceId, appInfo.wifiAnalyticId, referrer, deviceInfo);
    }

    public void logClick( String name, String route, String extra, String target, String label, String tag, String referrer, AppInfo appInfo, DeviceInfo deviceInfo) {
        String level = "info";
        String category = "user";
        String action = "click";
        String subject = name;
        // An unknown route gives null, which LogEntry prints as "-". Unlike logMappedView, the
        // event is still written.
        String value = routes.get(route);

        appendLogEntry(level, category, action, subject, value, extra, target, label, tag, appInfo.sysBuild, appInfo.sysBuildSdk, appInfo.appVersionName, appInfo.appBuild, appInfo.channel, appInfo.appDeviceId, appInfo.wifiAnalyticId, referrer, deviceInfo);
    }

    public void logRouteEvent(String action, String subject, String route, String extra, String target, String label, String tag, String referrer, AppInfo appInfo, DeviceInfo deviceInfo){
        String level = "info";
        String category = "user";
        // Uses the same lookup as logClick, so an unmapped route leaves the value column as "-".
        appendLogEntry(level, category, action, subject, routes.get(route), extra, target, label, tag, appInfo.sysBuild, appInfo.sysBuildSdk, appInfo.appVersionName, appInfo.appBuild, appInfo.channel, appInfo.appDeviceId, appInfo.wifiAnalyticId, referrer, deviceInfo);
    }

    private void appendLogEntry(String level, String category, String action, String subject, String value, String extra, String target, String label, String tag, String sysBuild, String sysBuildSdk, String appVersionName, String appBuild, String channel, String appDeviceId, String wifiAnalyticId, String referrer, DeviceInfo deviceInfo) {

        // Fresh session example: checkSession sets eventCount to 1, and the session line is
        // written with sequence 1. The increment here then makes the count 2, so the event line
        // carries 2. In an ongoing session, only checkSession advances the count.
        if (checkSession()) {
            logSession(deviceInfo.getAnalyticId(), deviceInfo.toString(), target, label, tag, sysBuild, sysBuildSdk, appVersionName, appBuild, channel, appDeviceId, wifiAnalyticId);
            eventCount++;
        }

        String logEntity = buildLogLine(level, category, action, subject, value, extra, target, label, tag, sysBuild, sysBuildSdk, appVersionName, appBuild, channel, appDeviceId, wifiAnalyticId, referrer);
        // Both lines go to the directory named by analyticId. If that id is empty nothing is
        // written, although the session state has already advanced.
        appendToFile(deviceInfo.getAnalyticId(), logEntity);
    }

    /**
     * 新会话开始时写入一条 session 日志，设备信息记录在最后一列
     */
    private void logSession(String path, String deviceInfo, String target, String label, String tag, String sysBuild, String sysBuildSdk, String appVersionName, String appBuild, String channel, String appDeviceId, String wifiAnalyticId) {
        String category = "app";
        String level = "info";
        String action = "session";
        String subject = "";
        String value = "";
        String extra = "";

        // deviceInfo goes into the referrer slot, so the session line's last column holds the
        // device JSON instead of a referrer.
        String logEntity = buildLogLine(level, category, action, subject, value, extra, target, label, tag, sysBuild, sysBuildSdk, appVersionName, appBuild, channel, appDeviceId, wifiAnalyticId, deviceInfo);
        appendToFile(path, logEntity);
    }


    /**
     * yyyy-MM-dd HH:mm:ss Z | 1 | level | category | action | subject | value | extra | sessionId | seq | target | label | tag | android | sysBuild | sysBuildSdk | writer | appVersionName | appBuild | channel | appDeviceId | wifiAnalyticId | referrer
     */
    private String buildLogLine(String level, String category, String action, String subject, String value, String extra, String target, String label, String tag, String sysBuild, String sysBuildSdk, String appVersionName, String appBuild, String channel, String appDeviceId, String wifiAnalyticId, String referrer) {

        // sessionId and eventCount are read at this moment, so they include what checkSession and
        // appendLogEntry just changed. ext1 to ext6 carry sysBuild, sysBuildSdk, appVersionName,
        // appBuild, channel and appDeviceId, in that order.
        LogEntry.LogEntryBuilder logEntityBuilder = new LogEntry.LogEntryBuilder()
                .setLevel(level)
                .setCategory(category)

                .setAction(action)
                .setSubject(subject)
                .setValue(value)
                .setExtra(extra)

                .setSessionId(sessionId)
                .setSequence(String.valueOf(eventCount))

                .setTarget(target)
                .setLabel(label)
                .setTag(tag)

                .setExt1(sysBuild)
                .setExt2(sysBuildSdk)
                .setExt3(appVersionName)

                .setExt4(appBuild)
                .setExt5(channel)
                .setExt6(appDeviceId)
                .setWifiAnalyticId(wifiAnalyticId)
                .setReferrer(referrer);
        return logEntityBuilder.build().toString();
    }


    public boolean shouldUpload(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // A path that is not a directory adds up to 0, so only the elapsed-time rule can trigger
        // for it.
        long size = AnalyticsUtils.getDirSize(new File(path));
        //120秒 ｜ 200k 达到其一即可提交
        if (size > (200 * 1024) || System.currentTimeMillis() - perActiveTime > (2 * 60 * 1000) && perActiveTime != 0) {
            return true;
        }
        return false;
    }


    /**
     * Synchronized on the singleton, so concurrent calls append their lines one at a time.
     */
    private synchronized void appendToFile(String basePath, String logEntity) {

        if (TextUtils.isEmpty(basePath)) {
            return;
        }
        File file = getLogFile(basePath);
        // If createNewFile failed in getLogFile, the file does not exist and the entry is dropped
        // without any error.
        boolean success = file.exists();
        if (success) {
            FileWriter filerWriter = null;
            BufferedWriter bufWriter = null;
            try {
                // Passing true opens the file in append mode, so each entry is added at the end of
                // the current file.
                filerWriter = new FileWriter(file, true);
                bufWriter = new BufferedWriter(filerWriter);
                bufWriter.write(logEntity);
                bufWriter.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    // Closing the buffered writer also closes the FileWriter under it. The second
                    // block handles the case where the BufferedWriter was never created.
                    if (bufWriter != null) {
                        bufWriter.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (filerWriter != null) {
                        filerWriter.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Start time in ms of the current log file; the same value in seconds is the file name. It
     * starts at 0, so the first call always moves it to now.
     */
    long logFileTime = 0l;

    /**
     * 日志文件以秒级时间戳命名，最多每分钟切换一次；文件不存在时按当前时间新建
     */

    public File getLogFile(String basePath) {
        // Switches to a new name at most once per 60,000 ms. With logFileTime = 90,000 ms, calls
        // up to 150,000 ms keep using 90.log, and a call at 150,001 ms switches to 150.log.
        if (System.currentTimeMillis() - logFileTime > 1 * 60 * 1000) {
            logFileTime = System.currentTimeMillis();
        }
        File file = new File(basePath, String.valueOf(logFileTime / 1000) + ".log");
        // If the expected file is missing, a file named after the current second is created, and
        // the one-minute window restarts from now.
        if (!file.exists()) {

            logFileTime = System.currentTimeMillis();
            file = new File(basePath, String.valueOf(logFileTime / 1000) + ".log");
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

}
