package com.telravio.deepattract.data.model

/** 创建会话请求 */
data class CreateSession(
    val sessionId: Long?,
    val title: String,
    val type: Int?,
    val archiveId: Long?
)
