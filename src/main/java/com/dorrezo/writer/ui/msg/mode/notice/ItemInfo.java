/*
 * Gson model for one entry: icon, title and intro strings, plus an integer push value.
 */
package com.dorrezo.writer.ui.msg.mode.notice;

import com.google.gson.annotations.SerializedName;

public class ItemInfo {
    @SerializedName("icon")    public String icon;
    @SerializedName("title")    public String title;
    @SerializedName("intro")    public String intro;
    @SerializedName("push")    public int push;
}
