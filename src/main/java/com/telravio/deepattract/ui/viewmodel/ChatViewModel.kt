/*
 * Drives the chat screen by keeping its state in one ChatUiState flow. Sending goes from
 * doSendMsg, through createSession when there is no chat yet, to startTurn. startTurn appends a
 * local user message and an empty AI placeholder, both with negative ids, and stores a
 * LoveCoachMsgController as msgSending. The controller's finish writes the streamed text back and
 * clears msgSending. Stopped or failed replies are recorded in unsavedReplies, so regenerate and
 * edit remove the last turn locally and ask the server to delete it only when it was saved. Voice
 * input runs a recogniser with an IO recording job, and endAudio waits for that job before using
 * the recognised text.
 */
package com.telravio.deepattract.ui.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.lifecycle.viewModelScope
import com.telravio.deepattract.data.cloud.CloudSessionScope
import com.telravio.deepattract.data.cloud.model.PushVideoCard
import com.telravio.deepattract.data.cloud.model.TurnResult
import com.telravio.deepattract.data.cloud.network.EngagementReporter
import com.telravio.deepattract.data.cloud.orchestration.BffStreamSanitizer
import com.telravio.deepattract.data.cloud.orchestration.ChatModeResolver
import com.telravio.deepattract.data.cloud.orchestration.PushEngagementBridge
import com.telravio.deepattract.data.cloud.orchestration.PushVideoWatchSession
import com.telravio.deepattract.data.cloud.orchestration.TurnOrchestrator
import com.telravio.deepattract.data.local.TokenHolder
import com.telravio.deepattract.data.model.ArchiveVO
import com.telravio.deepattract.data.model.ChatImage
import com.telravio.deepattract.data.model.ChatMessage
import com.telravio.deepattract.data.model.ChatSession
import com.telravio.deepattract.data.model.CreateSession
import com.telravio.deepattract.data.model.DaAttachment
import com.telravio.deepattract.data.model.DelLastAIReq
import com.telravio.deepattract.data.model.ROLE_AI
import com.telravio.deepattract.data.model.ROLE_SUGGESTIONS
import com.telravio.deepattract.data.model.ROLE_USER
import com.telravio.deepattract.data.network.RetrofitClient
import com.telravio.stubs.asr.RTASR
import java.io.File
import java.net.URI
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import okhttp3.sse.EventSource

/**
 * The love-coach chat: the current session and its messages, the streamed turns, images, voice input,
 * the drawer's session list and the first-launch guide.
 */
class ChatViewModel(application: Application) : BaseAndroidViewModel(application) {

    /**
     * Some methods change this state with update and copy. Others mutate the lists inside the
     * current value in place, such as records, historySessionList, selectedSession and chatImg,
     * and those in-place changes do not set a new value on the flow.
     */
    val _chatUiState = MutableStateFlow(ChatUiState())
    val chatUiState: StateFlow<ChatUiState> = _chatUiState.asStateFlow()

    /**
     * One orchestrator serves every turn of this view model, and updateSessionArchive also uses it
     * to move a profile scope.
     */
    val turnOrchestrator = TurnOrchestrator(application)

    /**
     * Only startRecordAudio sets this, and as a lateinit it throws if read before the first
     * recording.
     */
    lateinit var audioRecord: AudioRecord
    var mRTASR: RTASR? = null
    /**
     * The IO job that streams microphone audio: startRecordAudio refuses to start a second while
     * it is active, and endAudio joins it.
     */
    private var recordJob: Job? = null

    /** Local ids of messages shown before the server knows them: negative, so they never meet a server id. */
    private val localIds = AtomicLong(-1)

    /** Replies that were stopped or failed: their turn was never saved on the server. */
    private val unsavedReplies = mutableSetOf<Long?>()

    fun switchChat(type: Int) = _chatUiState.update { it.copy(chatType = type) }

    fun inputValueChange(text: String) = _chatUiState.update { it.copy(inputText = text) }

    fun inputModeValueChange(inputMode: Int) = _chatUiState.update { it.copy(inputMode = inputMode) }

    /**
     * A counter rather than a flag: each call yields a new value, so collectors see every request
     * even when nothing else in the state changed.
     */
    fun scrollToBottom() = _chatUiState.update { it.copy(scrollToBottomVersion = it.scrollToBottomVersion + 1) }

