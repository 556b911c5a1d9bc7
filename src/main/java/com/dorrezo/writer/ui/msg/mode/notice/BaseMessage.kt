/*
 * Shared Gson-mapped fields that every message kind extends.
 */
package com.dorrezo.writer.ui.msg.mode.notice

import com.google.gson.annotations.SerializedName

/**
 * The field-targeted SerializedName annotations go on the backing fields, which is where Gson
 * reads the JSON keys; only content can be reassigned.
 */
open class BaseMessage(@field:SerializedName("title") val title: String,
                       @field:SerializedName("content") var content: String,
                       @field:SerializedName("timestamp") val timestamp: Long,
                       @field:SerializedName("templateId") val templateId: Int,
                       @field:SerializedName("type") val type: String)
