package com.telravio.deepattract.data.model

import com.google.gson.annotations.SerializedName

/**
 * 把用户消息和模型回复一起落库。
 */
data class SaveChatTurnRequest(
    val sessionId: Long,
    val msg: String?,
    @SerializedName("assistant_msg")
    val assistantMsg: String,
    val images: List<ChatImage>? = null,
    @SerializedName("msg_type")
    val msgType: String = "txt",
    val type: String = "",
)
