/*
 * Converts a 0–100 score string into a logistic percentile formatted with two decimals. Blank,
 * unparsable or out-of-range input gives "0.00".
 */
package com.telravio.deepattract.util

/**
 * 分数换百分位
 * 逻辑：设逻辑分数常量 k=12.5，将总分按 S 型曲线换算成百分位
 * 结果为字符串，保留两位小数 ("XX.XX")
 *
 * @param scoreStr 总分（字符串，例如 "41.5"、"85"）
 * @return 百分位（字符串，带两位小数）
 */
object ScoreCalcUtils {
    fun scoreToPercentile(scoreStr: String): String {
        if (scoreStr.isBlank()) return "0.00"
        val score: Double = try {
            scoreStr.trim().toDouble()
        } catch (e: NumberFormatException) {
            return "0.00"
        }
        if (score < 0 || score > 100) return "0.00" // 分数非法兜底

        // 边界兜底：0分=0%，100分=100%
        if (score == 0.0) return "0.00"
        // The curve alone would give about 1.80 at 0 and 98.20 at 100, so both endpoints are
        // forced to 0.00 and 100.00.
        if (score == 100.0) return "100.00"

        // 核心计算：以50为中心，k=12.5控制曲线陡峭度，sigmoid归一化
        val k = 12.5
        // At score 50, exp(0)=1 and inner=2, giving 50.00. At 75, exp(-2)≈0.1353, giving about
        // 88.08.
        val inner = 1 + Math.exp(-((score - 50.0) / k))
        var percentile = 1.0 / inner * 100.0

        // 安全兜底，限制 [0,100]
        percentile = when {
            percentile < 0 -> 0.0
            percentile > 100 -> 100.0
            else -> percentile
        }

        // 保留两位小数字符串返回
        return String.format("%.2f", percentile)
    }
}
