/*
 * Sends engagement events to the push service without making the caller wait. report launches a
 * coroutine on the IO dispatcher in the caller's scope. That coroutine logs the outgoing fields,
 * posts them with a timestamp, then logs whether the server accepted the event and how it
 * classified the feedback. Any exception is swallowed, so the caller never learns that a send
 * failed.
 */
package com.telravio.deepattract.data.cloud.network

import com.telravio.deepattract.data.cloud.debug.DebugTrace
import com.telravio.deepattract.data.cloud.model.EngagementRequest
import com.telravio.deepattract.data.cloud.model.EngagementResponse
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** fire-and-forget: 上报 Push API POST api/v1/engagement. */
object EngagementReporter {
    /**
     * Returns at once and the send runs later in scope, so if scope is cancelled before the
     * coroutine starts, the event is never sent.
     */
    fun report(
        scope: CoroutineScope,
        videoId: String,
        event: String,
        sessionId: String,
        watchDurationSec: Float = 0f,
        videoDurationSec: Float = 60f,
    ) {
        scope.launch(Dispatchers.IO) {
            try {
                DebugTrace.log(
                    "H10", "EngagementReporter.report", "engagement_send",
                    mapOf(
                        "videoId" to videoId,
                        "event" to event,
                        "watchDurationSec" to watchDurationSec,
                        "videoDurationSec" to videoDurationSec,
                        "sessionId" to sessionId,
                    ),
                )
                // The timestamp is taken here, at send time on the IO thread, as an ISO-8601 UTC
                // string from Instant.toString, not when report was called.
                val resp: EngagementResponse = CloudRetrofitClient.pushApi.engagement(
                    EngagementRequest(
                        videoId = videoId,
                        event = event,
                        watchDurationSec = watchDurationSec,
                        videoDurationSec = videoDurationSec,
                        sessionId = sessionId,
                        timestamp = Instant.now().toString(),
                    ),
                )
                DebugTrace.log(
                    "H10", "EngagementReporter.report", "engagement_ok",
                    mapOf(
                        "videoId" to videoId,
                        "event" to event,
                        "accepted" to resp.accepted,
                        "feedback" to resp.classifiedFeedback,
                    ),
                )
            } catch (_: Exception) { /* 忽略错误 */ }
        }
    }
}
