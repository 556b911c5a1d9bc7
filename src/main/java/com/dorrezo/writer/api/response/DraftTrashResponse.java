/*
 * A ChapterResponse with one extra long field, remainDays.
 */
package com.dorrezo.writer.api.response;

public class DraftTrashResponse extends ChapterResponse {
    //废稿箱中剩余的天数
    public long remainDays;
}
