/*
 * Callbacks a presenter uses to hand the screen grouped chapters, draft or trash lists, load
 * errors and the loading state; ChapterListFragment implements all of them.
 */
package com.dorrezo.writer.ui.chapter.list;

import com.dorrezo.writer.api.response.ChapterListBean;
import com.dorrezo.writer.api.response.ChapterResponse;
import com.dorrezo.writer.api.response.SynChapterResponse;

import java.util.List;

public interface ChapterListView {
    void showChapterGroups(List<ChapterListBean> chapterGroups, int order);

    void showDraftChapters(List<SynChapterResponse> draftChapters, boolean isCloseable, boolean toTop);

    void showTrashChapters(List<ChapterResponse> trashChapters, boolean isCloseable);

    void onLoadError(boolean isCloseable, String msg);

    void setLoading(boolean isLoading);
}
