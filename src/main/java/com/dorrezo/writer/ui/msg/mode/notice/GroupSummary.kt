/*
 * A group's entry in the message list: the shared message fields plus an icon, a group id and an
 * unread count, all filled by Gson.
 */
package com.dorrezo.writer.ui.msg.mode.notice

import com.google.gson.annotations.SerializedName

/**
 * 消息的列表摘要
 */
class GroupSummary : BaseMessage {
    @SerializedName("icon")
    val icon: String? = null

    @SerializedName("groupId")
    val groupId: String? = null

    @SerializedName("unread")
    var unread = 0
        private set

    protected constructor() : super("", "", 0, 0, "")

    fun setUnread(unread: Int) {
        this.unread = unread
    }
}
