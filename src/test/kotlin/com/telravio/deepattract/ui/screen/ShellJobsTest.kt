/*
 * Exercises the shell's SMS and one-click login, logout, account deletion and login guard through
 * the UI against TestBackend. Each test starts after afterFirstRun with nobody signed in unless it
 * calls signIn. open() closes any running activity before starting the next, so a test can sign in
 * and reopen a route. Assertions read both the backend store and UserInfoViewModel.userInfo of the
 * current activity.
 */
package com.telravio.deepattract.ui.screen

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.telravio.deepattract.testing.PHONE
import com.telravio.deepattract.testing.RunningApp
import com.telravio.deepattract.testing.TestBackend
import com.telravio.deepattract.testing.afterFirstRun
import com.telravio.deepattract.testing.openRoute
import com.telravio.deepattract.testing.settleDisk
import com.telravio.deepattract.testing.signIn
import com.telravio.deepattract.testing.waitForText
import com.telravio.deepattract.ui.viewmodel.UserInfoViewModel
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The shell's jobs through their screens, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE)
class ShellJobsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val backend get() = TestBackend.backend

    @Before
    fun setUp() = afterFirstRun()

    @After
    fun tearDown() {
        if (::app.isInitialized) app.scenario.close()
        settleDisk()
    }

    /**
     * Holds the RunningApp that open() last started; userVm() and tearDown read it.
     */
    private lateinit var app: RunningApp

    /**
     * Looked up on each call, so it always comes from the activity open() last started.
     */
    private fun userVm() = app.viewModel(UserInfoViewModel::class.java)

    private fun open(route: String): RunningApp {
        // Closes the previous activity first, so at most one runs at a time.
        if (::app.isInitialized) app.scenario.close()
        return rule.openRoute(route).also { app = it }
    }

    private fun openSmsLogin(phone: String) {
        open("home").navigate("smsLogin")
        rule.waitForText("请输入手机号码")
        // The first text field takes the phone; the second ([1]) later takes the code.
        rule.onAllNodes(hasSetTextAction())[0].performTextInput(phone)
        // The agreement box is not ticked: the dialog asks first, and agreeing sends the code.
        rule.onNodeWithText("获取验证码").performClick()
        rule.waitForText("用户协议与隐私政策")
        // With the dialog showing, the label matches two nodes, and the second match is pressed.
        rule.onAllNodesWithText("获取验证码")[1].performClick()
        // Returns once the backend has stored a code for this phone, which the login test reads
        // back.
        rule.waitUntil(10_000) { backend.store.smsCodes.containsKey(phone) }
    }

    @Test
    fun smsLoginSignsInWithTheCodeAndClosesTheScreen() {
        openSmsLogin("13900000011")
        // Types the code the backend issued, read from its store.
        rule.onAllNodes(hasSetTextAction())[1].performTextInput(backend.store.smsCodes.getValue("13900000011"))
        rule.onNodeWithText("登录").performClick()
        rule.waitUntil(10_000) { userVm().userInfo.value?.phoneNum == "13900000011" }
        rule.waitForText("我的")
    }

    @Test
    fun aWrongCodeShowsTheServersMessage() {
        openSmsLogin("13900000012")
        // A code that does not match the one the backend stored for this phone.
        rule.onAllNodes(hasSetTextAction())[1].performTextInput("000000")
        rule.onNodeWithText("登录").performClick()
        rule.waitForText("验证码错误或已过期")
        // userInfo stays null, so the failed login signed nobody in.
        assertEquals(null, userVm().userInfo.value)
    }

    @Test
    fun oneClickLoginSignsInTheSimsNumber() {
        open("home").navigate("smsLogin")
        rule.waitForText("一键登录")
        rule.onNodeWithText("一键登录").performClick()
        // No phone is typed on this path; the expected number is whatever the one-click login
        // supplies.
        rule.waitUntil(10_000) { userVm().userInfo.value?.phoneNum == "13800138000" }
    }

    @Test
    fun logOutThenDeleteTheAccount() {
        val token = signIn("13900000013")
        open("setting")
        rule.waitForText("退出登录")
        rule.onNodeWithText("退出登录").performScrollTo().performClick()
        // Logout is checked on both sides: the token leaves the backend store and the view model's
        // user is cleared.
        rule.waitUntil(10_000) { !backend.store.tokens.containsKey(token) }
        rule.waitUntil(10_000) { userVm().userInfo.value == null }

        // Signs the same phone in again, since logout removed the earlier token.
        signIn("13900000013")
        open("setting")
        rule.waitForText("退出登录")
        rule.onNodeWithText("注销账号").performScrollTo().performClick()
        // The confirm opens once the login check has read the store.
        rule.waitForText("注销后所有权限都将清除")
        // useUnmergedTree finds the confirm button's own text node.
        rule.onNodeWithText("注销", useUnmergedTree = true).performClick()
        rule.waitUntil(10_000) { backend.store.users.values.none { it.phone == "13900000013" } }
    }

    @Test
    fun aProtectedEntryAsksALoggedOutUserToLogIn() {
        open("setting")
        rule.waitForText("意见反馈")
        rule.onNodeWithText("意见反馈").performClick()
        rule.waitForText("请先登录")
    }

    @Test
    fun anExpiredTokenLeadsHomeAndToLogin() {
        signIn("13900000014")
        open("home")
        rule.waitUntil(10_000) { userVm().userInfo.value != null }
        // Drops every token on the backend side only, while the app still holds its own copy.
        backend.store.tokens.clear()
        app.navigate("deviceList")
        rule.waitForText("请先登录")
        // The guarded route is not entered: the app stays on home while the dialog shows.
        assertEquals("home", app.nav.currentDestination?.route)
    }
}
