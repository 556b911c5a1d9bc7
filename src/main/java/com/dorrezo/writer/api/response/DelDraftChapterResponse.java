/*
 * Returns a book id, a chapter id and an inReview string together.
 */
package com.dorrezo.writer.api.response;

public class DelDraftChapterResponse {
    public String bookId;
    public String chapterId;
    public String inReview;
}
