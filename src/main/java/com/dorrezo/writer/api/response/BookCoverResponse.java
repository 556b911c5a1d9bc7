/*
 * Groups a book's cover status with its under-review and approved cover addresses.
 */
package com.dorrezo.writer.api.response;

public class BookCoverResponse {
    //审核时候的地址
    public String inReviewCoverUrl;
    //审核通过的地址
    public String bookCoverUrl;
    //书籍的ID
    public String bookId;
    //封面状态
    public int bookCoverStatus;
}
