/*
 * Push message payload that PushReceiver parses from JSON with Gson and attaches to the
 * notification's intent; being Serializable lets it travel in a Bundle.
 */
package com.dorrezo.writer.ui.msg.push;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushBean implements Serializable {
	@SerializedName("msgId")	public String msgId;
	@SerializedName("groupId")	public String groupId;
	@SerializedName("badge")	public int badge;
	@SerializedName("title")	public String title;
	@SerializedName("content")	public String content;
	@SerializedName("msgType")	public String msgType;
	/**
	 * The JSON key url is stored here, and PushReceiver posts nothing when it is empty.
	 */
	@SerializedName("url")		public String scheme;
	@SerializedName("requestId")	public String requestId;
	
	/**
	 * Has no SerializedName; PushReceiver overwrites it with 1000 before use.
	 */
	public int noticeId;

	@Override
	public String toString() {
		return "PushBean{" +
				"msgId=" + msgId +
				", groupId='" + groupId + '\'' +
				", title='" + title + '\'' +
				", content='" + content + '\'' +
				", msgType='" + msgType + '\'' +
				", noticeId=" + noticeId +
				", scheme='" + scheme + '\'' +
				", requestId='" + requestId + '\'' +
				'}';
	}
}
