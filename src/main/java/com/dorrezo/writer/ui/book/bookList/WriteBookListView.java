/*
 * Callbacks through which the book presenter hands a loaded or cached list, or a failure message,
 * to its screen.
 */
package com.dorrezo.writer.ui.book.bookList;

import com.dorrezo.writer.api.response.WriteBookInfoResponse;

import java.util.List;

public interface WriteBookListView {
    void showBooks(List<WriteBookInfoResponse> bookInfos, boolean fromCache);

    void onLoadFailed(boolean fromCache, String err);
}
