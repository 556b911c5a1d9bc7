/*
 * Carries one chapter's ids, volume, name, content, flags and timestamps as public fields.
 * SynChapterResponse and DraftTrashResponse extend it, and toString renders the fields into one
 * line.
 */
package com.dorrezo.writer.api.response;

public class ChapterResponse {
    public String bookId;//	书籍ID
    /**
     * localId and chapterId are separate ids, and the SynChapterResponse constructor sets both
     * from its arguments.
     */
    public String localId;//	本地章节ID
    public String volId;//	卷ID
    public String volName;//	卷名
    public String chapterId;//	章节ID
    public String chapterName;//	章节名
    public String chapterIntro;//	章节简介
    public int isVip;//	章节是否VIP
    public int chapterSize;//	章节字数
    public int chapterStatus;//	章节状态
    /**
     * updatedAt and the long timestamps below are filled by SynChapterResponse.parseExtend from
     * slots 6 to 9 of its extend string when that class is used.
     */
    public long updatedAt;
    public long createdAt;//	章节创建时间
    public long publishedAt;//	章节发布时间
    public int chapterPrice;
    /**
     * isPublished, isDeletable and isEditable are int flags that SynChapterResponse.parseExtend
     * reads from slots 4, 2 and 1.
     */
    public int isPublished;
    public int isDeletable;
    public long effectedAt;
    public int isEditable;
    public String disableEditTips;//	锁定章节原因
    public int isLocked;//	是否锁定章节
    public int chapterOrder;//	章节序号
    public int isDelete;//	标识章节是否删除
    public String content;
    /**
     * syncFlag is the one field that toString leaves out.
     */
    public String syncFlag;

    /**
     * content is printed whole, so the output grows with the chapter text.
     */
    @Override
    public String toString() {
        return "ChapterResponse{" +
                "bookId='" + bookId + '\'' +
                ", localId='" + localId + '\'' +
                ", volId='" + volId + '\'' +
                ", volName='" + volName + '\'' +
                ", chapterId='" + chapterId + '\'' +
                ", chapterName='" + chapterName + '\'' +
                ", chapterIntro='" + chapterIntro + '\'' +
                ", isVip=" + isVip +
                ", chapterSize=" + chapterSize +
                ", chapterStatus='" + chapterStatus + '\'' +
                ", updatedAt=" + updatedAt +
                ", createdAt=" + createdAt +
                ", publishedAt=" + publishedAt +
                ", chapterPrice=" + chapterPrice +
                ", isPublished=" + isPublished +
                ", isDeletable=" + isDeletable +
                ", effectedAt=" + effectedAt +
                ", isEditable=" + isEditable +
                ", disableEditTips='" + disableEditTips + '\'' +
                ", isLocked=" + isLocked +
                ", chapterOrder=" + chapterOrder +
                ", isDelete=" + isDelete +
                ", content='" + content + '\'' +
                '}';
    }
}
