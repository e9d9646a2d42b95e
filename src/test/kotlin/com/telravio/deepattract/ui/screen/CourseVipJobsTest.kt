/*
 * Tests the course tab, a course's page and the pay pages against the in-process backend, checking
 * the UI together with the orders, collects and users in the backend store. Each test signs in one
 * fixed phone number. orders() filters the shared order list by product type and by that phone's
 * user, so other tests' orders are ignored. The pay tests end on the failure text with one pending
 * order, and the VIP code stays basic. The last test drives the video player with touches placed
 * from the time label's bounds, then checks that the status bars hide in full screen and return
 * after the back button.
 */
package com.telravio.deepattract.ui.screen

import androidx.compose.ui.test.click
import androidx.compose.ui.test.doubleClick
import org.junit.Assert.assertTrue
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.ViewCompat
import androidx.compose.ui.unit.dp
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import com.telravio.deepattract.testing.PHONE
import com.telravio.deepattract.testing.RunningApp
import com.telravio.deepattract.testing.TestBackend
import com.telravio.deepattract.testing.afterFirstRun
import com.telravio.deepattract.testing.openRoute
import com.telravio.deepattract.testing.settleDisk
import com.telravio.deepattract.testing.signIn
import com.telravio.deepattract.testing.waitFor
import com.telravio.deepattract.testing.waitForShown
import com.telravio.deepattract.testing.waitForText
import java.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The course tab, a course's page and the pay pages, with payments that the stand-ins answer unpaid. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE)
class CourseVipJobsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val store get() = TestBackend.backend.store
    private val phone = "13900000071"
    private lateinit var app: RunningApp

    @Before
    fun setUp() {
        afterFirstRun()
        signIn(phone)
    }

    @After
    fun tearDown() {
        app.scenario.close()
        settleDisk()
    }

    /**
     * Each order's user is looked up by userId; an order whose user is missing gives null and is
     * left out.
     */
    private fun orders(type: String) = store.orders.filter { it.productType == type && store.users[it.userId]?.phone == phone }

    /**
     * Ticks the agreement row of the pay bar (a touch there would land on its link). The agreement
     * dialog's linked text never settles in a dialog under a fixed screen size (robolectric#8460).
     */
    private fun agree(text: String) = rule.onNodeWithText(text, substring = true).performSemanticsAction(SemanticsActions.OnClick)

    @Test
    fun aFreeCourseOpensFromTheListAndALockedOneIsUnlockedUnpaid() {
        app = rule.openRoute("home")
        rule.onNodeWithText("感情提升", useUnmergedTree = true).performClick()
        val free = store.courses.first { it.pro == 0 && it.banner == 0 && it.recommended == 0 }
        rule.waitForText(free.title)
        rule.onNodeWithText(free.title, useUnmergedTree = true).performScrollTo().performClick()
        rule.waitForText(free.descr)
        // Back from the course page returns to the course list, where the locked course is
        // searched next.
        app.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        val locked = store.courses.first { it.pro == 1 && it.banner == 0 && it.recommended == 0 }
        rule.waitForText(locked.title)
        rule.onNodeWithText(locked.title, useUnmergedTree = true).performScrollTo().performClick()
        rule.waitForText("解锁全部课程")
        rule.waitForText("解锁永久通行证")
        agree("付款即表示同意")
        rule.onNodeWithText("¥199 解锁永久通行证", useUnmergedTree = true).performClick()
        rule.waitForText("支付失败")
        // The failed payment leaves exactly one course_all order for this user, still pending.
        assertEquals(listOf("pending"), orders("course_all").map { it.status })
    }

    @Test
    fun twoSearchesInARowEachShowTheirOwnResults() {
        app = rule.openRoute("home")
        rule.onNodeWithText("感情提升", useUnmergedTree = true).performClick()
        rule.waitForText("识别拒绝信号")
        // The chat's page, with its input, stays composed before this one.
        val searchBox = rule.onAllNodes(hasSetTextAction(), useUnmergedTree = true).onLast()
        fun search(text: String, gone: String) {
            searchBox.performTextClearance()
            searchBox.performTextInput(text)
            rule.onNodeWithText("搜索", useUnmergedTree = true).performClick()
            // Each search waits until the given title is gone, which shows the list has been
            // replaced by the new results.
            rule.waitFor { rule.onAllNodesWithText(gone, useUnmergedTree = true).fetchSemanticsNodes().isEmpty() }
        }
        search("冷场", gone = "识别拒绝信号")
        rule.onNodeWithText("让聊天不冷场", useUnmergedTree = true).assertExists()
        // Neither search matches a pro course, so the two pro lists are equal.
        search("约会", gone = "让聊天不冷场")
    }

    @Test
    fun recentCollectsAreThoseOfTheLastWeek() {
        val user = store.users.values.single { it.phone == phone }
        // Destructures the first two courses that are neither banner nor recommended; this throws
        // if fewer than two exist.
        val (week, older) = store.courses.filter { it.banner == 0 && it.recommended == 0 }.take(2)
        // Collects are keyed by the pair of user id and course id, and the value is a date-time
        // text; 6 days back falls inside a week.
        store.collects[user.id to week.id] = LocalDate.now().minusDays(6).toString() + " 10:00:00"
        // One month and two days back is at least 30 days ago, so this collect falls outside the
        // recent filter.
        store.collects[user.id to older.id] = LocalDate.now().minusMonths(1).minusDays(2).toString() + " 10:00:00"
        app = rule.openRoute("CourseCollectScreen")
        // The unfiltered list shows all collects, so the older course must appear before the
        // filter is tapped.
        rule.waitForText(older.title)
        rule.onNodeWithText("最近收藏", useUnmergedTree = true).performClick()
        rule.waitFor { rule.onAllNodesWithText(older.title, useUnmergedTree = true).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText(week.title, useUnmergedTree = true).assertExists()
    }

    @Test
    fun aVipBoughtOnTheDetailPageIsAnsweredUnpaid() {
        app = rule.openRoute("vipDetail")
        // The chosen card's button keeps an animation running; the test moves the clock.
        rule.mainClock.autoAdvance = false
        rule.waitForShown("月卡")
        rule.onNodeWithText("月卡", useUnmergedTree = true).performClick()
        rule.waitForShown("立即开通")
        agree("我已阅读并同意")
        // substring matching finds the button even though its text holds more than these words.
        rule.onNodeWithText("立即开通", substring = true, useUnmergedTree = true).performClick()
        rule.waitForShown("支付失败")
        assertEquals(listOf("pending"), orders("vip").map { it.status })
        // The VIP code stays basic, so the failed payment granted no membership.
        assertEquals("basic", store.users.values.single { it.phone == phone }.vipCode)
    }

    @Test
    fun aFreeCourseVideoSeeksWhereTheSliderIsLetGoAndGivesTheBarsBackAfterFullScreen() {
        val free = store.courses.first { it.pro == 0 }
        app = rule.openRoute("CourseDetail/${free.id}")
        val time = rule.onNodeWithText(" / ", substring = true, useUnmergedTree = true)
        // Parses the label "m:ss / m:ss" into [elapsed, total] seconds; "1:05 / 3:20" gives [65,
        // 200].
        fun seconds() = time.fetchSemanticsNode().config[SemanticsProperties.Text].first().text.split(" / ")
            .map { it.split(":").let { (m, s) -> m.toInt() * 60 + s.toInt() } }
        // A total above zero is required, so the fractions of it used below are not all zero.
        rule.waitFor { rule.onAllNodesWithText(" / ", substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() && seconds()[1] > 0 }
        // A double tap on the picture plays it.
        time.performTouchInput { doubleClick(Offset(centerX, centerY - 50.dp.toPx())) }
        rule.waitFor { seconds()[0] >= 1 }
        // The slider starts 10 dp after the time and ends 41 dp before the screen's edge.
        val screenWidth = rule.onAllNodes(isRoot()).onFirst().fetchSemanticsNode().size.width
        val bounds = time.fetchSemanticsNode().boundsInRoot
        time.performTouchInput {
            // Touch coordinates are local to the time label, so its width plus 10 dp plus one
            // pixel is just inside the slider's start.
            val start = width + 10.dp.toPx() + 1
            down(Offset(start, centerY))
            // A small move first starts the drag before the jump to the target.
            moveBy(Offset(20f, 0f))
            // The slider spans screenWidth - bounds.right - 51 dp, that is 10 dp plus 41 dp; half
            // of it puts the finger at the middle. With 1080 px, right 400 px and 134 px for 51
            // dp, the finger lands 273 px in.
            moveTo(Offset(start + (screenWidth - bounds.right - 51.dp.toPx()) / 2, centerY))
        }
        // Playback goes on while the finger holds the thumb.
        val held = seconds()[0]
        rule.waitFor { seconds()[0] >= held + 2 }
        time.performTouchInput { up() }
        rule.waitForIdle()
        // After release, playback must sit between 40% and 60% of the total; with a total of 200 s
        // that is 80..120 s.
        assertTrue(seconds().let { (at, of) -> at in of * 4 / 10..of * 6 / 10 })

        // The full-screen icon (25 dp) ends the row, 6 dp before the screen's edge.
        time.performTouchInput { click(Offset(screenWidth - bounds.left - 18.5.dp.toPx(), centerY)) }
        fun barsShown(): Boolean {
            var shown = false
            // onActivity runs on the main thread, so the result is carried out through a local
            // var.
            app.scenario.onActivity { shown = ViewCompat.getRootWindowInsets(it.window.decorView)!!.isVisible(WindowInsetsCompat.Type.statusBars()) }
            return shown
        }
        // Full screen must hide the status bars.
        rule.waitFor { !barsShown() }
        // A tap on the picture, below and left of its speed chip ("1.0X"), shows the full-screen
        // bar with its back button for two seconds of the clock that the test moves.
        rule.mainClock.autoAdvance = false
        // The offset is local to the speed chip: 100 dp left of it and 100 dp below its top.
        rule.onNodeWithText("X", substring = true, useUnmergedTree = true).performTouchInput { click(Offset(-100.dp.toPx(), 100.dp.toPx())) }
        rule.waitFor { rule.onAllNodesWithContentDescription("返回", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("返回", useUnmergedTree = true).performClick()
        // The back button must bring the status bars back.
        rule.waitFor { barsShown() }
    }
}
