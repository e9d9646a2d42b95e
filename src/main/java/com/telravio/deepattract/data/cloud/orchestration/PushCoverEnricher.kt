/*
 * Fills in missing cover URLs on push video cards by fetching the course whose id is the card's
 * videoId. Cards are handled one at a time on the IO dispatcher, and the result keeps the input
 * order and size. Any card that cannot be enriched comes back unchanged.
 */
package com.telravio.deepattract.data.cloud.orchestration

import android.util.Log
import com.telravio.deepattract.data.cloud.debug.DebugTrace
import com.telravio.deepattract.data.cloud.model.PushVideoCard
import com.telravio.deepattract.data.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 推送课视频封面补全。
 *
 * [PushVideoCard.coverUrl] 为空时，用 videoId 拉课程详情，取 `cover` 或 `firstFrame` 的 url 补封面。
 */
object PushCoverEnricher {

    private const val TAG = "LoveCoach"

    suspend fun enrich(videos: List<PushVideoCard>): List<PushVideoCard> = withContext(Dispatchers.IO) {
        videos.map { card -> enrichOne(card) }
    }

    private suspend fun enrichOne(card: PushVideoCard): PushVideoCard {
        if (card.coverUrl.isNotBlank()) return card
        // Cards that already have a cover, or whose videoId is not numeric, make no network call.
        val courseId = card.videoId.toLongOrNull() ?: return card
        return try {
            val resp = RetrofitClient.apiService.getCourse(courseId)
            if (!resp.isSuccess) return card
            val course = resp.data ?: return card
            // The cover url comes first. If it is blank or missing, the first frame is used, and
            // if neither exists the card is returned as is.
            val url = course.cover?.url?.takeIf { it.isNotBlank() }
                ?: course.firstFrame?.url?.takeIf { it.isNotBlank() }
                ?: return card
            Log.i(TAG, "push_cover_enriched courseId=$courseId coverLen=${url.length}")
            DebugTrace.agentLog(
                "H-cover",
                "PushCoverEnricher:enrichOne",
                "cover_enriched",
                mapOf("courseId" to courseId, "coverLen" to url.length, "title" to card.title.take(40)),
            )
            card.copy(coverUrl = url)
        } catch (e: Exception) {
            Log.w(TAG, "push_cover_enrich_failed courseId=$courseId: ${e.message}")
            card
        }
    }
}
