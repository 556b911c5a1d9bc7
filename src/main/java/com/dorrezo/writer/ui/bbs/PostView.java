/*
 * Callbacks through which ImagePresenterImpl reports back: post or reply details, loading state,
 * each upload's outcome keyed by local path, and submission results. On failure the response is
 * null and errorMessage holds the error text.
 */
package com.dorrezo.writer.ui.bbs;

import com.dorrezo.writer.api.response.FileUrlResponse;
import com.dorrezo.writer.api.response.PostDetailResponse;
import com.dorrezo.writer.api.response.PostReplyDetailResponse;
import com.dorrezo.writer.api.response.PostResultResponse;

public interface PostView {

    void loadPostSuccess(PostDetailResponse detailResponse);

    void loadReplySuccess(PostReplyDetailResponse replyDetailResponse);

    void loadDetailFailure(String errorMessage,boolean isPost);

    void showViewLoading(boolean requesting);

    void uploadImageResult(FileUrlResponse response,String path,boolean isSuccess,String errorMessage);

    void postResult(PostResultResponse resultResponse,int bussType,boolean isSuccess,String errorMessage);
}
