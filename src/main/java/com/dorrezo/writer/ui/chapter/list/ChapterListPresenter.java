/*
 * Loads one book's published chapters, drafts or trash, and cancels one mode's pending requests
 * when its fragment is destroyed.
 */
package com.dorrezo.writer.ui.chapter.list;

public interface ChapterListPresenter {
    void cancelRequests(int chapterType);

    void fetchChapters(final String bookId, final int inReview, int sortType) ;

    void fetchDrafts(String bookId, final int inReview, final boolean toTop) ;

    void fetchTrash(String bookId, final int inReview, final boolean toTop) ;
}
