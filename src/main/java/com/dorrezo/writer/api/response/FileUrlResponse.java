/*
 * Wraps a single URL string in a public field.
 */
package com.dorrezo.writer.api.response;

public class FileUrlResponse {
    public String url;
}
