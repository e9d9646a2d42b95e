/*
 * Holds the thresholds and multipliers for engagement feedback; the two watch ratios are fractions
 * of video duration compared strictly by EngagementClassifier.
 */
package com.telravio.deepattract.lovecoach.push

/** Engagement 正反馈 / 负反馈映射规则。 */
object EngagementConfig {
    const val POSITIVE_WATCH_RATIO: Float = 0.5f
    /**
     * Below one tenth watched counts as fast_swipe.
     */
    const val FAST_SWIPE_RATIO: Float = 0.1f
    const val NO_CLICK_TIMEOUT_SEC: Float = 10f

    /** 视频时长缺省值（秒）。 */
    const val DEFAULT_VIDEO_DURATION_SEC: Float = 60f

    const val TAU_POSITIVE_MULT: Float = 0.92f
    const val TAU_NEGATIVE_MULT: Float = 1.08f

    /** 连续负反馈阈值。 */
    const val STRONG_NEGATIVE_STREAK: Int = 3

    /** strong_negative 后的推送冷却条数。 */
    const val STRONG_COOLDOWN_MSGS: Int = 3
}
