/*
 * Callbacks that drive a message list screen: loaded pages, load failures, the refresh indicator
 * and a feedback unread update.
 */
package com.dorrezo.writer.ui.msg.mode

import com.dorrezo.writer.ui.msg.mode.notice.BaseMessage

interface MsgListView {

    fun onMessagesLoaded(messages: List<BaseMessage>, isFirstPage: Boolean, templateId: String, append: Boolean)

    fun onLoadFailed(isRefresh: Boolean, error: String)

    fun setRefreshing(isRefreshing: Boolean)

    fun postFeedbackUnread()
}
