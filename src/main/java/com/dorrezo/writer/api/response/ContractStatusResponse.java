/*
 * Gives a book's separate ContractInfoStatus values for user info and for the id card.
 */
package com.dorrezo.writer.api.response;

public class ContractStatusResponse {
    public String bookId;
    public ContractInfoStatus userinfo;
    public ContractInfoStatus idcard;
}
