/*
 * One message with its text, sender, long timestamp, URLs, feedbackId, action and an int read
 * flag.
 */
package com.dorrezo.writer.api.response;

public class ZWMsgResponse {
    public String id;
    public String title;
    public String content;
    public String type;
    public String sender;
    public long timestamp;
    public String avatarUrl;
    public String url;
    public long feedbackId;
    public String action;
    public int read;

}
