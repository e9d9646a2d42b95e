/*
 * Holds numeric thresholds, cooldowns and caps read from snake_case JSON keys through Gson's
 * SerializedName, with state_modulation kept as a raw, nullable JsonObject.
 */
package com.telravio.deepattract.data.cloud.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor; defaults keep
 * tauInit 0.55 between tauMin 0.30 and tauMax 2.0.
 */
data class DecisionConfig(
    @SerializedName("target_push_rate_per_10") val targetPushRatePer10: Float = 2.5f,
    @SerializedName("tau_init") val tauInit: Float = 0.55f,
    @SerializedName("tau_min") val tauMin: Float = 0.30f,
    @SerializedName("tau_max") val tauMax: Float = 2.0f,
    @SerializedName("a_threshold_1") val aThreshold1: Float = 0.75f,
    @SerializedName("a_threshold_2") val aThreshold2: Float = 0.88f,
    @SerializedName("cooldown_ms") val cooldownMs: Long = 90000L,
    @SerializedName("auto_push_min_session_msgs") val autoPushMinSessionMsgs: Int = 2,
    @SerializedName("advisor_push_cooldown_ms") val advisorPushCooldownMs: Long = 300000L,
    @SerializedName("advisor_session_push_cap") val advisorSessionPushCap: Int = 3,
    @SerializedName("mentor_a_boost") val mentorABoost: Float = 0.05f,
    @SerializedName("state_modulation") val stateModulation: JsonObject? = null,
)
