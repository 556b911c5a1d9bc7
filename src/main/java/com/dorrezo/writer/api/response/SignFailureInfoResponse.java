/*
 * Wraps one info string in a public field.
 */
package com.dorrezo.writer.api.response;

public class SignFailureInfoResponse {
    public String info;
}
