/*
 * Carries one book's details, editors, counts, and review and cover state as public fields. It is
 * built either empty or through a constructor that copies most fields in a fixed argument order,
 * and toString prints a subset of them.
 */
package com.dorrezo.writer.api.response;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class WriteBookInfoResponse {
    public String bookId;//	书籍ID
    public String bookName;//	书籍名称
    public String bookDesc;//	书籍描述
    public String classId;//	书籍类型Id
    public String bookCoverUrl;//	书籍封面URL
    public String lastChapterTitle;//	最新的一章标题
    public long lastChapterUpdateTime;//	最新的一章更新时间
    public String editor;//	责任编辑
    public String editorQQ;//	责任编辑QQ
    /**
     * totalChapters is held as a string, unlike the int totalVolumes.
     */
    public String totalChapters;//	总章节数
    public int totalVolumes;//	总卷数
    /**
     * fullFlag, inReview, site and vipEnabled are int codes that the constructor passes straight
     * through.
     */
    public int fullFlag;//	是否全本
    public int inReview;//	所属列表
    public String bookStatus;//	书籍状态
    public String commission;//	总抽成
    public String className;
    public int site;
    public int vipEnabled;
    public long updatedAt;
    /**
     * inReviewCoverUrl and bookCoverStatus share their names with fields of BookCoverResponse.
     */
    public String inReviewCoverUrl;
    public int bookCoverStatus;
    /**
     * charSize is a long here, while ChapterResponse keeps chapterSize as an int.
     */
    public long charSize;
    /**
     * applyId is the one field the long constructor does not set.
     */
    public String applyId;//	申请ID
    public String qyeditor;
    public String qyeditorQQ;
    public int isCompetition;

    /**
     * Leaves every field at its default: null strings and zero numbers.
     */
    public WriteBookInfoResponse() {
    }

    /**
     * Argument order is not field order: inReview is followed by vipEnabled, then site, then
     * bookStatus, so misplaced int arguments still compile.
     */
    public WriteBookInfoResponse(@NonNull String bookId, @Nullable String localID, @Nullable String bookName, @Nullable String bookDesc, @Nullable String classId, @Nullable String bookCoverUrl, @Nullable String lastChapterTitle, @Nullable Long lastChapterTime, @Nullable String editor, @Nullable String editorQQ, @Nullable String totalChapters, @Nullable int totalVolumes, @Nullable int fullFlag, @Nullable int inReview, @Nullable int vipEnabled, @Nullable int site, @Nullable String bookStatus, @Nullable String commission, @Nullable String className,@Nullable Long updatedTime,@Nullable String inReviewCoverUrl,@Nullable int bookCoverStatus,@Nullable long charSize,@Nullable String qyeditor,@Nullable String qyeditorQQ,@Nullable int isCompetition) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.bookDesc = bookDesc;
        this.classId = classId;
        this.bookCoverUrl = bookCoverUrl;
        this.lastChapterTitle = lastChapterTitle;
        // lastChapterTime is a boxed Long unboxed into a long, so a null argument throws
        // NullPointerException here despite @Nullable.
        this.lastChapterUpdateTime = lastChapterTime;
        this.editor = editor;
        this.editorQQ = editorQQ;
        this.totalChapters = totalChapters;
        this.totalVolumes = totalVolumes;
        this.fullFlag = fullFlag;
        this.inReview = inReview;
        this.vipEnabled = vipEnabled;
        this.site = site;
        this.bookStatus = bookStatus;
        this.commission = commission;
        this.className = className;
        // updatedTime is unboxed the same way, so it must not be null either.
        this.updatedAt= updatedTime;
        this.inReviewCoverUrl=inReviewCoverUrl;
        this.bookCoverStatus=bookCoverStatus;
        this.charSize = charSize;
        this.qyeditor = qyeditor;
        this.qyeditorQQ = qyeditorQQ;
        this.isCompetition = isCompetition;
    }

    /**
     * Leaves out inReviewCoverUrl, bookCoverStatus, charSize, applyId, qyeditor, qyeditorQQ and
     * isCompetition.
     */
    @Override
    public String toString() {
        return "WriteBookInfoResponse{" +
                "bookId='" + bookId + '\'' +
                ", bookName='" + bookName + '\'' +
                ", bookDesc='" + bookDesc + '\'' +
                ", classId='" + classId + '\'' +
                ", bookCoverUrl='" + bookCoverUrl + '\'' +
                ", lastChapterTitle='" + lastChapterTitle + '\'' +
                ", lastChapterUpdateTime=" + lastChapterUpdateTime +
                ", editor='" + editor + '\'' +
                ", editorQQ='" + editorQQ + '\'' +
                ", totalChapters='" + totalChapters + '\'' +
                ", totalVolumes=" + totalVolumes +
                ", fullFlag=" + fullFlag +
                ", inReview=" + inReview +
                ", bookStatus='" + bookStatus + '\'' +
                ", commission='" + commission + '\'' +
                ", className='" + className + '\'' +
                ", site=" + site +
                ", vipEnabled=" + vipEnabled +
                ", updatedAt=" + updatedAt +
                '}';
    }
}
