/*
 * Describes a turn request body for Gson, whose SerializedName annotations map fields to
 * snake_case JSON keys.
 */
package com.telravio.deepattract.data.cloud.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Only userId must be given; targetId defaults to "legacy", profileVersion to zero, and the other
 * fields to empty or null.
 */
data class TurnStreamRequest(
    @SerializedName("user_id") val userId: String,
    val message: String = "",
    @SerializedName("media_ids") val mediaIds: List<String> = emptyList(),
    val mode: String? = null,
    @SerializedName("target_id") val targetId: String? = "legacy",
    @SerializedName("profile_snapshot") val profileSnapshot: JsonObject? = null,
    @SerializedName("profile_version") val profileVersion: Int = 0,
    @SerializedName("recent_transcript") val recentTranscript: String? = null,
    @SerializedName("proxy_user_log") val proxyUserLog: List<ProxyUserLogEntry>? = null
)
