/*
 * Carries a book's int status together with a title and a message.
 */
package com.dorrezo.writer.api.response;

public class CommisionStatusResponse {
    public int status;
    public String bookId;
    public String title;
    public String message;

    /**
     * Prints only bookId and status; title and message are left out.
     */
    @Override
    public String toString() {
        return "CommisionStatusResponse{" +
                "bookId='" + bookId + '\'' +
                ", status=" + status +
                '}';
    }
}
