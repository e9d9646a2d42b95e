/*
 * Feedback submission payload; every field has a default, so an empty form still builds.
 */
package com.telravio.deepattract.data.model

data class SubmitFeedbackVO(
    val contact: String = "",
    val content: String = "",
    val type: String = "opinion",
    val subtype: String = "",       // 二级分类
    val attachments: List<DaAttachment> = emptyList()
)
