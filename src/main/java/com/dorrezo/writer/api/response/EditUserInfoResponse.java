/*
 * Returns the mobile number and QQ strings as public fields.
 */
package com.dorrezo.writer.api.response;

public class EditUserInfoResponse {
    public String mobileNum;
    public String qq;
}
