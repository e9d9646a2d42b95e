/*
 * Exercises ChatViewModel's send, stop, edit, regenerate, image, voice and session-setting jobs
 * against TestBackend, with no screen involved. setUp clears the backend's sessions and signs in
 * one phone before building a new ChatViewModel, so the store's single session is the one the
 * current test made. Tests watch chatUiState through records() and sending() and confirm what was
 * saved by reading that session's messages in the store.
 */
package com.telravio.deepattract.ui.viewmodel

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.telravio.deepattract.testing.TestBackend
import com.telravio.deepattract.testing.afterFirstRun
import com.telravio.deepattract.testing.backendPost
import com.telravio.deepattract.testing.settleDisk
import com.telravio.deepattract.testing.signIn
import com.telravio.deepattract.testing.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The chat's jobs that the screen hands to ChatViewModel, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class ChatViewModelJobsTest {
    private val store get() = TestBackend.backend.store
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var token: String
    /**
     * Built in setUp only after the sessions are cleared and the phone is signed in.
     */
    private lateinit var vm: ChatViewModel

    @Before
    fun setUp() {
        afterFirstRun()
        store.sessions.clear()
        token = signIn("13900000091")
        vm = ChatViewModel(app)
    }

    @After
    fun tearDown() {
        settleDisk()
    }

    private fun records() = vm.chatUiState.value.records
    /**
     * A send is in flight while msgSending is set; most waits pair this with a check on the store.
     */
    private fun sending() = vm.chatUiState.value.msgSending != null

    @Test
    fun aReplyAskingForVideosCarriesPushCardsThatOpenTheirCourse() {
        vm.doSendMsg("约会总冷场，给我推荐视频")
        // The prompt asks for videos so the reply carries push cards; the longer timeout covers
        // the whole streamed reply.
        waitUntil(20_000) { records().lastOrNull { it.role == "assistant" }?._state_pushVideos.orEmpty().isNotEmpty() }
        val video = records().last { it.role == "assistant" }._state_pushVideos.orEmpty().first()
        var opened: Long? = null
        // openPushVideo hands the course id to onOpen, and the test checks that id against the
        // store's courses.
        vm.openPushVideo(video, onOpen = { opened = it }, onEmpty = {})
        waitUntil { opened != null }
        assertTrue(store.courses.any { it.id == opened })
    }

    @Test
    fun stopEndsTheReplyWhileItStreams() {
        vm.doSendMsg("她最近回复很冷淡，我该怎么办才好呢")
        // Waits until some reply text has arrived, so the stop lands while the reply is streaming.
        waitUntil { records().any { it.role == "assistant" && !it._state_msgReceiver?.value.isNullOrEmpty() } }
        vm.stopSending()
        // Checked with no wait: stopSending clears msgSending at once and marks the partial reply
        // as done.
        assertTrue(!sending())
        val reply = records().last { it.role == "assistant" }
        assertTrue(reply._state_streamDone)
    }

    @Test
    fun editingTheLastQuestionSendsItInPlaceOfTheOldTurn() {
        vm.doSendMsg("怎么约她")
        // Two saved messages, the question and its reply, mark the first turn as complete.
        waitUntil(20_000) { !sending() && store.sessions.values.singleOrNull()?.messages?.size == 2 }
        vm.editLastMsg()
        assertEquals("怎么约她", vm.chatUiState.value.inputText)
        vm.inputValueChange("怎么约她周末看电影")
        // Called without an argument, so it sends the edited input text.
        vm.doSendMsg()
        waitUntil(20_000) { !sending() && store.sessions.values.single().messages.firstOrNull()?.content == "怎么约她周末看电影" }
        // Still two messages: the edited question replaced the old turn rather than adding a third
        // and a fourth.
        assertEquals(listOf("user", "assistant"), store.sessions.values.single().messages.map { it.role })
    }

    @Test
    fun regeneratingAStoppedReplyKeepsTheSavedTurnBeforeIt() {
        vm.doSendMsg("第一次见面该穿什么")
        waitUntil(20_000) { !sending() && store.sessions.values.singleOrNull()?.messages?.size == 2 }
        vm.doSendMsg("她最近回复很冷淡，我该怎么办才好呢")
        // Waits for reasoning text so the stop below cuts the second reply partway through.
        waitUntil { records().last { it.role == "assistant" }._state_reasoning?.value.orEmpty().isNotEmpty() }
        vm.stopSending()
        vm.regenerate(records().last { it.role == "assistant" })
        // Four messages: the first turn is kept and the regenerated second turn is saved once.
        waitUntil(20_000) { !sending() && store.sessions.values.single().messages.size == 4 }
        assertEquals("第一次见面该穿什么", store.sessions.values.single().messages.first().content)
    }

    @Test
    fun imagesGoWithTheTurn() {
        val shot = java.io.File.createTempFile("chat-", ".png").apply { writeBytes(com.telravio.stubs.backend.png(0xFF224466.toInt(), 30, 60)) }
        val extra = java.io.File.createTempFile("chat-", ".png").apply { writeBytes(com.telravio.stubs.backend.png(0xFF664422.toInt(), 30, 60)) }
        vm.uploadChatImages(listOf(shot, extra))
        // Both uploads must succeed before one is removed, which leaves a single image for the
        // turn.
        waitUntil { vm.chatUiState.value.chatImg.size == 2 && vm.chatUiState.value.chatImg.all { it.isSuccess } }
        vm.removeChatImg(vm.chatUiState.value.chatImg.last())
        vm.doSendMsg("帮我看看这段聊天")
        // Waits for the send to end with a finished reply before its reasoning is read.
        waitUntil(20_000) { !sending() && records().any { it._state_streamDone } }
        // The coach's thinking names the screenshot that the turn carried.
        assertTrue(records().last { it.role == "assistant" }._state_reasoning?.value.orEmpty().contains("1张截图"))
        // Regenerating asks the same question again, with its screenshot.
        val first = records().last { it.role == "assistant" }
        vm.regenerate(first)
        // Waits for an assistant record with a new id, which must also have finished streaming.
        waitUntil(20_000) { !sending() && records().lastOrNull { it.role == "assistant" }?.let { it.id != first.id && it._state_streamDone } == true }
        assertTrue(records().last { it.role == "assistant" }._state_reasoning?.value.orEmpty().contains("1张截图"))
    }

    @Test
    fun voiceInputIsCancelledEditedOrSent() {
        // Each hold runs the whole press cycle; action picks the release gesture, and null means a
        // plain release.
        fun hold(action: Int?) {
            vm.startAudio()
            vm.startRecordAudio()
            action?.let { vm.changeAudioAction(it) }
            vm.endAudio()
        }
        // Action 1 cancels: the audio state resets to action 0 and no record is added.
        hold(1)
        waitUntil { !vm.chatUiState.value.inAudio && vm.chatUiState.value.curActiveAction == 0 }
        assertTrue(records().isEmpty())
        // Action 2 puts the text starting with "语音输入" into the input without sending it.
        hold(2)
        waitUntil { vm.chatUiState.value.inputText.startsWith("语音输入") }
        assertTrue(records().isEmpty())
        // A plain release sends the text, so it reaches the store as the session's first message.
        hold(null)
        waitUntil(20_000) { store.sessions.values.singleOrNull()?.messages?.firstOrNull()?.content?.startsWith("语音输入") == true }
    }

    @Test
    fun theChatModeAndItsArchiveAreKeptOnTheSession() {
        // Reads the new archive's id from data.archiveId in the add response.
        val archive = JsonParser.parseString(backendPost(token, "business/archive/add", """{"name":"小雅"}""")).asJsonObject["data"].asJsonObject["archiveId"].asLong
        vm.doSendMsg("你好")
        // Waits for the first turn to give the chat a session id before any setting is changed on
        // it.
        waitUntil(20_000) { !sending() && vm.chatUiState.value.currentChat?.id != null }
        vm.changeCurrentArchive(archive)
        waitUntil { store.sessions.values.single().archiveId == archive }
        // The mode is checked as the session's type field in the store.
        vm.updateSessionMode(1)
        waitUntil { store.sessions.values.single().type == 1 }
    }
}
