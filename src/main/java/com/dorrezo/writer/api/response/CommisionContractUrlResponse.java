/*
 * Pairs a contract URL string with a book id.
 */
package com.dorrezo.writer.api.response;

public class CommisionContractUrlResponse {
    public String url;
    public String bookId;
}
