/*
 * Tests the coach chat on the home screen against the in-process backend, checking both what the
 * UI shows and what the backend stores for sessions and messages. setUp clears every session,
 * signs in one phone number and opens home, so each test starts on an empty chat and its single()
 * lookups on sessions see only its own. assistantReplies reads messages under the backend's lock,
 * because server threads write them while the test reads. The drawer helpers wait until an opening
 * or closing drawer has settled and tap entries through their click action. PhotoEntries records
 * the media store entries that the camera flow creates.
 */
package com.telravio.deepattract.ui.screen

import org.robolectric.Shadows.shadowOf
import org.robolectric.Robolectric
import android.provider.MediaStore
import android.net.Uri
import android.database.Cursor
import android.content.pm.PackageManager
import android.content.ContentValues
import android.content.ContentProvider
import android.Manifest
import android.app.Application
import android.content.ClipboardManager
import androidx.compose.ui.test.hasSetTextAction
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performTextInput
import com.telravio.deepattract.testing.PHONE
import com.telravio.deepattract.ui.navigation.Routes
import com.telravio.deepattract.ui.navigation.TempData
import com.telravio.deepattract.ui.viewmodel.UserInfoViewModel
import com.telravio.deepattract.ui.viewmodel.ChatViewModel
import com.telravio.deepattract.data.model.ChatMessage
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.telravio.deepattract.testing.RunningApp
import com.telravio.deepattract.testing.TestBackend
import com.telravio.deepattract.testing.backendPost
import com.telravio.deepattract.testing.afterFirstRun
import com.telravio.deepattract.testing.openRoute
import com.telravio.deepattract.testing.saveNewArchive
import com.telravio.deepattract.testing.settleDisk
import com.telravio.deepattract.testing.signIn
import com.telravio.deepattract.testing.waitFor
import com.telravio.deepattract.testing.waitForText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The coach chat on the home screen, against the backend replacement's streamed turns. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE)
class ChatJobsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val store get() = TestBackend.backend.store
    private lateinit var app: RunningApp
    private lateinit var token: String

    @Before
    fun setUp() {
        afterFirstRun()
        // Clearing sessions limits counts and single() calls on the store to what the current test
        // sends.
        store.sessions.clear()
        token = signIn("13900000041")
        app = rule.openRoute("home")
        // Waiting for the empty chat's text ensures the input is composed before a test types into
        // it.
        rule.waitForText("说说你们的情况")
    }

    @After
    fun tearDown() {
        app.scenario.close()
        settleDisk()
    }

    /** Read under the backend's lock: its handlers change the messages on the server's threads. */
    private fun assistantReplies() = synchronized(TestBackend.backend.lock) { store.sessions.values.flatMap { it.messages }.filter { it.role == "assistant" } }

    private fun send(text: String) {
        // The first node that accepts text in the unmerged tree is the chat input; the text goes
        // in before the send icon is tapped.
        rule.onAllNodes(hasSetTextAction(), useUnmergedTree = true)[0].performTextInput(text)
        rule.onNodeWithContentDescription("发送", useUnmergedTree = true).performClick()
    }

    @Test
    fun aSentTextGetsTheStreamedAnswerAndTheTurnIsSaved() {
        send("她回消息越来越慢了")
        // The backend reply is awaited first, so its stored content can then be read and searched
        // for on screen.
        rule.waitFor { assistantReplies().isNotEmpty() }
        rule.waitForText("她回消息越来越慢了")
        val reply = assistantReplies().single().content
        // Only an eight-character prefix is searched, so a match does not need the whole stored
        // reply in one text node.
        rule.waitForText(reply.take(8))
        assertEquals("她回消息越来越慢了", store.sessions.values.single().messages.first { it.role == "user" }.content)
    }

    @Test
    fun aFollowUpSuggestionIsSentWhenTapped() {
        send("她最近不理我")
        rule.waitForText("帮我写一条回复")
        rule.onNodeWithText("帮我写一条回复", useUnmergedTree = true).performClick()
        // Two assistant replies mean the tapped suggestion went out as a second user turn in the
        // same session.
        rule.waitFor { assistantReplies().size == 2 }
        assertEquals(listOf("她最近不理我", "帮我写一条回复"), store.sessions.values.single().messages.filter { it.role == "user" }.map { it.content })
    }

    @Test
    fun theFirstLaunchGuideAnalysesWithANewArchiveOrIsSkipped() {
        // As after the welcome and intro pages: the user is known when home first shows.
        fun guide() {
            // Each call closes the running activity and opens a new one at the guide route, so the
            // helper can run twice in one test.
            app.scenario.close()
            app = rule.openRoute("guide")
            rule.waitFor { app.viewModel(UserInfoViewModel::class.java).userInfo.value != null }
            // The flag is set once the user is known and before home opens, and home then shows
            // the guide with its analyse button.
            TempData.firstLauncher = true
            app.navigate("home")
            rule.waitForText("立即分析")
        }
        guide()
        // Skipping the guide must lead back to the plain empty chat.
        rule.onNodeWithText("跳过建立档案，直接提问  >", useUnmergedTree = true).performClick()
        rule.waitForText("说说你们的情况")
        guide()
        rule.onNodeWithText("立即分析", useUnmergedTree = true).performClick()
        rule.saveNewArchive("小雅")
        // Saving goes on to the screenshot upload for the new archive; back from there is the chat with it.
        rule.waitFor { app.nav.currentDestination?.route == Routes.ARCHIVE_UPLOAD_IMAGE }
        // The activity's back dispatcher is called, as a system back press would.
        app.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitForText("说说你们的情况")
        rule.waitForText("小雅")
    }

    @Test
    fun aTopicOnTheEmptyChatIsSent() {
        // A topic tapped on the empty chat becomes the session's first user message.
        rule.onNodeWithText("第一次约会聊什么", useUnmergedTree = true).performClick()
        rule.waitFor { assistantReplies().isNotEmpty() }
        assertEquals("第一次约会聊什么", store.sessions.values.single().messages.first { it.role == "user" }.content)
    }

    @Test
    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
    fun aStreamedReplyThatShrinksIsNotShownFromTheLongerParse() {
        // The test owns this state, so it can change the streamed text without the backend; it
        // ends in a partial marker that must show while this is the text.
        val text = androidx.compose.runtime.mutableStateOf("第一次见面要自然。\n---SUGG")
        // The record is added straight into the view model's list on the UI thread, with id -99
        // and no content, the way a streamed reply would appear.
        rule.runOnUiThread { app.viewModel(ChatViewModel::class.java).chatUiState.value.records.add(ChatMessage(id = -99, content = null, role = "assistant", _state_msgReceiver = text)) }
        rule.waitForText("---SUGG")
        // Every worker of the parse's dispatcher is held, so the shorter text stays unparsed while it shows.
        val workers = maxOf(2, Runtime.getRuntime().availableProcessors())
        val started = CountDownLatch(workers)
        val release = CountDownLatch(1)
        // Each job counts down once it runs and then blocks on release; started.await returns only
        // when every job is running.
        repeat(workers) { GlobalScope.launch(Dispatchers.Default) { started.countDown(); release.await() } }
        started.await()
        try {
            // The text shrinks while no Default thread is free, so no parse of the new text can
            // finish yet.
            rule.runOnUiThread { text.value = "第一次见面要自然。" }
            rule.waitForIdle()
            // The parse of the longer text must not be shown for the shorter one, so no node may
            // contain the marker.
            assertEquals(0, rule.onAllNodesWithText("---SUGG", substring = true, useUnmergedTree = true).fetchSemanticsNodes().size)
        } finally {
            // Release happens in finally, so the Default threads are freed even when the assertion
            // fails; other code shares that dispatcher.
            release.countDown()
        }
        // Once released, the shorter text is parsed and shown.
        rule.waitForText("第一次见面要自然。")
    }

    @Test
    fun theAdvisorCardOpensTheConsultScreen() {
        send("我想找真人导师咨询一下")
        // The card's text gets a longer timeout of 30 seconds.
        rule.waitForText("真人恋爱导师一对一", 30_000)
        rule.onNodeWithText("真人恋爱导师一对一", useUnmergedTree = true).performClick()
        rule.waitFor { app.nav.currentDestination?.route == "ConsultScreen" }
    }

    @Test
    fun aReplyIsCopiedAndRegeneratedInPlace() {
        send("怎么约她出来")
        rule.waitFor { assistantReplies().size == 1 }
        // Waiting for the regenerate icon ensures the reply's action row is composed before its
        // icons are tapped.
        rule.waitFor { rule.onAllNodesWithContentDescription("重新生成", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        val first = assistantReplies().single()
        rule.onNodeWithContentDescription("复制", useUnmergedTree = true).performClick()
        val clipboard = ApplicationProvider.getApplicationContext<Application>().getSystemService(ClipboardManager::class.java)!!
        // The clipboard must hold the stored reply exactly.
        rule.waitFor { clipboard.primaryClip?.getItemAt(0)?.text?.toString() == first.content }
        rule.onNodeWithContentDescription("重新生成", useUnmergedTree = true).performClick()
        // Regenerating replaces the reply in place: one assistant reply remains, and its id is
        // new.
        rule.waitFor { assistantReplies().singleOrNull()?.let { it.id != first.id } == true }
        // The session must still hold just one user turn followed by one assistant turn, so
        // nothing was appended.
        assertEquals(listOf("user", "assistant"), store.sessions.values.single().messages.map { it.role })
    }

    @Test
    fun theDrawerListsSessionsAndStartsANewOne() {
        send("第一次约会聊什么好")
        rule.waitFor { assistantReplies().isNotEmpty() }
        openDrawer()
        // Only the first six characters of the session's title are searched in the drawer.
        rule.waitForText(store.sessions.values.single().title.take(6))
        tap("+ 新建对话")
        rule.waitForText("说说你们的情况")
    }

    /** The drawer's content is composed while it is closed too; once open, its scrim offers to close it. */
    private fun drawerOpen() = rule.onAllNodesWithContentDescription("Close navigation menu", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    /** Opens the drawer once a closing one has settled: opening and closing each reset the manage mode. */
    private fun openDrawer() {
        // Opening is only started once no drawer is open; the exact order of the three steps lets
        // the open, and its reset of manage mode, settle first.
        rule.waitFor { !drawerOpen() }
        rule.onNodeWithContentDescription("历史会话", useUnmergedTree = true).performClick()
        // The scrim's close description appears only while the drawer is open.
        rule.waitFor { drawerOpen() }
        rule.waitForText("最近对话")
    }

    /** The drawer is composed while it slides in, so its entries are tapped by their click action, not by a touch. */
    private fun tap(text: String) {
        // onLast takes the last matching node, so the second tap on a delete label lands on the
        // confirm dialog's button, not the bar's.
        val node = rule.onAllNodesWithText(text, useUnmergedTree = true).onLast()
        (if (SemanticsActions.OnClick in node.fetchSemanticsNode().config) node else node.onParent()).performSemanticsAction(SemanticsActions.OnClick)
    }

    @Test
    fun aSessionOpensWithItsMessagesAndManagedSessionsAreDeleted() {
        // Three sessions are created through the backend API with this user's token, and their ids
        // come back in the same order as the titles.
        val ids = listOf("约会复盘", "冷战怎么办", "表白时机").map { title ->
            JsonParser.parseString(backendPost(token, "business/session/createSession", """{"title":"$title"}""")).asJsonObject["data"].asJsonObject["id"].asLong
        }
        // One saved turn in the first session gives it an assistant message that must show when
        // the session opens.
        backendPost(token, "business/session/saveChatTurn", """{"sessionId":${ids[0]},"msg":"周末约会顺利吗","assistant_msg":"先回顾她最开心的瞬间"}""")
        // The drawer loads the list when the signed-in user is known, so the app starts again to see the new ones.
        app.scenario.close()
        app = rule.openRoute("home")
        openDrawer()
        rule.waitForText("约会复盘")
        tap("约会复盘")
        rule.waitForText("先回顾她最开心的瞬间")
        openDrawer()
        tap("管理")
        rule.waitForText("全选")
        tap("冷战怎么办")
        tap("删除 (1)")
        rule.waitForText("确认删除以下对话？")
        tap("删除 (1)")
        // Sessions are keyed by id, so the second id leaving the store shows that the delete
        // reached the backend.
        rule.waitFor { ids[1] !in store.sessions }
        rule.waitForText("管理")
        tap("管理")
        rule.waitForText("全选")
        // Select-all covers the two sessions that remain, so the delete label counts 2 and the
        // store must end empty.
        tap("全选")
        tap("删除 (2)")
        rule.waitForText("确认删除以下对话？")
        tap("删除 (2)")
        rule.waitFor { store.sessions.isEmpty() }
    }

    /** Holds what the camera would write to: the photo entries that the app makes in the media store. */
    class PhotoEntries : ContentProvider() {
        /**
         * Every URI that insert hands out is kept here, so the test can count entries and compare
         * them with the camera intent.
         */
        val inserted = mutableListOf<Uri>()
        override fun onCreate() = true
        /**
         * Appends a count starting at 1 to the given URI; the first insert on a URI u returns u/1
         * and the second returns u/2.
         */
        override fun insert(uri: Uri, values: ContentValues?) = Uri.withAppendedPath(uri, "${inserted.size + 1}").also { inserted += it }
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun aPhotoTakenAfterTheCameraIsAllowedHasOneEntry() {
        // Registering the provider under MediaStore.AUTHORITY routes the app's media store inserts
        // to this instance.
        val photos = Robolectric.setupContentProvider(PhotoEntries::class.java, MediaStore.AUTHORITY)
        rule.onNodeWithContentDescription("图片", useUnmergedTree = true).performClick()
        rule.waitForText("拍照")
        rule.onNodeWithText("拍照", useUnmergedTree = true).performClick()
        rule.waitForIdle()
        // Before the camera permission is granted, tapping take photo must create no entry.
        assertEquals(emptyList<Uri>(), photos.inserted)
        // The user allows the camera; the app then takes the photo.
        app.scenario.onActivity {
            shadowOf(it.application).grantPermissions(Manifest.permission.CAMERA)
            val asked = shadowOf(it).lastRequestedPermission
            // The result goes back to the last request with its own code and permissions and a
            // GRANTED result, as the system dialog would answer.
            it.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        }
        rule.waitForIdle()
        // Exactly one entry after the grant: the photo is created once, not again for the earlier
        // tap.
        assertEquals(1, photos.inserted.size)
        // The camera intent's EXTRA_OUTPUT must be the entry that was inserted.
        app.scenario.onActivity { assertEquals(photos.inserted.single(), shadowOf(it).nextStartedActivityForResult.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)) }
    }
}
