/*
 * Checks rules that the archive and LoveUp view models rest on: the percentile curve in
 * ScoreCalcUtils, score parsing in SICardAnalyzeReportDetail, the analyzing view model's stop on a
 * failed card, the archive name check and the order of attachment uploads. Each test runs after
 * afterFirstRun with one phone signed in. Tests that need server data post to TestBackend or edit
 * its store directly.
 */
package com.telravio.deepattract.ui.viewmodel

import com.google.gson.Gson
import com.telravio.deepattract.data.model.C_SICDim
import com.telravio.deepattract.data.model.SICardAnalyzeReportDetail
import com.telravio.deepattract.testing.TestBackend
import com.telravio.deepattract.testing.afterFirstRun
import com.telravio.deepattract.testing.backendPost
import com.telravio.deepattract.testing.settleDisk
import com.telravio.deepattract.testing.signIn
import com.telravio.deepattract.testing.waitUntil
import com.telravio.deepattract.util.ScoreCalcUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules that the archive and LoveUp jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class ArchiveLoveUpRulesTest {
    private val store get() = TestBackend.backend.store
    private lateinit var token: String

    @Before
    fun setUp() {
        afterFirstRun()
        token = signIn("13900000081")
    }

    @After
    fun tearDown() {
        settleDisk()
    }

    @Test
    fun percentileIsTheLogisticCurveWithFixedEndsAndNothingForBadInput() {
        // 88.08 is 100/(1+e^-2), so the curve is centred on 50 with 25 points to each unit of
        // slope; the ends are pinned at 0 and 100, the input is trimmed, and out-of-range or
        // unparsable input gives 0.00 rather than throwing.
        assertEquals("50.00", ScoreCalcUtils.scoreToPercentile("50"))
        assertEquals("88.08", ScoreCalcUtils.scoreToPercentile(" 75 "))
        assertEquals("0.00", ScoreCalcUtils.scoreToPercentile("0"))
        assertEquals("100.00", ScoreCalcUtils.scoreToPercentile("100"))
        assertEquals("0.00", ScoreCalcUtils.scoreToPercentile("101"))
        assertEquals("0.00", ScoreCalcUtils.scoreToPercentile("高"))
        assertEquals("0.00", ScoreCalcUtils.scoreToPercentile(""))
    }

    @Test
    fun aCardReportSkipsScoresThatDoNotParse() {
        val report = Gson().fromJson("""{"chat":{"score":"80"},"dating":{"score":""},"image":{"score":"待定"}}""", SICardAnalyzeReportDetail::class.java)
        assertEquals(80, report.avgScore())
        // Only chat's 80 parses, so avgScore is 80; the two dimensions whose scores do not parse
        // come back from minScore(2) as the lowest, dating before image.
        assertEquals(listOf(C_SICDim.dating, C_SICDim.image), report.minScore(2).map { it._enum })
        // A report with no dimensions averages to 0.
        assertEquals(0, Gson().fromJson("{}", SICardAnalyzeReportDetail::class.java).avgScore())
    }

    @Test
    fun theWaitEndsWhenTheAnalysisFails() {
        backendPost(token, "business/loveCard/generateSelfImprovement", """{"stuckProblems":"不会聊天","scenario":"刚认识","emotionalState":"焦虑"}""")
        // last() picks the card just generated; marking it failed in the store is what the view
        // model's poll reads.
        val card = store.cards.values.last()
        card.status = "failed"
        val vm = LoveUpCardAnalyzingViewModel()
        vm.setLoadData("sic", card.id)
        waitUntil { vm.uiState.value.data?.status == "failed" }
        // Once a failed status arrives, progress is set to 100 and the poll flag is cleared.
        assertEquals(100.0, vm.uiState.value.progress, 0.0)
        assertTrue(!vm.poll.get())
    }

    @Test
    fun anArchiveWithoutANameIsNotSaved() {
        val vm = CreateArchiveViewModel()
        val before = store.archives.size
        var saved = false
        // The callback records whether save reported success.
        vm.save { saved = true }
        assertEquals("请输入她的昵称", vm.baseUiState.value.alertMessage)
        assertTrue(!saved)
        // The archive count is unchanged, so nothing was sent to the backend's archive store.
        assertEquals(before, store.archives.size)
    }

    @Test
    fun uploadsKeepTheirOrderAndReplaceTheirPlaceholders() {
        val vm = ArchiveUploadImageViewModel()
        val files = (1..3).map { n ->
            java.io.File.createTempFile("shot$n-", ".png").apply { writeBytes(com.telravio.stubs.backend.png(0xFF000000.toInt() + n, 10 * n, 10)) }
        }
        vm.uploadAttachment(files)
        // Right after the call, all three placeholders are already in the list and marked as
        // uploading.
        assertEquals(3, vm.uiState.value.attachments.count { it.isUploading })
        waitUntil { vm.uiState.value.attachments.all { it.isSuccess } }
        assertEquals(files.map { it.name }, vm.uiState.value.attachments.map { it.attrName })
        // Names and sort numbers follow the order of the input list, not the order in which
        // uploads finish.
        assertEquals(listOf(0, 1, 2), vm.uiState.value.attachments.map { it.sort })
    }
}
