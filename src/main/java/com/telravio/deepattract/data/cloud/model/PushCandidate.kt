/*
 * Describes one recommended item whose snake_case JSON keys Gson maps onto the camelCase
 * properties through SerializedName.
 */
package com.telravio.deepattract.data.cloud.model

import com.google.gson.annotations.SerializedName

/**
 * Only videoId is required; vodVideoId is the one nullable field.
 */
data class PushCandidate(
    @SerializedName("video_id") val videoId: String,
    val type: String = "video",
    val similarity: Float = 0f,
    @SerializedName("prob_base") val probBase: Float = 0f,
    val title: String = "",
    @SerializedName("cover_url") val coverUrl: String = "",
    @SerializedName("duration_sec") val durationSec: Float = 60f,
    @SerializedName("vod_video_id") val vodVideoId: String? = null,
)
