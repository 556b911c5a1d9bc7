package com.dorrezo.writer.ui.msg.mode

/**
 * The loads and saves behind a message screen's lists; none has a default body, so implementers
 * provide all six.
 */
interface MsgModeView {
    fun saveMainMsg(msgResponses: Any)
    fun loadCompetitionMsg(refresh: Boolean, timestamp: String, page: Int)
    fun loadGroupMsg(refresh: Boolean, groupId: String, timestamp: String, page: Int)
    fun loadFeedbackMsg(refresh: Boolean, showRefresh: Boolean)
    fun loadMainMsg(refresh: Boolean, showRefresh: Boolean)
    fun cancel()
}
