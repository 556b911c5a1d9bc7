/*
 * Wraps a single pen name string in a public field.
 */
package com.dorrezo.writer.api.response;

public class PenNameRespone {
    public String penName;
}
