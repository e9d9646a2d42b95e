/*
 * Holds a set of numeric tuning settings as one immutable value: every field has a default, so a
 * caller can build it with no arguments and override single fields by name or through copy.
 */
package com.telravio.deepattract.lovecoach.data

/**
 * In the defaults, tau_init 0.55 lies between tau_min 0.30 and tau_max 2.00, and cooldown_ms
 * equals cooldown_ms_max. a_threshold_0 is the only nullable field and defaults to null.
 */
data class DecisionConfig(
    val version: String = "1",
    val target_push_rate_per_10: Float = 2.5f,
    val min_push_rate_per_10: Float = 0.6f,
    val max_push_rate_per_10: Float = 2.5f,
    val tau_init: Float = 0.55f,
    val tau_min: Float = 0.30f,
    val tau_max: Float = 2.00f,
    val tau_positive_mult: Float = 0.92f,
    val tau_negative_mult: Float = 1.08f,
    val a_threshold_0: Float? = null,
    val a_threshold_1: Float = 0.75f,
    val a_threshold_2: Float = 0.88f,
    val a_weights: AWeights = AWeights(),
    val f_default_new_user: Float = 0.60f,
    val urge_initial: Float = 0.50f,
    val urge_delta: Float = 0.07f,
    val urge_active_video_decay: Float = 0.70f,
    val cooldown_ms: Int = 90000,
    val cooldown_ms_max: Int = 90000,
    val state_modulation: Map<String, Float> = mapOf(
        "INIT" to -0.04f,
        "GATHERING" to -0.02f,
        "DEEPENING" to 0f,
        "TAILORING" to 0.06f,
    ),
    val recent_push_window_ms: Int = 300000,
    val recent_push_load_divisor: Int = 3,
    val session_msg_cap: Int = 30,
    val auto_push_min_session_msgs: Int = 2,
    val mentor_a_boost: Float = 0.08f,
    val mentor_cooldown_ms: Int = 55000,
    val mentor_urge_delta_bonus: Float = 0.02f,
)
