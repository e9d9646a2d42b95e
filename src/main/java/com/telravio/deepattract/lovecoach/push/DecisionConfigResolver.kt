package com.telravio.deepattract.lovecoach.push

import com.telravio.deepattract.lovecoach.data.DecisionConfig

/**
 * 从 `decision_config` 解析端侧决策参数的统一入口。
 */
object DecisionConfigResolver {
    /**
     * 解析 A_threshold_0。
     *
     * 优先使用显式 `a_threshold_0`；若缺失则按 target 在 [min, max] 上线性插值：
     * - target=min → A_0 = 0.73
     * - target=max → A_0 = 0.60
     *
     * 若 max <= min 则退化为 0.6，避免除零。
     */
    fun resolveAThreshold0(config: DecisionConfig): Float {
        // An explicit a_threshold_0 is returned as is, even if it lies outside 0.60–0.73.
        config.a_threshold_0?.let { return it }
        val x = clamp(
            config.target_push_rate_per_10,
            config.min_push_rate_per_10,
            config.max_push_rate_per_10,
        )
        val span = config.max_push_rate_per_10 - config.min_push_rate_per_10
        if (span <= 0f) return 0.6f
        // Example: min 2, max 6, target 4 gives 0.73 - 0.5 × 0.13 = 0.665. The target is clamped
        // first, so the result stays within 0.60–0.73.
        return 0.73f - ((x - config.min_push_rate_per_10) / span) * 0.13f
    }

    /**
     * 端侧硬冷却毫秒数。
     *
     * mentor 交互模式使用 mentor_cooldown_ms，并统一用 cooldown_ms_max 做上限。
     */
    fun effectiveCooldownMs(config: DecisionConfig, interactionMode: String = "auto"): Int {
        val base = if (interactionMode == "mentor") {
            config.mentor_cooldown_ms
        } else {
            config.cooldown_ms
        }
        // The cap applies to both modes. Any mode other than exactly "mentor" uses cooldown_ms.
        return minOf(base, config.cooldown_ms_max)
    }

    /**
     * 按 A_i 映射推送条数：
     * N = 0 if A < A_0；N = 1 if A_0~A_1；N = 2 if A_1~A_2；N = min(3, maxCandidates) if A ≥ A_2。
     */
    fun mapPushCount(a: Float, config: DecisionConfig, maxCandidates: Int): Int {
        val a0 = resolveAThreshold0(config)
        return when {
            a < a0 -> 0
            a < config.a_threshold_1 -> 1
            // maxCandidates limits only the top band. The lower bands return 1 or 2 regardless of
            // it.
            a < config.a_threshold_2 -> 2
            else -> minOf(3, maxCandidates)
        }
    }

    private fun clamp(value: Float, low: Float, high: Float): Float {
        return maxOf(low, minOf(high, value))
    }
}
