/*
 * Plain holder for app and system build details. EventTracker reads its public fields directly and
 * copies them into the build, version, channel and id columns of every log line.
 */
package app.analytics;

public class AppInfo {
    
    //系统版本
    public String sysBuild;
    public String sysBuildSdk;

    public String appVersionName;
    public String appBuild;
    //渠道
    public String channel;
    //设备ID
    public String appDeviceId;
    //wifiSdk ID
    public String wifiAnalyticId;

    public AppInfo(String sysBuild, String sysBuildSdk, String appVersionName, String appBuild, String channel, String appDeviceId, String wifiAnalyticId) {
        this.sysBuild = sysBuild;
        this.sysBuildSdk = sysBuildSdk;

        this.appVersionName = appVersionName;
        this.appBuild = appBuild;
        this.channel = channel;
        this.appDeviceId = appDeviceId;
        this.wifiAnalyticId = wifiAnalyticId;
    }

    /**
     * EventTracker does not use this text; it copies the fields one by one into the log line
     * instead.
     */
    public String toString() {
        return "ZLAnswerAppInfo{" +
                "sysBuild='" + sysBuild + '\'' +
                ", sysBuildSdk='" + sysBuildSdk + '\'' +
                ", appVersionName='" + appVersionName + '\'' +
                ", appBuild='" + appBuild + '\'' +
                ", channel='" + channel + '\'' +
                ", appDeviceId='" + appDeviceId + '\'' +
                ", wifiAnalyticId='" + wifiAnalyticId + '\'' +
                '}';
    }
}
