package com.dorrezo.writer.ui.msg.mode.notice

import com.google.gson.annotations.SerializedName

/**
 * 消息的详情
 */
class GroupMessage : BaseMessage {
    @SerializedName("groupId")
    val groupId: String? = null

    @SerializedName("hasUnread")
    var hasUnread = 0
        private set

    @SerializedName("questionTimestamp")
    val questionTimestamp: Long = 0

    /**
     * No-arg constructor for Gson; the empty base values are replaced by whatever keys the JSON
     * carries.
     */
    protected constructor() : super("", "", 0, 0, "")

    /**
     * Public setter, since the property's own setter is private.
     */
    fun setHasUnread(hasUnread: Int) {
        this.hasUnread = hasUnread
    }
}
