/*
 * Holds a user's text and images; pushContextLine joins the trimmed text and an image-count note
 * with a space, skipping whichever is blank or empty.
 */
package com.telravio.deepattract.lovecoach.data

data class UserTurn(
    val text: String,
    val images: List<ImageAttachment> = emptyList()
) {
    fun pushContextLine(): String =
        buildList {
            if (text.isNotBlank()) add(text.trim())
            if (images.isNotEmpty()) add("[用户附带了${images.size}张图片]")
        }.joinToString(" ")
}
