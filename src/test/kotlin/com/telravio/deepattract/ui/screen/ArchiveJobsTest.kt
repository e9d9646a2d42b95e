/*
 * Exercises the archive screens against the in-process backend and reads the backend's store to
 * check what the app saved. Before each test, setUp clears all archives and signs in one fixed
 * phone number, so lookups by name see only that test's records. createArchive drives the create
 * form with next=back, then waits for the backend record and for the list to show the name, so
 * later steps can tap it. The last test hands two generated images to the upload screen's view
 * model, starts an analysis and compares the result screen with the stored analysis.
 */
package com.telravio.deepattract.ui.screen

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.telravio.deepattract.testing.PHONE
import com.telravio.deepattract.testing.RunningApp
import com.telravio.deepattract.testing.TestBackend
import com.telravio.deepattract.testing.afterFirstRun
import com.telravio.deepattract.testing.openRoute
import com.telravio.deepattract.testing.saveNewArchive
import com.telravio.deepattract.testing.settleDisk
import com.telravio.deepattract.testing.signIn
import com.telravio.deepattract.testing.waitForText
import com.telravio.deepattract.testing.waitFor
import com.telravio.deepattract.ui.viewmodel.ArchiveUploadImageViewModel
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Archives, the screenshot analysis and its result, through their screens against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE)
class ArchiveJobsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val store get() = TestBackend.backend.store
    private lateinit var app: RunningApp

    @Before
    fun setUp() {
        afterFirstRun()
        // The store is shared by all tests on the same backend, so clearing its archives keeps the
        // single() lookups below from meeting leftovers.
        store.archives.clear()
        signIn("13900000021")
    }

    @After
    fun tearDown() {
        // app is set only inside each test, so without this check a test that failed before
        // openRoute would throw again here and hide the first error.
        if (::app.isInitialized) app.scenario.close()
        settleDisk()
    }

    /**
     * Filters the raw map of each archive by its name entry, so an unknown name gives an empty
     * list, not an error.
     */
    private fun archivesNamed(name: String) = store.archives.values.filter { it["name"] == name }

    private fun createArchive(name: String) {
        app.navigate("createArchive?next=back")
        rule.saveNewArchive(name)
        rule.waitUntil(10_000) { archivesNamed(name).isNotEmpty() }
        rule.waitForText(name)
    }

    @Test
    fun createAnArchiveThenEditIt() {
        app = rule.openRoute("archiveList")
        createArchive("小雅")
        // The test types only the name, so this is the age range that the form submits without
        // further input.
        assertEquals("23-26岁", archivesNamed("小雅").single()["ageRange"])

        rule.onNodeWithText("小雅", useUnmergedTree = true).performClick()
        rule.waitForText("编辑档案")
        // The edit form is cleared only after the old name has appeared, so the loaded value
        // cannot overwrite the typed one.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("小雅", useUnmergedTree = true).fetchSemanticsNodes().size > 0 }
        rule.onAllNodes(hasSetTextAction())[0].performTextClearance()
        // Index 0 is the name field here; clearing it first makes the saved name exactly the new
        // one.
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("小静")
        rule.onNodeWithText("保存").performScrollTo().performClick()
        rule.waitUntil(10_000) { archivesNamed("小静").isNotEmpty() }
        // An edit must change the same record, so no archive keeps the old name.
        assertEquals(emptyList<Any>(), archivesNamed("小雅"))
    }

    @Test
    fun setTheDefaultThenSelectAndDelete() {
        app = rule.openRoute("archiveList")
        createArchive("小雅")
        createArchive("小静")
        val second = archivesNamed("小静").single()["archiveId"]
        rule.onNodeWithText("设为默认", useUnmergedTree = true).performClick()
        // Success is read from the backend user's defaultArchiveId, which must equal the second
        // archive's id.
        rule.waitUntil(10_000) { store.users.values.single { it.phone == "13900000021" }.defaultArchiveId == second }
        rule.waitForText("默认档案选择成功")

        rule.onNodeWithText("管理").performClick()
        rule.onNodeWithText("小雅", useUnmergedTree = true).performClick()
        rule.onNodeWithText("删除 (1)").performClick()
        rule.onNodeWithText("确定").performClick()
        rule.waitUntil(10_000) { archivesNamed("小雅").isEmpty() }
        assertEquals(1, archivesNamed("小静").size)
    }

    @Test
    fun uploadScreenshotsAnalyseAndReadTheResult() {
        app = rule.openRoute("archiveList")
        createArchive("小雅")
        // The id is cast to Long because the store's archives map is keyed by it, and the last
        // assertion reads it back that way.
        val id = archivesNamed("小雅").single()["archiveId"] as Long
        app.navigate("archiveUploadImage/$id")
        rule.waitForText("上传聊天截图")
        // The picker hands its files to the screen's view model, as the gallery would.
        val vm = ViewModelProvider(app.nav.currentBackStackEntry!!)[ArchiveUploadImageViewModel::class.java]
        val shots = listOf("shot1", "shot2").map { name ->
            File.createTempFile(name, ".png").apply { writeBytes(com.telravio.stubs.backend.png(0xFF336699.toInt(), 40, 80)) }
        }
        // runOnIdle calls the view model on the UI thread once composition is idle.
        rule.runOnIdle { vm.uploadAttachment(shots) }
        rule.waitFor { vm.uiState.value.attachments.count { it.isSuccess } == 2 }
        rule.onNodeWithText("开始分析").performClick()
        // currentDestination holds the graph's route template, not the filled-in route, so the
        // pattern is compared.
        rule.waitFor { app.nav.currentDestination?.route == "archiveAnalyzeResult/{analyzeId}" }
        val analysis = store.analyses.values.single()
        rule.waitForText(analysis.data["stageName"] as String)
        // The archive must point to the new analysis through lastAnalyzeId.
        assertEquals(analysis.id, store.archives[id]!!["lastAnalyzeId"])
    }
}
