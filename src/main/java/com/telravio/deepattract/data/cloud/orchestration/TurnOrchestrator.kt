/*
 * Runs one chat turn in two stages: it streams the reply over SSE into the caller's callbacks, and
 * when the final agent response arrives it merges that response's profile patch and reports the
 * reply. It then builds a push request from the transcript, evaluates the response and reports a
 * second result that carries any videos or advisor card. The ProfileStore and DecisionEngine are
 * shared by the streaming path and the profile helpers, and the DecisionEngine is told about the
 * user message before the stream opens. The remaining methods read, patch or move the stored
 * profile for a scope.
 */
package com.telravio.deepattract.data.cloud.orchestration

import com.telravio.deepattract.lovecoach.push.PushRequestKeywords
import android.content.Context
import com.google.gson.JsonObject
import com.telravio.deepattract.data.cloud.debug.DebugTrace
import com.telravio.deepattract.data.cloud.decision.DecisionEngine
import com.telravio.deepattract.data.cloud.decision.DecisionResult
import com.telravio.deepattract.data.cloud.model.AgentResponse
import com.telravio.deepattract.data.cloud.model.TurnResult
import com.telravio.deepattract.data.cloud.model.TurnStreamRequest
import com.telravio.deepattract.data.cloud.network.BffSseClient
import com.telravio.deepattract.data.cloud.network.CloudRetrofitClient
import com.telravio.deepattract.data.cloud.profile.ProfileStore
import com.telravio.deepattract.data.model.ChatMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.sse.EventSource

/**
 * Orchestrates one conversation turn against the cloud BFF:
 * reply stream, profile updates, then push decision.
 */
class TurnOrchestrator(context: Context) {

    /**
     * Holds profile data per scope; streamTurn writes patches from each turn, and the profile
     * helpers below read, patch or migrate it.
     */
    private val profileStore = ProfileStore(context)
    /**
     * Sees each turn twice: onUserMessage when the turn starts and evaluate once push events come
     * back.
     */
    private val decisionEngine = DecisionEngine(context)

    /**
     * For one successful turn, onTurnComplete fires before onPushReady. onError can come from the
     * SSE client or from the finishing step, so it may follow an onTurnComplete that already
     * fired.
     */
    data class StreamCallbacks(
        val onStarted: () -> Unit = {},
        val onThoughtChunk: (String) -> Unit,
        val onChunk: (String) -> Unit,
        val onTurnComplete: (TurnResult) -> Unit,
        val onPushReady: (TurnResult) -> Unit = {},
        val onError: (Throwable) -> Unit
    )

    /**
     * Returns the EventSource from BffSseClient so the caller keeps a handle on the open stream;
     * all finishing work runs in coroutines on the given scope.
     */
    fun streamTurn(
        scope: CoroutineScope,
        request: TurnStreamRequest,
        records: List<ChatMessage>,
        userMessage: String,
        chatMode: Int,
        profileScope: String,
        pushSessionId: String,
        callbacks: StreamCallbacks
    ): EventSource {
        // This runs in its own coroutine and is not awaited, so the stream opens without waiting
        // for it.
        scope.launch { decisionEngine.onUserMessage(pushSessionId) }

        return BffSseClient.streamTurn(
            request = request,
            onStarted = callbacks.onStarted,
            onThoughtChunk = callbacks.onThoughtChunk,
            onChunk = callbacks.onChunk,
            onDone = { agentResponse ->
                scope.launch {
                    // Any exception thrown while merging, running callbacks or building the push
                    // request ends here and goes to onError. Failures of the push call itself are
                    // handled inside fetchPushDecision.
                    try {
                        // Timings are measured from the done event, so the logged ms covers
                        // profile merge and push work, not the stream.
                        val t0 = System.currentTimeMillis()
                        // The merge finishes before onTurnComplete, so code reacting to the reply
                        // reads a profile that already includes this turn's patch.
                        profileStore.mergePatch(
                            profileScope,
                            agentResponse.meta?.profilePatch,
                            agentResponse.meta?.profileVersion
                        )
                        val reply = agentResponse.reply
                        val suggestions = agentResponse.followUpSuggestions ?: emptyList()

                        // The first result has no push content, so the reply can be shown before
                        // the push network call returns.
                        callbacks.onTurnComplete(
                            TurnResult(
                                reply = reply,
                                suggestions = suggestions,
                                pushVideos = emptyList(),
                                advisorCard = null,
                                agentResponse = agentResponse
                            )
                        )
                        android.util.Log.i(
                            "LoveCoach",
                            "turn_reply_ready ms=${System.currentTimeMillis() - t0} pushSessionId=$pushSessionId"
                        )

                        // This suspends on the IO dispatcher after the reply has been delivered.
                        val decision = fetchPushDecision(
                            agentResponse, records, userMessage, chatMode, pushSessionId
                        )
                        val finalTurn = TurnResult(
                            reply = reply,
                            suggestions = if (decision.videos.isEmpty() && decision.advisor == null) {
                                agentResponse.followUpSuggestions ?: emptyList()
                            } else {
                                emptyList()
                            },
                            pushVideos = decision.videos,
                            advisorCard = decision.advisor,
                            agentResponse = agentResponse
                        )
                        // A failed push call still reaches this line with the result returned by
                        // fetchPushDecision's catch.
                        callbacks.onPushReady(finalTurn)
                        android.util.Log.i(
                            "LoveCoach",
                            "turn_push_ready ms=${System.currentTimeMillis() - t0} videos=${decision.videos.size} pushSessionId=$pushSessionId"
                        )
                        // #region agent log
                        DebugTrace.log(
                            "H-P1",
                            "TurnOrchestrator:finalizeTurn",
                            "turn_complete",
                            mapOf(
                                "replyLen" to finalTurn.reply.length,
                                "videoCount" to finalTurn.pushVideos.size,
                                "hasAdvisor" to (finalTurn.advisorCard != null),
                                "pushMs" to (System.currentTimeMillis() - t0),
                                "profileScope" to profileScope
                            )
                        )
                        // #endregion
                    } catch (e: Exception) {
                        // #region agent log
                        DebugTrace.log(
                            "H3",
                            "TurnOrchestrator:finalizeTurn",
                            "turn_error",
                            mapOf("error" to (e.message ?: e.javaClass.simpleName), "profileScope" to profileScope)
                        )
                        // #endregion
                        callbacks.onError(e)
                    }
                }
            },
            onError = callbacks.onError
        )
    }

