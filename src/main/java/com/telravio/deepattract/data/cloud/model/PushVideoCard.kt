/*
 * Describes one video card to push, with id, title and cover required.
 */
package com.telravio.deepattract.data.cloud.model

/**
 * Duration defaults to 60 and trigger to auto.
 */
data class PushVideoCard(
    val videoId: String,
    val title: String,
    val coverUrl: String,
    val durationSec: Float = 60f,
    val trigger: String = "auto",
    val acceptance: Float? = null,
    val vodVideoId: String? = null,
)
