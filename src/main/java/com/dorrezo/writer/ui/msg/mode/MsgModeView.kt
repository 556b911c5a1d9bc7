package com.dorrezo.writer.ui.msg.mode

/**
 * Callbacks a message screen receives; none has a default body, so implementers provide all six.
 */
interface MsgModeView {
    fun onResult(message: Any)
    fun onError(success: Boolean, message: String, code: Int)
    fun onDialogResult(success: Boolean, title: String, desc: String, flag: Int)
    fun setLoadingState(state: Boolean, firstRequest: Boolean)
    fun setRefreshState(state: Boolean, firstRequest: Boolean)
    fun cancel()
}