    fun scrollToBottomOnComplete() =
        _chatUiState.update { it.copy(scrollToBottomOnCompleteVersion = it.scrollToBottomOnCompleteVersion + 1) }

    /**
     * A null or blank title falls back to the fixed default, so a title of "  " gives "新对话".
     */
    fun sessionTitleForApi(session: ChatSession): String = session.title?.takeIf { it.isNotBlank() } ?: "新对话"

    // ================== drawer: history sessions ==================

    fun changeSessionMode(mode: Int) = _chatUiState.update { it.copy(historySessionMode = mode) }

    /**
     * Mutates the selection set in place without producing a new state value.
     */
    fun clearSelectedSession() = _chatUiState.value.selectedSession.clear()

    fun selectAllSession() {
        val state = _chatUiState.value
        // Toggles: when every session is already selected the selection is emptied, otherwise it
        // is replaced with all loaded ids, skipping sessions whose id is null.
        if (state.allSessionSelected()) {
            state.selectedSession.clear()
        } else {
            state.selectedSession.clear()
            state.selectedSession.addAll(state.historySessionList.mapNotNull { it.id })
        }
    }

    fun editModeSelectSession(session: ChatSession) {
        val id = session.id ?: return
        val selected = _chatUiState.value.selectedSession
        // remove returns false when the id was absent, so one call toggles the id; a session
        // without an id is ignored.
        if (!selected.remove(id)) selected.add(id)
    }

    /** Reloads the drawer's sessions whenever the user changes ([version] is the user info version). */
    fun refreshHistorySession(version: Long) {
        // Without a token the list is emptied and no request is made.
        if (TokenHolder.token == null) {
            _chatUiState.value.historySessionList.clear()
            return
        }
        // The loading flag is raised before the request and lowered in finalFun, while okFun
        // replaces the list contents in place with normalized sessions.
        _chatUiState.update { it.copy(historySessionLoading = true) }
        requestHttp(
            apiFun = { fetchHistorySessions() },
            loading = false,
            finalFun = { _chatUiState.update { it.copy(historySessionLoading = false) } },
            failedFun = { false },
            okFun = { list ->
                val sessions = _chatUiState.value.historySessionList
                sessions.clear()
                sessions.addAll(list.orEmpty().map { ChatModeResolver.normalizeSession(it) })
            },
        )
    }

    fun selectCurSession(session: ChatSession) {
        // Any running stream is cancelled first; since records are cleared next, a late finish
        // from that stream finds no matching id and changes nothing in the new list.
        stopSending()
        _chatUiState.update { it.copy(currentChat = session, mode = session.type, msgListLoading = true, editMsgFlag = 0) }
        _chatUiState.value.records.clear()
        requestHttp(
            apiFun = { fetchSessionMessages(session) },
            loading = false,
            finalFun = { _chatUiState.update { it.copy(msgListLoading = false) } },
            okFun = { list ->
                // Loaded messages are finished ones: the streamed text is the stored content.
                _chatUiState.value.records.addAll(list.orEmpty().map {
                    // Loaded messages are marked stream-done with the stored content as their
                    // received text, so they render like a completed stream; a null content
                    // becomes empty text.
                    it.copy(_state_msgReceiver = mutableStateOf(it.content.orEmpty()), _state_reasoning = mutableStateOf(""), _state_streamDone = true)
                })
                _chatUiState.update { it.copy(forceScrollVersion = it.forceScrollVersion + 1) }
            },
        )
    }

    fun delSession(onSuccess: () -> Unit) {
        // The selection is copied before the request, so toggles made while it runs do not change
        // which ids are sent; an empty selection sends nothing.
        val ids = _chatUiState.value.selectedSession.toList()
        if (ids.isEmpty()) return
        _chatUiState.update { it.copy(delLoading = true) }
        // On success the deleted sessions leave the drawer, the selection is cleared, and when the
        // open chat was among them a new empty chat is started.
        requestHttp(
            apiFun = { RetrofitClient.apiService.delSession(ids) },
            loading = false,
            finalFun = { _chatUiState.update { it.copy(delLoading = false) } },
            okFun = { _ ->
                val state = _chatUiState.value
                state.historySessionList.removeAll { it.id in ids }
                state.selectedSession.clear()
                if (state.currentChat?.id in ids) createNewChatSession()
                onSuccess()
            },
        )
    }

