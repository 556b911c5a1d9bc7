/*
 * Gson model grouping a list of ActionMessage entries under a single baseline string.
 */
package com.dorrezo.writer.ui.msg.mode.notice;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ItemSection {
    @SerializedName("baseline")    public String baseline;
    @SerializedName("items")    public List<ActionMessage> items;
}
