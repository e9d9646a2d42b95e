/*
 * Holds one video engagement event; durations are in seconds and default to 0 watched of 60.
 */
package com.telravio.deepattract.lovecoach.data

data class EngagementRequest(
    val video_id: String,
    val event: String,
    val watch_duration_sec: Float = 0f,
    val video_duration_sec: Float = 60f,
    val session_id: String? = null,
    val timestamp: String? = null
)
