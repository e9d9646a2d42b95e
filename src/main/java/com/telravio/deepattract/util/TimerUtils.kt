/*
 * Produces a fake progress value that grows as the square root of the elapsed fraction of the
 * target time, capped at 99.99.
 */
package com.telravio.deepattract.util

import kotlin.math.min
import kotlin.math.sqrt

// 按已用时间占比的平方根增长的假进度，最高停在 99.99
fun calculateFakeProgress(startTime: Long, targetDurationSeconds: Double = 60000.0): Double {
    val current = System.currentTimeMillis()

    if (current <= startTime) return 0.0

    val elapsed = current - startTime
    // elapsed is in milliseconds, so the default spans one minute. For example, 15000 ms gives
    // 0.25, whose square root 0.5 gives 50.0.
    val percentageTime = elapsed / targetDurationSeconds

    val clampedTime = percentageTime.coerceIn(0.0, 1.0)

    val rawResult = sqrt(clampedTime) * 100.0

    return min(rawResult, 99.99)
}
