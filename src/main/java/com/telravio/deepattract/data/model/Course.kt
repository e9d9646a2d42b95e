/*
 * Holds one course record with pricing, video, unlock, collection and viewing-history fields, and
 * derives display values from them. viewPercentage turns the farthest watched position into a
 * share of video length, lookTimeFormat builds a last-watched label from the day difference, and
 * isRecentCollect checks whether the collect date falls in the past week.
 */
package com.telravio.deepattract.data.model

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlin.math.min
import kotlin.math.roundToInt

data class Course(
    val courseId: Long,
    val title: String,
    val classify: Long,
    val videoId: String?,
    val descr: String?,
    val proCourse: Int,
    val price: String?,
    val oldPrice: String?,
    val level: String,
    val videoLen: Int?,
    val levelLabel: String?,
    val banner: Int,
    val recommended: Int,
    val hotBase: Int?,
    val hotReal: Int?,
    val hot: Int,
    val classifyLabel: String,
    val cover: DaAttachment?,
    val firstFrame: DaAttachment?,
    val userViewMaxLen: Int?,
    val userViewCurLen: Int?,
    val isFinished: Int?,
    val unlock: Int?,
    val classifyUnlock: Int?,
    val lookId: Long?,
    val playAuth: String?,
    val isCollect: Int?,
    val collectAt: String?,             // 收藏时间
    val collectTimeFormat: String?,
    val currentUnlockState: Boolean,
    val lastLookDate: String?,
    val lastLookDayDiff: Int?,
    val courseAnalyze: DaCourseAnalyzeVO?
) {
    /**
     * Uses the farthest position, not the current one: videoLen 300 and userViewMaxLen 150 give
     * 15000 / 300 = 50, capped at 100; a missing or zero length gives 0.
     */
    fun viewPercentage(): Int {
        val total = videoLen ?: 0
        if (total == 0) return 0
        val current = (userViewMaxLen ?: 0) * 100f
        return min((current / total).roundToInt(), 100)
    }

    // Today / yesterday show only the time part of lastLookDate
    fun lookTimeFormat(): String {
        return when (lastLookDayDiff) {
            // If lastLookDate has no space, getOrNull yields null and only the prefix word is
            // shown.
            0 -> "今天 ${lastLookDate?.split(" ")?.getOrNull(1) ?: ""}"
            1 -> "昨天 ${lastLookDate?.split(" ")?.getOrNull(1) ?: ""}"
            null -> lastLookDate ?: ""
            else -> lastLookDate ?: ""
        }
    }

    fun isRecentCollect(): Boolean {
        val collectAt = collectAt
        if (collectAt == null || collectAt.isEmpty()) return false

        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
        // Throws if collectAt holds anything beyond the plain date, such as a time part.
        val collectDate = LocalDate.parse(collectAt, formatter)
        val today = LocalDate.now()
        // Whole days from collectDate to today: collected this week means 0 to 7 days ago.
        val days = ChronoUnit.DAYS.between(collectDate, today)

        // A future collect date gives negative days and so returns false.
        return days in 0 until 8
    }
}
