/*
 * Holds a single id string in a public field.
 */
package com.dorrezo.writer.api.response;

public class PostResultResponse {
    public String id;
}