    fun createNewChatSession() {
        // Cancels the stream, then clears the current session, input, edit flag, records and
        // pending images; the drawer list is kept.
        stopSending()
        _chatUiState.update { it.copy(currentChat = null, inputText = "", editMsgFlag = 0) }
        _chatUiState.value.records.clear()
        _chatUiState.value.chatImg.clear()
    }

    private fun replaceSession(session: ChatSession) {
        // The session is normalized, then replaces the drawer entry with the same id or is
        // inserted at the top when new, and becomes the current chat with its mode.
        val normalized = ChatModeResolver.normalizeSession(session)
        val sessions = _chatUiState.value.historySessionList
        val index = sessions.indexOfFirst { it.id == normalized.id }
        if (index >= 0) sessions[index] = normalized else sessions.add(0, normalized)
        _chatUiState.update { it.copy(currentChat = normalized, mode = normalized.type) }
    }

    // ================== mode and archive ==================

    fun updateSessionMode(mode: Int) {
        // The mode is set locally first, so it applies even with no current chat; with a chat, the
        // server's returned session replaces it.
        _chatUiState.update { it.copy(mode = mode) }
        val curChat = _chatUiState.value.currentChat ?: return
        requestHttp(apiFun = { requestSessionModeUpdate(curChat, this, mode) }, loading = false, okFun = { it?.let(::replaceSession) })
    }

    fun updateSessionArchive(archive: ArchiveVO) {
        val chatSession = _chatUiState.value.currentChat
        // With no current chat, a new session is created for the archive instead of updating an
        // existing one.
        if (chatSession == null) {
            createSession("新对话", archive.archiveId) { }
            return
        }
        requestHttp(apiFun = { requestSessionArchiveUpdate(chatSession, this, archive) }, okFun = { session ->
            session ?: return@requestHttp
            val oldScope = CloudSessionScope.profileScope(chatSession)
            val newScope = CloudSessionScope.profileScope(session)
            // The coach's profile of this chat follows it to the girl's archive.
            if (oldScope != newScope) viewModelScope.launch { turnOrchestrator.migrateProfileScope(oldScope, newScope) }
            replaceSession(session)
        })
    }

    fun listCurUserArchive(onLoaded: ((List<ArchiveVO>?) -> Unit)? = null) {
        // onLoaded receives the same list stored in archiveList, which changeCurrentArchive uses
        // to find the archive it needs.
        requestHttp(apiFun = { fetchCurUserArchive() }, loading = false, okFun = { list ->
            _chatUiState.update { it.copy(archiveList = list) }
            onLoaded?.invoke(list)
        })
    }

    /** The archive that the user just created: the chat continues about her. */
    fun changeCurrentArchive(archiveId: Long) {
        // Reloads the archives and updates the chat with the one whose id matches; nothing happens
        // when no archive matches.
        listCurUserArchive { list -> list?.firstOrNull { it.archiveId == archiveId }?.let(::updateSessionArchive) }
    }

    private fun createSession(title: String, archiveId: Long?, onCreated: (ChatSession) -> Unit) {
        // The request uses the current mode. onCreated gets currentChat after replaceSession, that
        // is the normalized session rather than the raw response.
        requestHttp(
            apiFun = { RetrofitClient.apiService.createSession(CreateSession(null, title, _chatUiState.value.mode, archiveId)) },
            okFun = { session ->
                session ?: return@requestHttp
                replaceSession(session)
                onCreated(_chatUiState.value.currentChat!!)
            },
        )
    }

    fun loadDefaultChatTopic() {
        requestHttp(apiFun = { fetchDefaultChatTopic() }, loading = false, failedFun = { false }, okFun = { topics ->
            _chatUiState.update { it.copy(defaultChatTopics = topics.orEmpty()) }
        })
    }

    // ================== sending ==================

