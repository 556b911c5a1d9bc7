/*
 * Callback through which the presenter reports each share's outcome.
 */
package com.dorrezo.writer.ui.share;

public interface ShareView extends PresenterView<ShareContract> {
    /**
     * 分享结果回调
     */
    void shareSuccess(int shareType, boolean result);
}
