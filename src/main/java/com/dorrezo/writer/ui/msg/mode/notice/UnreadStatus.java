/*
 * Gson model holding the integer hasUnread value read from a JSON response.
 */
package com.dorrezo.writer.ui.msg.mode.notice;

import com.google.gson.annotations.SerializedName;

public class UnreadStatus {
    @SerializedName("hasUnread")    public int hasUnread;
}