    /**
     * This passes straight to the store for the given scope.
     */
    suspend fun loadProfileSnapshot(profileScope: String): JsonObject? =
        profileStore.getSnapshot(profileScope)

    suspend fun loadProfileVersion(profileScope: String): Int =
        profileStore.getVersion(profileScope)

    /**
     * Records the chat mode and target as a profile patch, the same merge path streamTurn uses for
     * server patches.
     */
    suspend fun updateInteractionMode(
        profileScope: String,
        targetId: String,
        chatMode: Int
    ) {
        // Maps the app's integer chat mode to the mode string stored as interaction_mode.
        val binding = ChatModeResolver.bind(chatMode)
        val patch = JsonObject().apply {
            addProperty("interaction_mode", binding.bffMode)
            addProperty("active_target_id", targetId)
        }
        // A null version is passed because this patch comes from the client, not from a versioned
        // server response.
        profileStore.mergePatch(profileScope, patch, null)
    }

    suspend fun migrateProfileScope(fromScope: String, toScope: String) {
        profileStore.migrateScope(fromScope, toScope)
    }

    /** Requests push resources for the turn and evaluates them; a failed push yields an empty decision. */
    private suspend fun fetchPushDecision(
        agentResponse: AgentResponse,
        records: List<ChatMessage>,
        userMessage: String,
        chatMode: Int,
        pushSessionId: String
    ): DecisionResult = withContext(Dispatchers.IO) {
        // The context combines past records with the current message; its length and last 80
        // characters are logged below.
        val pushContext = TranscriptBuilder.buildPushContext(records, userMessage)
        val pushReq = PushRequestMapper.build(
            pushContext,
            pushSessionId,
            userMessage,
            chatMode,
            agentResponse
        )
        val urge = agentResponse.meta?.pushUrgeScores
        // #region agent log
        DebugTrace.agentLog(
            "H6",
            "TurnOrchestrator:push",
            "push_request",
            mapOf(
                "urge" to pushReq.urge,
                "triggerMode" to pushReq.triggerMode,
                "resourceType" to pushReq.resourceType,
                "videoKw" to PushRequestKeywords.isVideoRequest(userMessage),
                "advisorKw" to PushRequestKeywords.isAdvisorRequest(userMessage),
                "contextLen" to pushContext.length,
                "contextTail" to pushContext.takeLast(80),
                "pushSessionId" to pushSessionId
            )
        )
        // #endregion
        try {
            // Runs on Dispatchers.IO through the enclosing withContext.
            val resp = CloudRetrofitClient.pushApi.push(pushReq)
            android.util.Log.i(
                "LoveCoach",
                "push_response events=${resp.pushEvents.size} types=${resp.pushEvents.map { it.type }} triggerMode=${pushReq.triggerMode} resourceType=${pushReq.resourceType}"
            )
            // Evaluation gets the session id and message so the engine can tie the push events to
            // the turn it saw in onUserMessage.
            val decision = decisionEngine.evaluate(resp, pushSessionId, userMessage)
            val enrichedVideos = PushCoverEnricher.enrich(decision.videos)
            // copy keeps the advisor and any other fields and replaces only the video list with
            // the cover-enriched one.
            val enriched = decision.copy(videos = enrichedVideos)
            // #region agent log
            DebugTrace.agentLog(
                "H2-H3",
                "TurnOrchestrator:push",
                "push_evaluated",
                mapOf(
                    "rawEvents" to resp.pushEvents.size,
                    "videosOut" to enriched.videos.size,
                    "hasAdvisor" to (enriched.advisor != null),
                    "coversFilled" to enriched.videos.count { it.coverUrl.isNotBlank() }
                )
            )
            // #endregion
            enriched
        } catch (e: Exception) {
            // Any failure in the call, evaluation or enrichment is logged and turned into a
            // default DecisionResult, so the caller still gets onPushReady rather than onError.
            android.util.Log.e("LoveCoach", "push_failed: ${e.message}", e)
            // #region agent log
            DebugTrace.agentLog(
                "H1",
                "TurnOrchestrator:push",
                "push_failed",
                mapOf("error" to (e.message ?: e.javaClass.simpleName))
            )
            // #endregion
            DecisionResult()
        }
    }

    companion object {
        private const val TAG = "LoveCoach"
    }
}
