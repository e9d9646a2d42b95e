/*
 * Runs one coaching chat turn end to end: it streams the agent's reply, applies the profile patch
 * from the reply's meta, sanitizes the reply, appends both sides to an in-memory transcript, then
 * asks the push service for candidates and lets the decision engine pick video and advisor cards.
 * The transcript and the proxy-mode user log persist across calls, so one instance serves one user
 * and target conversation. If the push call fails, it is logged and the turn gets no cards, but a
 * failing stream request propagates to the caller.
 */
package com.telravio.deepattract.lovecoach.orchestration

import android.util.Log
import com.telravio.deepattract.lovecoach.data.AgentResponse
import com.telravio.deepattract.lovecoach.data.ChatMessage
import com.telravio.deepattract.lovecoach.data.ProfileStore
import com.telravio.deepattract.lovecoach.data.TurnResult
import com.telravio.deepattract.lovecoach.data.UserTurn
import com.telravio.deepattract.lovecoach.network.ApiClient
import com.telravio.deepattract.lovecoach.push.DecisionConfigDefaults
import com.telravio.deepattract.lovecoach.push.DecisionEngine
import java.time.Instant

class TurnOrchestrator(
    private val userId: String,
    private val targetId: String,
    private val decisionEngine: DecisionEngine = DecisionEngine(),
    private val profileStore: ProfileStore = ProfileStore(userId, targetId),
) {
    /**
     * Holds two messages per completed turn, user then assistant, which buildContext relies on
     * when it takes the last maxTurns * 2 entries.
     */
    private val transcript = mutableListOf<ChatMessage>()
    /**
     * Appended only in proxy_chat mode and never cleared here, so it grows for the life of the
     * instance.
     */
    private val proxyUserLog = mutableListOf<Map<String, String>>()

    suspend fun sendTurn(
        turn: UserTurn,
        mode: String = "auto",
        riskAlert: Boolean = false,
        conversationState: String = "INIT",
        /** 首包 token 到达时回调 */
        onStreamStarted: (() -> Unit)? = null,
        /** 思考过程增量 */
        onThoughtChunk: ((String) -> Unit)? = null,
        /** 回复正文增量 */
        onStreamChunk: ((String) -> Unit)? = null,
    ): TurnResult {
        val interactionMode = PushRequestMapper.normalizeInteractionMode(mode)
        profileStore.ensureInitialized(interactionMode)
        // This context line is what the transcript, proxy log and push request see, while the
        // stream request sends the raw turn.text.
        val userMessage = turn.pushContextLine()
        val mediaIds = turn.images.mapNotNull { img -> img.mediaId }

        // The snapshot is taken before streaming, so the request carries the profile as it was
        // before this turn's patch.
        val (profileSnapshot, profileVersion) = profileStore.buildSnapshotForRequest()
        // Transcript and proxy log are read before this turn is appended, so they hold earlier
        // turns only; on a first turn both are sent as null.
        val response = fetchStream(
            userMessage = turn.text,
            mediaIds = mediaIds,
            mode = interactionMode,
            profileSnapshot = profileSnapshot,
            profileVersion = profileVersion,
            recentTranscript = buildContext().takeIf { it.isNotBlank() },
            proxyUserLog = if (interactionMode == "proxy_chat" && proxyUserLog.isNotEmpty())
                proxyUserLog else null,
            onStreamStarted = onStreamStarted,
            onThoughtChunk = onThoughtChunk,
            onStreamChunk = onStreamChunk,
        )
        profileStore.applyPatch(response.meta)
        val sanitized = ReplySanitizer.sanitize(response.reply, turn.text)
        // The response is only copied when sanitizing changed the text; otherwise the original
        // object is returned unchanged.
        val responseSafe = if (sanitized != response.reply) response.copy(reply = sanitized) else response
        val meta = responseSafe.meta
        // Values in the reply's meta override the caller's riskAlert and conversationState, which
        // serve only as fallbacks.
        val effectiveRiskAlert = PushRequestMapper.parseMetaBoolean(meta, "risk_alert", riskAlert)
        val effectiveConversationState = PushRequestMapper.normalizeConversationState(
            (meta["conversation_state"] as? String) ?: conversationState,
        )
        // This shadows the mode parameter; a non-blank mode from the response wins and drives the
        // push and decision steps, while the transcript and proxy log still key off the requested
        // interactionMode.
        val mode = PushRequestMapper.normalizeInteractionMode(
            responseSafe.mode?.takeIf { it.isNotBlank() } ?: interactionMode,
        )

        transcript.add(ChatMessage("user", userMessage, isUser = true))
        transcript.add(ChatMessage("assistant", sanitized, isUser = false))

        if (interactionMode == "proxy_chat") {
            proxyUserLog.add(
                mapOf(
                    "ts" to Instant.now().toString(),
                    "text" to userMessage,
                ),
            )
        }

        // Rebuilt after appending, so unlike the streamed context this one includes the current
        // exchange.
        val context = buildContext()
        val pushResponse = try {
            ApiClient.push.push(
                PushRequestMapper.buildPushRequest(
                    context = context,
                    userMessage = userMessage,
                    meta = meta,
                    positiveRate = decisionEngine.getPositiveRate(),
                    urge = decisionEngine.getUrge(),
                    sessionId = userId,
                    interactionMode = mode,
                    fallbackRisk = effectiveRiskAlert,
                    fallbackState = effectiveConversationState,
                ),
            )
        } catch (e: Exception) {
            Log.e(TAG, "push HTTP failed: ${e.message}", e)
            null
        }

        // Because a null push response skips the engine below, the fallback only matters when a
        // response arrives without decision_config.
        val decisionConfig = pushResponse?.decision_config ?: DecisionConfigDefaults.fallback()

        val decision = if (pushResponse != null) {
            decisionEngine.processUserMessage(
                userMessage = userMessage,
                candidates = pushResponse.candidates,
                positiveRate = decisionEngine.getPositiveRate(),
                advisorSuggestion = pushResponse.advisor_suggestion,
                riskAlert = effectiveRiskAlert,
                conversationState = effectiveConversationState,
                interactionMode = mode,
                config = decisionConfig,
            ).also { pushed ->
                Log.i(TAG, "push ok candidates=${pushResponse.candidates.size} advisor_suggestion=${pushResponse.advisor_suggestion} videoCards=${pushed.videoCards.size} advisorCards=${pushed.advisorCards.size}")
            }
        } else {
            // Failed push yields an empty decision, which later lets follow-up suggestions
            // through.
            DecisionEngine.PushDecision(emptyList(), emptyList())
        }
        val videoCards = decision.videoCards
        val advisorCards = decision.advisorCards

        // Follow-ups and cards are exclusive: one video card means an empty suggestions list, and
        // with zero cards the agent's follow_up_suggestions pass through.
        val follow = if (videoCards.isEmpty() && advisorCards.isEmpty()) responseSafe.follow_up_suggestions else emptyList()
        return TurnResult(
            userMessage = userMessage,
            agentResponse = responseSafe,
            suggestions = follow,
            videoCards = videoCards,
            advisorCards = advisorCards,
        )
    }

    /**
     * Wraps the optional listeners in non-null lambdas so a missing callback is simply a no-op.
     */
    private suspend fun fetchStream(
        userMessage: String,
        mediaIds: List<String>,
        mode: String,
        profileSnapshot: Map<String, Any>,
        profileVersion: Int,
        recentTranscript: String?,
        proxyUserLog: List<Map<String, String>>?,
        onStreamStarted: (() -> Unit)?,
        onThoughtChunk: ((String) -> Unit)?,
        onStreamChunk: ((String) -> Unit)?,
    ): AgentResponse {
        return ApiClient.chatTurnStream(
            userId = userId,
            message = userMessage,
            mediaIds = mediaIds,
            mode = mode,
            targetId = targetId,
            profileSnapshot = profileSnapshot,
            profileVersion = profileVersion,
            recentTranscript = recentTranscript,
            proxyUserLog = proxyUserLog,
            onStarted = { onStreamStarted?.invoke() },
            onThoughtChunk = { delta -> onThoughtChunk?.invoke(delta) },
            onChunk = { delta -> onStreamChunk?.invoke(delta) },
        )
    }

    /**
     * With the default 15 turns it keeps the last 30 messages, labelled 用户 or 导师; after three
     * turns all six lines are kept, maxTurns 0 yields an empty string, and a negative value makes
     * takeLast throw.
     */
    fun buildContext(maxTurns: Int = 15): String {
        return transcript.takeLast(maxTurns * 2).joinToString("\n") { message ->
            val role = if (message.isUser) "用户" else "导师"
            "$role: ${message.text}"
        }
    }

    /**
     * Defaults describe an unwatched video of 60 seconds; the engine receives the values
     * unchanged.
     */
    fun recordVideoEngagement(
        videoId: String,
        event: String,
        watchDurationSec: Float = 0f,
        videoDurationSec: Float = 60f,
    ) {
        decisionEngine.recordVideoEngagement(videoId, event, watchDurationSec, videoDurationSec)
    }

    fun recordVideoFeedback(videoId: String, feedbackType: String) {
        decisionEngine.recordVideoFeedback(videoId, feedbackType)
    }

    companion object {
        /**
         * Log tag shared by the push success and failure messages.
         */
        private const val TAG = "LoveCoachPush"
    }
}
