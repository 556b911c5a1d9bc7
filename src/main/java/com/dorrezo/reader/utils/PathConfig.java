/*
 * Static directory paths, each the app's external files directory joined with a subfolder; they
 * are computed once when the class is first loaded, so App.getInstance must already be available
 * by then.
 */
package com.dorrezo.reader.utils;

import com.dorrezo.reader.app.App;

/**
 * 应用文件目录（均以 / 结尾），启动时由 FileUtils.createAppDirectories 创建
 */
public class PathConfig {
    public static final String rootDir = App.getInstance().getExternalFilesDir(null) + "/";
    public static final String dataDir = rootDir + "data/";
    public static final String cacheDir = rootDir + "cache/";
    public static final String downloadDir = rootDir + "download/";
    public static final String imageDir = rootDir + "image/";
    public static final String tempDir = imageDir; // createAppDirectories makes no temp/ folder
    public static final String cameraPath = rootDir + "camera/";
    public static final String idCardDir = rootDir + "idcard/";
    /**
     * Nested under dataDir, so creating this folder needs dataDir to exist first or a recursive
     * create.
     */
    public static final String feedbackDir = dataDir + "feedback/";
    public static final String feedbackImageDir = feedbackDir + "image/";
    public static final String rechargeDir = dataDir + "recharge/";
    public static final String readingDir = dataDir + "reading/";
    public static final String htmlDir = dataDir + "html/";
    public static final String rankDir = dataDir + "rank/";
    public static final String seriesDir = dataDir + "series/";
    public static final String offlineDir = dataDir + "offline/";
}
