/*
 * Holds an app update offer: title, change log, download address, an MD5 string, and the version
 * as a code and a name. Version code and name have getters but no setters.
 */
package com.dorrezo.writer.api.response;

/**
 * 版本更新信息
 */
public class AppUpdateResponse {
    private String title;
    private String updateLog;
    private String downloadUrl;
    private String md5;
    private int versionCode;
    private String versionName;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }
}
