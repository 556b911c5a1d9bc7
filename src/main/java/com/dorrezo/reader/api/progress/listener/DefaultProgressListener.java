package com.dorrezo.reader.api.progress.listener;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 下载进度回调默认实现
 */
public class DefaultProgressListener implements ProgressListener {

    private Handler mHandler;
    private int mIndex;
    private String mFilePath;

    public DefaultProgressListener(Handler handler, int index, String filePath) {
        this.mHandler = handler;
        this.mIndex = index;
        this.mFilePath = filePath;
    }

    @Override
    public void onRequestProgress(long bytesWrite, long contentLength, boolean done) {
        // A contentLength of 0 gives 100 once done, else 0. The clamping below keeps the result in
        // 0..100, so -1 (unknown length) gives 0. For example, 512 of 2048 bytes gives 25.
        int percent = contentLength == 0 ? (done ? 100 : 0) : (int) (bytesWrite * 100 / contentLength);
        percent = percent <= 100 ? percent : 100;
        percent = percent < 0 ? 0 : percent;
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putInt("percent", percent);
        bundle.putInt("index", mIndex);
        bundle.putString("filepath", mFilePath);
        msg.what = IMAGE_PROGRESS;
        msg.setData(bundle);
        // The receiving handler reads the keys percent, index and filepath.
        mHandler.sendMessage(msg);
    }
}
