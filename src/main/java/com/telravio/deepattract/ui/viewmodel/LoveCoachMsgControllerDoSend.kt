/*
 * Runs one chat turn for a LoveCoachMsgController: it picks the session, resolves the mode and its
 * binding, derives the cloud scope ids, builds a TurnStreamRequest on the IO dispatcher and starts
 * a streamed turn through the view model's TurnOrchestrator. Callbacks passed to streamTurn write
 * filtered reply and thought text into the controller's AI message state, then finish the turn by
 * formatting the final reply, applying suggestions, persisting the result and calling done(). The
 * controller's sending flag is shared by every callback except onPushReady. Once onTurnComplete
 * clears it, later chunks and errors are dropped.
 */
package com.telravio.deepattract.ui.viewmodel

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.viewModelScope
import com.telravio.deepattract.data.cloud.CloudSessionScope
import com.telravio.deepattract.data.cloud.debug.DebugTrace
import com.telravio.deepattract.data.cloud.model.PushVideoCard
import com.telravio.deepattract.data.cloud.model.TurnResult
import com.telravio.deepattract.data.cloud.model.TurnStreamRequest
import com.telravio.deepattract.data.cloud.orchestration.ChatModeResolver
import com.telravio.deepattract.data.cloud.orchestration.ReplyReadabilityFormatter
import com.telravio.deepattract.data.cloud.orchestration.TurnOrchestrator
import com.telravio.deepattract.data.model.ChatMessage
import com.telravio.deepattract.data.model.ChatSession
import com.telravio.deepattract.data.model.ROLE_SUGGESTIONS
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the view model and one controller, and reads and writes both models' internal state during
 * a send.
 */
