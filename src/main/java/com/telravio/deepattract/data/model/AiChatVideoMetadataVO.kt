/*
 * Groups the descriptive fields of one chat video, and any of them may be absent.
 */
package com.telravio.deepattract.data.model

data class AiChatVideoMetadataVO(
    val category: String?,
    val description: String?,
    val title: String?,
    val type: String?,
    val video_id: String?
)
