/*
 * Result of an engagement call; accepted defaults to false, and the other fields may be null.
 */
package com.telravio.deepattract.data.cloud.model

import com.google.gson.annotations.SerializedName

data class EngagementResponse(
    val accepted: Boolean = false,
    @SerializedName("classified_feedback") val classifiedFeedback: String? = null,
    val reason: String? = null,
)
