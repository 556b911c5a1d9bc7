/*
 * Returns only the mobile number string as a public field.
 */
package com.dorrezo.writer.api.response;

public class CodeResponse {
    public String mobileNum;
}
