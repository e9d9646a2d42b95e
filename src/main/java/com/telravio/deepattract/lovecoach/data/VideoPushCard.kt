/*
 * Describes a video card to push, with duration defaulting to 60 seconds.
 */
package com.telravio.deepattract.lovecoach.data

data class VideoPushCard(
    val videoId: String,
    val title: String,
    val coverUrl: String,
    val trigger: String,
    val durationSec: Float = 60f
)
