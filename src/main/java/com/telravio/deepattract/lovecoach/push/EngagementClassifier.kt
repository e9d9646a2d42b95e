/*
 * Maps a push-overlay interaction event to an EngagementResult; watch_end and dismiss also weigh
 * the watched fraction and whether a click happened, and a negative result becomes strong_negative
 * once the caller reports two or more prior negatives.
 */
package com.telravio.deepattract.lovecoach.push

/** 将推送浮层交互事件映射为反馈类型。 */
object EngagementClassifier {
    fun classify(
        event: String,
        watchDurationSec: Float = 0f,
        videoDurationSec: Float = EngagementConfig.DEFAULT_VIDEO_DURATION_SEC,
        wasClicked: Boolean = false,
        consecutiveNegative: Int = 0,
    ): EngagementResult {
        // Duration is floored at one second so zero or negative durations cannot divide by zero;
        // 30s of 60s gives 0.5.
        val ratio = watchDurationSec / videoDurationSec.coerceAtLeast(1f)
        val base = when (event) {
            "not_interested" -> EngagementResult("strong_negative", "not_interested")
            "share", "favorite" -> EngagementResult("positive", event)
            "watch_end" -> when {
                // A ratio of exactly 0.5 is not above the threshold and falls to partial_watch.
                ratio > EngagementConfig.POSITIVE_WATCH_RATIO -> EngagementResult("positive", "watch_above_threshold")
                ratio < EngagementConfig.FAST_SWIPE_RATIO -> EngagementResult("negative", "fast_swipe")
                else -> EngagementResult("negative", "partial_watch")
            }
            "dismiss" -> when {
                !wasClicked -> EngagementResult("negative", "dismiss_without_click")
                ratio < EngagementConfig.FAST_SWIPE_RATIO -> EngagementResult("negative", "fast_swipe")
                else -> EngagementResult(null, "dismiss_after_watch")
            }
            "no_click" -> EngagementResult("negative", "no_click")
            "exposed", "click" -> EngagementResult(null, event)
            else -> EngagementResult(null, "unknown_event")
        }
        // 之前已有两次及以上连续负反馈时，本次负反馈升级为 strong_negative
        if (base.feedbackType == "negative" &&
            consecutiveNegative >= 2
        ) {
            // The original negative reason is dropped in favour of the streak reason.
            return EngagementResult("strong_negative", "consecutive_negative_streak")
        }
        return base
    }
}