    /** Sends [message], or the input text when it is null, with the uploaded images. */
    fun doSendMsg(message: String? = null) {
        val state = _chatUiState.value
        // Checks in order: a reply still streaming, an image still uploading, then empty content.
        if (state.msgSending != null) {
            alertMessage("消息接收中")
            return
        }
        val images = state.chatImg
        if (images.any { it.isUploading }) {
            alertMessage("图片上传中，请稍候")
            return
        }
        val text = (message ?: state.inputText).trim()
        // Only uploaded images with a url are sent; for example text "  " with one failed image
        // trims to empty with nothing sent, so the method returns.
        val sent = images.filter { it.isSuccess && it.url != null }
        if (text.isEmpty() && sent.isEmpty()) return
        val session = state.currentChat
        if (session == null) {
            // A new session takes the first 20 characters of the text as its title, or a fixed
            // image title when only images are sent.
            createSession(text.take(20).ifEmpty { "图片咨询" }, null) { startTurn(it, text, sent) }
        } else {
            startTurn(session, text, sent)
        }
    }

    private fun startTurn(session: ChatSession, text: String, images: List<DaAttachment>) {
        val state = _chatUiState.value
        if (state.editMsgFlag == 1) {
            // Editing replaces the last question: its turn goes first, here and on the server if saved there.
            val saved = lastTurnSaved()
            dropLastTurn()
            if (saved) viewModelScope.launch {
                runCatching { RetrofitClient.apiService.delLastAIMsg(DelLastAIReq(session.id!!, 2)) }
            }
        }
        // url!! holds because doSendMsg passes only images with a url, and regenerate rebuilds
        // attachments from stored images.
        val userImages = images.map { ChatImage(it.url!!, it.attrKey, null) }
        // One decreasing counter serves user, AI and suggestion messages, giving -1, -2, -3 and so
        // on, so no two local messages share an id.
        state.records.add(ChatMessage(id = localIds.getAndDecrement(), content = text, role = ROLE_USER, images = userImages))
        val aiMessage = ChatMessage(id = localIds.getAndDecrement(), content = null, role = ROLE_AI, _state_msgReceiver = mutableStateOf(""))
        state.records.add(aiMessage)
        val controller = LoveCoachMsgController(
            chatSession = session,
            aiMessage = aiMessage,
            userMessageText = text,
            mediaIds = images.mapNotNull { it.attrKey },
            userImages = userImages,
            userMsgType = if (userImages.isEmpty()) "txt" else "img",
        )
        // Images are cleared and msgSending is set before start, so any send made while this one
        // runs is refused.
        state.chatImg.clear()
        _chatUiState.update { it.copy(inputText = "", editMsgFlag = 0, msgSending = controller) }
        scrollToBottom()
        controller.start()
    }

    /** Whether the last turn is on the server: a stopped or failed reply was never saved there. */
    private fun lastTurnSaved() = _chatUiState.value.records.lastOrNull { it.role == ROLE_AI }?.id !in unsavedReplies

    /** Removes the last question with its reply and suggestions from the list; answers the question's text. */
    private fun dropLastTurn(): ChatMessage? {
        val records = _chatUiState.value.records
        val userIndex = records.indexOfLast { it.role == ROLE_USER }
        if (userIndex < 0) return null
        val question = records[userIndex]
        // Removes the last user message and everything after it; for example [U, A, S, U, A, S]
        // with userIndex 3 becomes [U, A, S]. With no user message nothing is removed and null is
        // returned.
        while (records.size > userIndex) records.removeAt(records.size - 1)
        return question
    }

    fun stopSending() {
        // Only the running controller is cancelled; with none, nothing happens.
        _chatUiState.value.msgSending?.cancel()
    }

    /** Asks the last question again, in place of the last reply. */
    fun regenerate(aiMessage: ChatMessage) {
        val state = _chatUiState.value
        val session = state.currentChat ?: return
        // Only the newest AI reply can be regenerated, and only while nothing is streaming.
        if (state.msgSending != null || state.records.lastOrNull { it.role == ROLE_AI }?.id != aiMessage.id) return
        val saved = lastTurnSaved()
        val question = dropLastTurn() ?: return
        viewModelScope.launch {
            // Here the server delete is awaited before the new turn starts; a failure is swallowed
            // and the turn still starts with the old question's text and images.
            if (saved) runCatching { RetrofitClient.apiService.delLastAIMsg(DelLastAIReq(session.id!!, 2)) }
            startTurn(session, question.content.orEmpty(), question.images.orEmpty().map { DaAttachment(attrKey = it.osskey, url = it.url) })
        }
    }

