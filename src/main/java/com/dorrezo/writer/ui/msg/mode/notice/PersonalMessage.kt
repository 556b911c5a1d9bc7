/*
 * A message that carries a sender name; the other constructor arguments are handed on to
 * BaseMessage.
 */
package com.dorrezo.writer.ui.msg.mode.notice

import com.google.gson.annotations.SerializedName

class PersonalMessage(@field:SerializedName("sender") val sender: String,
                      id: String, title: String,
                      content: String, timestamp: Long, templateId: Int, type: String) : BaseMessage(title, content, timestamp, templateId, type)
