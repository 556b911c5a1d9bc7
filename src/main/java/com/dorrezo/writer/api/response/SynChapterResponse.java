/*
 * Extends ChapterResponse with sync times and flags, and fills more inherited fields from a
 * comma-space extend string. The long constructor copies its arguments and then calls parseExtend.
 */
package com.dorrezo.writer.api.response;

import android.text.TextUtils;

import app.editor.TextHelper;

public class SynChapterResponse extends ChapterResponse {
    public int inReview;

    public long time;//	最后修改时间
    public int sysced ;//	1：本地有冲突
    public int force;//	1：强制上传
    public long locTime;
    public SynChapterResponse() {
    }
    // extend 为以 ", " 分隔的扩展字段，解析失败时忽略
    public void parseExtend(String e){
        if(TextUtils.isEmpty(e))return;
        // Slots map as 0 inReview, 1 isEditable, 2 isDeletable, 4 isPublished, 5 tips, 6 to 9
        // timestamps, 10 price and 11 order; slot 3 is skipped. For example, a slot 11 of "7"
        // gives chapterOrder 7.
        String[] extArray = e.split(", ");
        // Fields are set in slot order, so a short array or a bad number keeps the values parsed
        // before it and leaves the later fields as they were.
        try {
            inReview = Integer.parseInt(extArray[0]);
            isEditable = Integer.parseInt(extArray[1]);
            isDeletable = Integer.parseInt(extArray[2]);
            isPublished =  Integer.parseInt(extArray[4]);
            disableEditTips=extArray[5];
            updatedAt = Long.parseLong(extArray[6]);
            createdAt = Long.parseLong(extArray[7]);
            publishedAt = Long.parseLong(extArray[8]);
            effectedAt= Long.parseLong(extArray[9]);
            chapterPrice = Integer.parseInt(extArray[10]);
            chapterOrder = Integer.parseInt(extArray[11]);
        }catch (Exception e1){
        }
    }
    /**
     * Prints the sync fields, then the inherited toString.
     */
    public String sstring(){
        return "SynChapterResponse{" +
                "inReview=" + inReview +
                ", sysced=" + sysced +
                ", force=" + force +
                ", time=" + time +
                ", locTime=" + locTime +
                '}' + " info="+toString();
    }
    public SynChapterResponse(String localId, String synchapterId, String bookid, String chapterId, long modifyTime, int sysced, int force, String name, String content, int isVip, int chapterSize, long locTimetime, String chapterIntro,String extend, String volId, String vn) {
        this.localId = localId;
        this.bookId = bookid;
        this.chapterId = chapterId;
        this.time = modifyTime;
        this.sysced = sysced;
        this.force = force;
        this.chapterName = name;
        this.content = content;
        this.isVip = isVip;
        // Counted from the trimmed content by TextHelper.countChars rather than taken from the
        // argument, so a null content throws NullPointerException.
        this.chapterSize = TextHelper.countChars(this.content.trim());
        this.locTime =locTimetime;
        this.chapterIntro = chapterIntro;
        this.volId = volId;
        this.volName = vn;
        parseExtend(extend);
    }


}
