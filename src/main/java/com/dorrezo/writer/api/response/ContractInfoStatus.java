/*
 * An int status plus a message, used for both parts of ContractStatusResponse.
 */
package com.dorrezo.writer.api.response;

public class ContractInfoStatus {
    public int status;
    public String message;
}
