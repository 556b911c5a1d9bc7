/*
 * A message type that Gson fills with an id, an action, a url and a picture on top of the shared
 * message fields.
 */
package com.dorrezo.writer.ui.msg.mode.notice

import com.google.gson.annotations.SerializedName

class ActionMessage : BaseMessage {
    @SerializedName("id")
    val id: String? = null

    @SerializedName("action")
    val action: String? = null

    @SerializedName("url")
    val url: String? = null

    @SerializedName("pic")
    val pic: String? = null

    /**
     * Passes empty strings and zeros up, so Gson can build the object before setting fields from
     * JSON.
     */
    protected constructor() : super("", "", 0, 0, "")
}
