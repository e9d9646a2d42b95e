/*
 * Describes one engagement event on a video for sending as JSON, with Gson mapping the camelCase
 * fields to snake_case keys.
 */
package com.telravio.deepattract.data.cloud.model

import com.google.gson.annotations.SerializedName

data class EngagementRequest(
    @SerializedName("video_id") val videoId: String,
    val event: String,
    @SerializedName("watch_duration_sec") val watchDurationSec: Float = 0f,
    @SerializedName("video_duration_sec") val videoDurationSec: Float = 60f,
    @SerializedName("session_id") val sessionId: String? = null,
    val timestamp: String? = null,
)