    /** Puts the last question back in the input; the next send replaces it. */
    fun editLastMsg() {
        val question = _chatUiState.value.records.lastOrNull { it.role == ROLE_USER } ?: return
        if (_chatUiState.value.msgSending != null) return
        // editMsgFlag 1 makes the next startTurn replace this turn; inputMode 0 is the same mode
        // endAudio sets when it puts text into the input.
        _chatUiState.update { it.copy(inputText = question.content.orEmpty(), editMsgFlag = 1, inputMode = 0) }
    }

    fun applyTurnSuggestions(result: TurnResult, aiMessage: ChatMessage, aiMessageId: Long?) {
        // Empty suggestions leave any existing row in place; otherwise the old row after the reply
        // is removed before the new one is inserted, so repeated calls do not stack rows.
        if (result.suggestions.isEmpty()) return
        removeSuggestionsForMessage(aiMessageId)
        val records = _chatUiState.value.records
        val index = records.indexOfFirst { it.id == aiMessageId }
        if (index < 0) return
        records.add(index + 1, ChatMessage(id = localIds.getAndDecrement(), content = null, role = ROLE_SUGGESTIONS, _state_suggestions = result.suggestions))
    }

    fun removeSuggestionsForMessage(aiMessageId: Long?) {
        val records = _chatUiState.value.records
        val index = records.indexOfFirst { it.id == aiMessageId }
        // The bounds check and the role check ensure only a suggestion row directly after the
        // reply is removed.
        if (index >= 0 && index + 1 < records.size && records[index + 1].role == ROLE_SUGGESTIONS) records.removeAt(index + 1)
    }

    fun openPushVideo(video: PushVideoCard, onOpen: (Long) -> Unit, onEmpty: () -> Unit) {
        viewModelScope.launch {
            // A numeric videoId is used directly; otherwise the course id is looked up by title,
            // and with no result onEmpty runs instead.
            val courseId = video.videoId.toLongOrNull() ?: resolvePushVideoCourseId(video.title)
            if (courseId == null) {
                onEmpty()
                return@launch
            }
            // Watch tracking and the click report need a current chat, but onOpen runs with or
            // without one.
            _chatUiState.value.currentChat?.let { session ->
                val pushSessionId = CloudSessionScope.pushSessionId(session)
                PushEngagementBridge.beginWatch(PushVideoWatchSession(video.videoId, video.durationSec, pushSessionId))
                EngagementReporter.report(viewModelScope, video.videoId, "click", pushSessionId, videoDurationSec = video.durationSec)
            }
            onOpen(courseId)
        }
    }

    // ================== images ==================

    fun uploadChatImages(files: List<File>) {
        viewModelScope.launch { uploadLoveCoachChatImage(files) }
    }

    fun removeChatImg(attachment: DaAttachment) {
        _chatUiState.value.chatImg.removeAll { it.attrId == attachment.attrId }
    }

    fun retryChatImg(attachment: DaAttachment) {
        // A retry needs the local file: an unparsable URI or a missing file ends the retry and
        // leaves the failed entry in the list.
        val file = attachment._localUri?.let { runCatching { File(URI(it)) }.getOrNull() }?.takeIf { it.exists() } ?: return
        removeChatImg(attachment)
        uploadChatImages(listOf(file))
    }

    // ================== voice input ==================

    fun startAudio() = _chatUiState.update { it.copy(inAudio = true, audioText = "", tempText = "", curActiveAction = 3) }

    fun changeTouchOffset(offset: Offset?) = _chatUiState.update { it.copy(touchOffset = offset) }

    /**
     * The value set here decides endAudio's outcome: 3 sends the text, 2 copies it into the input,
     * and any other value drops it.
     */
    fun changeAudioAction(action: Int) = _chatUiState.update { it.copy(curActiveAction = action) }

