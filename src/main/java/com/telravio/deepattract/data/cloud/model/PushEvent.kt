package com.telravio.deepattract.data.cloud.model

import com.google.gson.JsonObject

/**
 * 推送事件。
 */
data class PushEvent(
    val type: String,
    val data: JsonObject? = null,
)
