/*
 * Carries push parameters whose defaults are 0.8 load, 0.6 positive rate, 0.4 intimacy and 0.5
 * urge, with auto modes and video resources.
 */
package com.telravio.deepattract.lovecoach.data

data class PushRequest(
    val context: String,
    val load_factor: Float = 0.8f,
    val positive_rate: Float = 0.6f,
    val intimacy: Float = 0.4f,
    val urge: Float = 0.5f,
    val trigger_mode: String = "auto",
    val resource_type: String = "video",
    val risk_alert: Boolean = false,
    val conversation_state: String = "INIT",
    val session_id: String? = null,
    val interaction_mode: String = "auto",
)