    @SuppressLint("MissingPermission")
    fun startRecordAudio() {
        // A second call while the recording job is active does nothing.
        if (recordJob?.isActive == true) return
        val sampleRate = 16000
        // 16 kHz mono 16-bit PCM; the buffer is at least 640 * 4 = 2560 bytes even when the
        // platform minimum is smaller.
        val bufferSize = maxOf(AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 640 * 4)
        audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize)
        // Final results are appended to audioText and clear tempText, while partial results only
        // replace tempText, so audioText grows one final segment at a time.
        val recogniser = RTASR { text, isFinal ->
            _chatUiState.update { if (isFinal) it.copy(audioText = it.audioText + text, tempText = "") else it.copy(tempText = text) }
        }
        mRTASR = recogniser.also { it.start() }
        recordJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                streamRecordedAudio()
            } finally {
                runCatching { audioRecord.stop() }
                audioRecord.release()
                recogniser.stop()
                mRTASR = null
            }
        }
    }

    /** The finger is lifted: send the recognised text, put it in the input to edit, or drop it. */
    fun endAudio() {
        // The action is read before anything else, because cancelAudio later resets it to 0.
        val action = _chatUiState.value.curActiveAction
        _chatUiState.update { it.copy(inAudio = false) }
        viewModelScope.launch {
            // audioText is read only after the recording job has finished, and before cancelAudio
            // clears it.
            recordJob?.join()
            val text = _chatUiState.value.audioText
            cancelAudio()
            when (action) {
                3 -> doSendMsg(text)
                2 -> _chatUiState.update { it.copy(inputText = text, inputMode = 0) }
            }
        }
    }

    fun cancelAudio() {
        _chatUiState.update { it.copy(inAudio = false, audioText = "", tempText = "", touchOffset = null, curActiveAction = 0) }
    }

    override fun onCleared() {
        // Cancels any running stream so it does not outlive the view model.
        stopSending()
        super.onCleared()
    }

    // ================== streams ==================

    /** One streamed reply into [aiMessage] of [chatSession]. */
    abstract inner class StreamController(val chatSession: ChatSession, val aiMessage: ChatMessage) {
        var sending = true

        abstract fun start()

        open fun cancel() {
            // Cancel and error both add the reply to unsavedReplies, so lastTurnSaved later skips
            // the server delete for that turn.
            unsavedReplies += aiMessage.id
            done()
        }

        open fun done() = finish(null)

        open fun onError(e: Throwable) {
            unsavedReplies += aiMessage.id
            // Exceptions go through appHttpSender.handleError; other throwables use their message
            // or a fixed fallback text.
            finish(if (e is Exception) appHttpSender.handleError(e) else e.message ?: "回复失败")
        }

        private fun finish(error: String?) {
            sending = false
            aiMessage._state_streamDone = true
            aiMessage._state_streamErrorContent = error
            // The record keeps the streamed text as its content, so a stopped reply keeps what was
            // already shown.
            aiMessage.content = aiMessage._state_msgReceiver?.value
            val records = _chatUiState.value.records
            val index = records.indexOfFirst { it.id == aiMessage.id }
            // A new instance in place of the old: the plain fields changed inside it, and an equal
            // element set at the same index would not count as a change of the list.
            if (index >= 0) {
                records.removeAt(index)
                records.add(index, aiMessage.copy())
            }
            // msgSending is cleared only if it still holds this controller, so a late finish from
            // an old stream does not clear a newer one.
            _chatUiState.update { if (it.msgSending === this) it.copy(msgSending = null) else it }
        }
    }

    inner class LoveCoachMsgController(
        chatSession: ChatSession,
        aiMessage: ChatMessage,
        val userMessageText: String,
        val mediaIds: List<String>,
        val userImages: List<ChatImage>,
        val userMsgType: String,
    ) : StreamController(chatSession, aiMessage) {
        /**
         * Construction throws when the session has no id.
         */
        val sessionId: Long = chatSession.id!!
        var chatStream: EventSource? = null
        /**
         * The filters belong to this controller, so filtering state from one reply never carries
         * into the next.
         */
        val replyStreamFilter = BffStreamSanitizer.ReplyStreamFilter()
        val thoughtStreamFilter = BffStreamSanitizer.ThoughtStreamFilter()
        var loggedMarkerSuppression = false

        suspend fun persistTurnResult(result: TurnResult) = syncTurnAfterReply(this, result)

        override fun start() {
            // The send runs in viewModelScope, so it is cancelled together with the view model.
            viewModelScope.launch { LoveCoachMsgControllerDoSend(this@ChatViewModel, this@LoveCoachMsgController).doSend() }
        }

        override fun cancel() {
            // The event stream is closed before the shared cancel marks the reply unsaved and
            // finishes it.
            chatStream?.cancel()
            super.cancel()
        }
    }
}
