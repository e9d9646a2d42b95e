/*
 * Runs the LoveUp self-improvement and relationship card flows, their payment and the consult
 * screen against TestBackend's in-memory store. setUp clears the card table and signs in one fixed
 * phone, so store.cards holds only the cards the current test makes and single() can be used on
 * it. Tests that need the cards paid call unlockCards, which writes a successful order straight
 * into the store. UI tests keep their RunningApp in app for tearDown to close, while the
 * view-model tests build their view models directly.
 */
package com.telravio.deepattract.ui.screen

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.telravio.deepattract.testing.PHONE
import com.telravio.deepattract.testing.RunningApp
import com.telravio.deepattract.testing.TestBackend
import com.telravio.deepattract.testing.afterFirstRun
import com.telravio.deepattract.testing.backendPost
import com.telravio.deepattract.testing.openRoute
import com.telravio.deepattract.testing.settleDisk
import com.telravio.deepattract.testing.signIn
import com.telravio.deepattract.testing.waitFor
import com.telravio.deepattract.testing.waitForShown
import com.telravio.deepattract.testing.waitForText
import com.telravio.deepattract.testing.waitUntil
import com.telravio.deepattract.ui.viewmodel.LoveUpCardEntryViewModel
import com.telravio.deepattract.ui.viewmodel.LoveUpCardPayViewModel
import com.telravio.stubs.backend.Order
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The LoveUp cards and the consult screen through their screens, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE)
class LoveUpJobsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * A getter, so each access reads the store of whatever backend TestBackend currently holds.
     */
    private val store get() = TestBackend.backend.store
    private lateinit var app: RunningApp
    private lateinit var token: String

    @Before
    fun setUp() {
        afterFirstRun()
        // Cleared so that single() on store.cards below sees only this test's card.
        store.cards.clear()
        token = signIn("13900000031")
    }

    @After
    fun tearDown() {
        // The view-model tests never assign app, hence the check.
        if (::app.isInitialized) app.scenario.close()
        settleDisk()
    }

    /** The user bought the cards; only a test may say so. */
    private fun unlockCards() {
        // single() throws unless exactly one store user has the phone that setUp signed in.
        val user = store.users.values.single { it.phone == "13900000031" }
        // Added directly to store.orders with its status forced to success, so no payment flow has
        // to run.
        store.orders += Order(TestBackend.backend.nextId(), "test-paid", user.id, "love_boost_card", "0", "wechat", "user_pay", "恋爱成长诊断卡", "9.9")
            .apply { status = "success" }
    }

    @Test
    fun theEntryFindsTheLastCards() {
        unlockCards()
        // Creates one card through the backend API before the view model exists, so initLastCard
        // has something to find.
        backendPost(token, "business/loveCard/generateSelfImprovement", """{"stuckProblems":"不会聊天","scenario":"刚认识","emotionalState":"焦虑"}""")
        val vm = LoveUpCardEntryViewModel()
        vm.initLastCard()
        // Waits for both the sic and rc loads to end; lastRC is then expected null because only a
        // generateSelfImprovement card was made.
        waitUntil { !vm.uiState.value.sicLoading && !vm.uiState.value.rcLoading }
        assertEquals(store.cards.values.single().id, vm.uiState.value.lastSIC?.cardId)
        assertEquals(null, vm.uiState.value.lastRC)
    }

    @Test
    fun anUnpaidPaymentLeavesTheCardsLocked() {
        // No unlockCards here, so the prepay below creates the only love_boost_card order in the
        // store.
        val vm = LoveUpCardPayViewModel()
        // Ticks the agreement before prePayment is called.
        vm.checkAgreementChange(true)
        vm.prePayment()
        waitUntil { vm.buyLoveUpCardUiState.value.prepayBody != null }
        // single() also checks that exactly one love_boost_card order was created.
        val order = store.orders.single { it.productType == "love_boost_card" }
        assertEquals(order.orderNo, vm.buyLoveUpCardUiState.value.prepayBody?.orderNo)
        // The payment SDK stand-ins answer unpaid.
        vm.onPayEnd(order.orderNo, false)
        assertEquals("支付失败", vm.baseUiState.value.alertMessage)
        // This is the same order object the store holds, so its status shows that the failed pay
        // end left it pending.
        assertEquals("pending", order.status)
    }

    @Test
    fun selfImprovementCardFromFormToReport() {
        unlockCards()
        app = rule.openRoute("LoveUpSICForm")
        rule.waitForText("不会聊天")
        // useUnmergedTree reaches the option chips' own text nodes rather than their merged
        // parents.
        rule.onNodeWithText("不会聊天", useUnmergedTree = true).performClick()
        rule.onNodeWithText("刚认识", useUnmergedTree = true).performClick()
        // The last option and the submit button sit lower on the form, hence performScrollTo
        // before each click.
        rule.onNodeWithText("焦虑", useUnmergedTree = true).performScrollTo().performClick()
        rule.onNodeWithText("生成我的自我提示卡", useUnmergedTree = true).performScrollTo().performClick()
        // The route is compared as the pattern with its {id} placeholder, as the nav controller
        // reports it.
        rule.waitFor { app.nav.currentDestination?.route == "LoveUpWaitResultSIC/{id}" }
        // The progress text reaching 100.00% is taken as the point where the card can be read from
        // the store.
        rule.waitForText("100.00%")
        val card = store.cards.values.single()
        // Navigates straight to the detail route using the store's card id.
        app.navigate("LOVE_UP_SI_CARD_DTL/${card.id}")
        rule.waitForText("综合恋爱表现评分")
        assertEquals("completed", store.cards.values.single().status)
    }

    @Test
    fun relationshipCardForAnArchiveFromFormToReport() {
        unlockCards()
        // The archive made here is the one the form is expected to list by name.
        backendPost(token, "business/archive/add", """{"name":"小雅","ageRange":"23-26岁"}""")
        app = rule.openRoute("LOVE_UP_RC_FORM")
        rule.waitForText("小雅")
        rule.onNodeWithText("小雅", useUnmergedTree = true).performClick()
        rule.onNodeWithText("开始 AI 分析", useUnmergedTree = true).performScrollTo().performClick()
        rule.waitFor { app.nav.currentDestination?.route == "LoveUpWaitResultRC/{id}" }
        // Unlike the sic flow, this waits on the card's status in the store rather than on the
        // progress text.
        rule.waitFor { store.cards.values.single().status == "completed" }
        app.navigate("LOVE_UP_R_CARD_DTL/${store.cards.values.single().id}")
        rule.waitForText("关系推进报告")
        assertEquals("小雅", store.cards.values.single().archiveName)
        // The two tabs whose sections close with an explanation block.
        mapOf("推进空间评估" to "什么是推进空间？", "关系变化预判" to "什么是关系变化预判？").forEach { (tab, explanation) ->
            rule.onAllNodesWithText(tab, useUnmergedTree = true)[0].performClick()
            rule.waitForText(explanation)
        }
    }

    @Test
    fun consultScreenShowsItsNumbers() {
        // No unlockCards: the consult screen is opened without any paid order.
        app = rule.openRoute("ConsultScreen")
        rule.waitForText("人咨询过")
        rule.waitForText("咨询专业老师")
    }
}
