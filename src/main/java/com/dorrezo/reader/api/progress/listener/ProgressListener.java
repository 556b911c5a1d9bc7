package com.dorrezo.reader.api.progress.listener;

/**
 * 进度监听接口
 */
public interface ProgressListener {
    /**
     * The msg.what value of progress messages.
     */
    public static final int IMAGE_PROGRESS = 300;

    /**
     * @param byteWrite 已经写入的字节数
     * @param contentLength 文件总的字节数
     * @param done 是否完成  true下载完成/false未完成
     */
    public void onRequestProgress(long byteWrite, long contentLength, boolean done);
}
