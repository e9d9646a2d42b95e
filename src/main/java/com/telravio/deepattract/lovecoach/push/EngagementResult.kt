package com.telravio.deepattract.lovecoach.push

/**
 * classify always fills reason, even when feedbackType is null.
 */
data class EngagementResult(
    /** null 表示无反馈；"positive" | "negative" | "strong_negative"。 */
    val feedbackType: String?,
    val reason: String,
)
