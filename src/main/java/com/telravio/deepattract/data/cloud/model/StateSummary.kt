/*
 * Summarizes session state: urge, tau, feedbacks, click rate, negative streak and message count
 * default to zero, while dynamicK defaults to 15.
 */
package com.telravio.deepattract.data.cloud.model

import com.google.gson.annotations.SerializedName

data class StateSummary(
    val urge: Float = 0f,
    val tau: Float = 0f,
    val feedbacks: Float = 0f,
    @SerializedName("click_rate") val clickRate: Float = 0f,
    @SerializedName("consecutive_negative") val consecutiveNegative: Int = 0,
    @SerializedName("session_msg_count") val sessionMsgCount: Int = 0,
    @SerializedName("dynamic_k") val dynamicK: Int = 15,
)