class LoveCoachMsgControllerDoSend(
    private val model: ChatViewModel,
    private val controller: ChatViewModel.LoveCoachMsgController,
) {
    /**
     * Must run in a coroutine; streaming itself continues in viewModelScope through the callbacks.
     */
    suspend fun doSend() {
            try {
                // Use the UI's current chat only when it is the controller's session
                var currentChat: ChatSession? = model._chatUiState.value.currentChat
                // After this block currentChat is never null, and it is used only to resolve the
                // mode.
                if (currentChat != null) {
                    if (currentChat.id != controller.chatSession.id) {
                        currentChat = null
                    }
                    if (currentChat == null) {
                        currentChat = controller.chatSession
                    }
                } else {
                    currentChat = controller.chatSession
                }
                // The binding derived from the effective mode supplies bffMode and prodApiType,
                // which are logged below.
                val sessionMode: Int = ChatModeResolver.effectiveMode(currentChat, model._chatUiState.value.mode)
                val binding: ChatModeResolver.Binding = ChatModeResolver.bind(sessionMode)
                // The scope ids come from controller.chatSession directly, which matches
                // currentChat in both branches above.
                val profileScope: String = CloudSessionScope.profileScope(controller.chatSession)
                val targetId: String = CloudSessionScope.targetId(controller.chatSession)
                val pushSessionId: String = CloudSessionScope.pushSessionId(controller.chatSession)
                // The history drops suggestion rows and the AI message this turn is filling, so
                // the request does not carry that in-progress reply.
                val chatHistory: List<ChatMessage> = model._chatUiState.value.records.filter { message: ChatMessage ->
                    message.role != ROLE_SUGGESTIONS && message.id != controller.aiMessage.id
                }
                // buildTurnStreamRequest runs on Dispatchers.IO, keeping its work off the caller's
                // thread.
                val request: TurnStreamRequest = withContext(Dispatchers.IO) {
                    model.buildTurnStreamRequest(profileScope, targetId, sessionMode, binding, controller, chatHistory)
                }
                // mismatch is true when any of the three modes differ; for example, sessionMode 1,
                // UI mode 1 and session type 0 give mismatch true.
                DebugTrace.log("H9", "LoveCoachMsgController.doSend", "mode_binding", mapOf<String, Any?>(
                    "uiIndex" to sessionMode,
                    "sessionType" to controller.chatSession.type,
                    "uiStateMode" to model._chatUiState.value.mode,
                    "mismatch" to !(sessionMode == model._chatUiState.value.mode && sessionMode == controller.chatSession.type),
                    "bffMode" to binding.bffMode,
                    "prodApiType" to binding.prodApiType,
                    "profileScope" to profileScope,
                    "profileInteractionMode" to request.profileSnapshot?.get("interaction_mode")?.asString
                ))
                // The returned stream is stored on the controller, and each callback checks
                // controller.sending so output from a finished turn is ignored.
                controller.chatStream = model.turnOrchestrator.streamTurn(model.viewModelScope, request, chatHistory, controller.userMessageText, sessionMode, profileScope, pushSessionId, TurnOrchestrator.StreamCallbacks(

                    onChunk = { s: String ->
                        if (controller.sending) {
                            // The view only auto-scrolls when the UI reports this controller as
                            // the one currently sending.
                            if (model._chatUiState.value.msgSending == controller) {
                                model.scrollToBottom()
                            }
                            // The text returned by the stream filter replaces the message's
                            // receiver value on every chunk.
                            val filtered: String = controller.replyStreamFilter.append(s)
                            // loggedMarkerSuppression limits this trace to once per controller.
                            if (controller.replyStreamFilter.wasSuppressed() && !controller.loggedMarkerSuppression) {
                                controller.loggedMarkerSuppression = true
                                DebugTrace.log("H1", "LoveCoachMsgController.onChunk", "SUGGESTIONS marker suppressed in stream", mapOf<String, Any?>("chunkLen" to s.length, "displayLen" to filtered.length))
                            }
                            controller.aiMessage._state_msgReceiver?.value = filtered
                        }
                    },
                    onThoughtChunk = { s: String ->
                        if (controller.sending && model._chatUiState.value.msgSending == controller) {
                            model.scrollToBottom()
                        }
                        if (controller.sending) {
                            // Thought text goes to the reasoning state through its own filter,
                            // separate from the reply.
                            controller.aiMessage._state_reasoning?.value = controller.thoughtStreamFilter.append(s)
                        }
                    },
                    onTurnComplete = { turnResult: TurnResult ->
                        if (controller.sending) {
                            // sending is cleared first, so chunks or errors arriving after
                            // completion are ignored.
                            controller.sending = false
                            // flush emits whatever the thought filter still holds.
                            controller.aiMessage._state_reasoning?.value = controller.thoughtStreamFilter.flush()
                            val persistedReply: String = turnResult.reply
                            // A blank final reply leaves the streamed text in place; otherwise the
                            // formatted reply replaces it.
                            if (persistedReply.isNotBlank()) {
                                val formattedReply: String = ReplyReadabilityFormatter.formatIfNeeded(persistedReply, sessionMode)
                                controller.aiMessage._state_msgReceiver?.value = formattedReply
                            }
                            model.applyTurnSuggestions(turnResult, controller.aiMessage, controller.aiMessage.id)
                            model.scrollToBottomOnComplete()
                            // Persisting runs in its own coroutine, so done() is not held up by
                            // it.
                            model.viewModelScope.launch {
                                controller.persistTurnResult(turnResult)
                            }
                            controller.done()
                        }
                    },
                    onError = { e: Throwable ->
                        if (controller.sending) {
                            // Errors that arrive after the turn completed are ignored.
                            controller.onError(e)
                        }
                    },
                    onPushReady = { result: TurnResult ->
                        val pushVideos: List<PushVideoCard>? = (if (result.pushVideos.isEmpty()) null else result.pushVideos)
                        controller.aiMessage._state_pushVideos = pushVideos
                        controller.aiMessage._state_advisorCard = result.advisorCard
                        val uiRecords: SnapshotStateList<ChatMessage> = model._chatUiState.value.records
                        val aiIdx: Int = uiRecords.indexOfFirst { record: ChatMessage -> record.id == controller.aiMessage.id }
                        if (aiIdx >= 0) {
                            // Writing a copy into the SnapshotStateList makes Compose see the
                            // change. When aiIdx is -1, only the controller's message object is
                            // updated.
                            uiRecords[aiIdx] = controller.aiMessage.copy(_state_pushVideos = pushVideos, _state_advisorCard = result.advisorCard)
                        }
                        DebugTrace.agentLog("H3", "ChatViewModel.onPushReady", "push_ui_update", mapOf<String, Any?>(
                            "videos" to result.pushVideos.size,
                            "hasAdvisor" to (result.advisorCard != null),
                            "aiIdx" to aiIdx
                        ))
                        if (result.pushVideos.isEmpty() && result.advisorCard == null) {
                            // With no videos and no advisor card, the push result's suggestions
                            // are applied if there are any.
                            if (result.suggestions.isNotEmpty()) {
                                model.applyTurnSuggestions(result, controller.aiMessage, controller.aiMessage.id)
                            }
                        } else {
                            // When a video or advisor card is present, the message's suggestions
                            // are removed.
                            model.removeSuggestionsForMessage(controller.aiMessage.id)
                        }
                        if (model._chatUiState.value.records.any { message: ChatMessage -> message.id == controller.aiMessage.id }) {
                            // The view scrolls only if the AI message is still among the UI
                            // records.
                            model.scrollToBottomOnComplete()
                        }
                    }
                ))
            } catch (e: Exception) {
                // Failures while setting up the request or starting the stream reach
                // controller.onError without the sending check.
                controller.onError(e)
            }
    }
}
