/*
 * Declares the presenter operations for composing a post or reply: selecting and compressing
 * images, uploading them, loading an existing post or reply, submitting content, and cancelling or
 * releasing ongoing work.
 */
package com.dorrezo.writer.ui.bbs;

import android.os.Handler;

import java.util.HashMap;
import java.util.List;

public interface ImagePresenter {
    void shutdownExecutor();

    void setMaxSelectCount(int selectCount);

    void loadDetail(String postId, int businessType);

    void compressImageAsync(final String path, final HashMap compressFileMap, final HashMap originalFileMap, final Handler handler);

    void postContent(final HashMap parmas, final int type);

    void uploadImages(final List<String> selectImages, final HashMap<String, String> compressFileMap, final Handler handler, final boolean force);

    void releaseImagePicker();

    void cancel();
}
