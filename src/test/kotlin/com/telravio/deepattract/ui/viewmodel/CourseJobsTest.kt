/*
 * Drives the course list, detail, collection, history, unlock, order and VIP view models against
 * TestBackend. setUp signs in one fixed phone, and user() finds that user in the store so
 * collections, views and orders can be matched by its id. Each test builds its view models
 * directly, waits on their UI state and then checks what the backend store recorded. The payment
 * tests stop after prepay and hand onPayEnd an unpaid result or an order already marked failed, so
 * none of their orders ends as paid.
 */
package com.telravio.deepattract.ui.viewmodel

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.telravio.deepattract.data.local.DataStoreManager
import com.telravio.deepattract.testing.TestBackend
import com.telravio.deepattract.testing.afterFirstRun
import com.telravio.deepattract.testing.onDisk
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

/** Courses, unlocking, VIP and orders through their view models, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class CourseJobsTest {
    private val store get() = TestBackend.backend.store
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val phone = "13900000061"

    @Before
    fun setUp() {
        afterFirstRun()
        signIn(phone)
    }

    @After
    fun tearDown() {
        settleDisk()
    }

    /**
     * single() throws unless exactly one store user has this phone.
     */
    private fun user() = store.users.values.single { it.phone == phone }

    @Test
    fun theListSearchesByKeyword() {
        val vm = CourseListViewModel(app)
        // Waits for the category list to load before a search is made.
        waitUntil { vm.uiState.value.classifyList.isNotEmpty() }
        // A word of a course that the plain list shows (not a banner or a recommended one).
        val word = store.courses.first { it.banner == 0 && it.recommended == 0 }.title.take(2)
        // The search term is the first two characters of a plain-list course's title.
        vm.searchChange(word)
        vm.performSearch()
        // The list page asks for its tab's courses with the search text, as the screen does.
        var found: List<com.telravio.deepattract.data.model.Course>? = null
        // listByTab hands its result to the callback, so found stays null until the load returns.
        vm.listByTab(SelectTab.All) { found = it }
        waitUntil { found != null }
        // Expected: plain-list courses whose title or description contains the word; sets are
        // compared, so order is not checked.
        val expected = store.courses.filter { (word in it.title || word in it.descr) && it.banner == 0 && it.recommended == 0 }.map { it.id }
        assertEquals(expected.toSet(), found!!.map { it.courseId }.toSet())
        // The search performed above is also kept as the only history entry.
        waitUntil { vm.uiState.value.searchHistory == listOf(word) }
    }

    @Test
    fun collectFromTheDetailThenBatchUncollectFromTheCollectedList() {
        val course = store.courses.first()
        val detail = CourseDetailViewModel(app)
        detail.loadCourseDetail(course.id)
        waitUntil { detail.uiState.value.course != null }
        detail.collect()
        waitUntil { detail.uiState.value.course?.isCollect == 1 }
        // collects is keyed by the pair of user id and course id.
        assertTrue(store.collects.containsKey(user().id to course.id))

        val collected = CourseCollectViewModel()
        collected.loadList()
        waitUntil { collected.uiState.value.list.map { it.courseId } == listOf(course.id) }
        // Edit mode and select-all are set before batchUnCollect, which removes the selected
        // courses.
        collected.changeMode()
        collected.allSelectChange(true)
        collected.batchUnCollect()
        waitUntil { !store.collects.containsKey(user().id to course.id) }
    }

    @Test
    fun aGuestOpensACourseWithItsRelatedOnes() {
        // Clears the stored token so the detail loads while signed out.
        onDisk { DataStoreManager(app).clearToken() }
        val course = store.courses.first()
        val detail = CourseDetailViewModel(app)
        detail.loadCourseDetail(course.id)
        waitUntil { detail.uiState.value.otherCourseList.isNotEmpty() }
        // No alert, so loading as a guest raised no error.
        assertEquals(null, detail.baseUiState.value.alertMessage)
    }

    @Test
    fun aFreeCoursePlaysSeeksReportsItsProgressAndItsHistoryCanBeHidden() {
        // A course with pro 0, which this test plays without unlocking.
        val course = store.courses.first { it.pro == 0 }
        val detail = CourseDetailViewModel(app)
        detail.loadCourseDetail(course.id)
        waitUntil { detail.uiState.value.course != null }
        detail.initPlayer(detail.uiState.value.course!!)
        val player = detail.uiState.value.player!!
        // maxProgress is in milliseconds: a videoLen of 120 seconds reads 120000.
        waitUntil { detail.uiState.value.maxProgress == course.videoLen * 1000L }
        player.start()
        waitUntil { detail.uiState.value.playing }
        player.seekTo(30_000)
        // Waiting past 31000 after a seek to 30000 shows playback carried on from the seek point.
        waitUntil { detail.uiState.value.curProgress >= 31_000 }
        // Leaving the page pauses the player, which reports where it stopped.
        player.pause()
        // curLen is in seconds, so 31 matches the 31000 ms waited for above.
        waitUntil { store.views.any { it.userId == user().id && it.courseId == course.id && it.curLen >= 31 } }

        val history = CourseHistoryViewModel()
        history.loadList()
        waitUntil { history.uiState.value.list.any { it.courseId == course.id } }
        // hide updates this list; the second view model below checks that the backend dropped the
        // entry too.
        history.hide(history.uiState.value.list.first { it.courseId == course.id })
        waitUntil { history.uiState.value.list.none { it.courseId == course.id } }
        val again = CourseHistoryViewModel()
        again.loadList()
        // Waits for the load to end, because an empty list alone would not show that the load had
        // finished.
        waitUntil { again.baseUiState.value.httpLoading == false }
        assertTrue(again.uiState.value.list.none { it.courseId == course.id })
    }

    @Test
    fun eachPassShowsItsOwnPriceAndButton() {
        val vm = UnlockCourseViewModel()
        vm.setUnlockInfo("course_all", 1)
        // Waits for all three prices before switching, since each switch reads one of them.
        waitUntil { vm.uiState.value.let { it.allCoursePrice != null && it.allCoursePrice3Month != null && it.allCoursePrice3Day != null } }
        vm.changeBuyType(1)
        // Buy type 1 gives 199 and rid 1, type 2 gives 19.9 and rid 2, type 0 gives 99 and rid 0,
        // so rid always equals the buy type.
        assertEquals(listOf("199", "解锁永久通行证", "1"), vm.buyInfoState.value.let { listOf(it.price, it.btnText, it.rid) })
        vm.changeBuyType(2)
        assertEquals(listOf("19.9", "解锁3天通行证", "2"), vm.buyInfoState.value.let { listOf(it.price, it.btnText, it.rid) })
        vm.changeBuyType(0)
        assertEquals(listOf("99", "解锁3个月通行证", "0"), vm.buyInfoState.value.let { listOf(it.price, it.btnText, it.rid) })
    }

    @Test
    fun anUnpaidCourseUnlockLeavesTheCourseLocked() {
        val vm = UnlockCourseViewModel()
        vm.setUnlockInfo("course_all", 1)
        // An empty price means the unlock info has not loaded yet.
        waitUntil { vm.buyInfoState.value.price.isNotEmpty() }
        vm.prePayment()
        waitUntil { vm.buyInfoState.value.prepayBody != null }
        val order = store.orders.single { it.userId == user().id && it.productType == "course_all" }
        // The unpaid result shows the alert and leaves the order pending, yet the order still
        // appears in the user's order list below.
        vm.onPayEnd(order.orderNo, false)
        assertEquals("支付失败", vm.baseUiState.value.alertMessage)
        assertEquals("pending", order.status)

        val orders = UserOrderViewModel()
        orders.loadOrderList()
        waitUntil { orders.uiState.value.orderList.any { it.orderNo == order.orderNo } }
    }

    @Test
    fun aVipOrderPolledAsUnpaidEndsTheWait() {
        val vm = VipDetailViewModel()
        // proVip is loaded by the view model on its own once it is built.
        waitUntil { vm.vipUiState.value.proVip != null }
        vm.switchCurBuyType(1)
        vm.switchAgreement(true)
        vm.prePayment()
        waitUntil { vm.vipUiState.value.prepayBody != null }
        val order = store.orders.single { it.userId == user().id && it.productType == "vip" }
        // The order is marked failed in the store before onPayEnd, so the status poll finds it
        // unpaid.
        order.status = "failed"
        vm.onPayEnd(order.orderNo, true)
        // waitPaymentResult 3 is where the poll stops for this unpaid order, and the user keeps
        // the basic vipCode.
        waitUntil { vm.vipUiState.value.waitPaymentResult == 3 }
        assertEquals("basic", user().vipCode)
    }
}
