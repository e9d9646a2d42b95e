package com.telravio.deepattract.data.model

/**
 * 单张图片数据模型。
 */
data class ChatImage(
    val url: String,
    val osskey: String? = null,
    val detail: String? = null
)
