/*
 * Drives the "请先登录" dialog reached from the settings screen's "意见反馈" entry, then presses its
 * confirm action and disposes the composition in the same main-thread task, so the dialog leaves
 * the composition before any frame passes. A collector on UserInfoViewModel.loginEvents is started
 * from the activity's lifecycleScope before the press. The test passes only if a
 * LoginEvent.NavigateToLogin still arrives after the dialog is gone.
 */
package com.telravio.deepattract.ui.screen

import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.lifecycleScope
import com.telravio.deepattract.testing.PHONE
import com.telravio.deepattract.testing.RunningApp
import com.telravio.deepattract.testing.afterFirstRun
import com.telravio.deepattract.testing.openRoute
import com.telravio.deepattract.testing.settleDisk
import com.telravio.deepattract.testing.waitForText
import com.telravio.deepattract.testing.waitUntil
import com.telravio.deepattract.ui.viewmodel.LoginEvent
import com.telravio.deepattract.ui.viewmodel.UserInfoViewModel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The "请先登录" dialog, with the composition's coroutines dispatched as on a device (the default
 * test rule runs them at once, before a dialog could close).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE)
class LoginDialogTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Assigned by openRoute inside the test and read without a guard by tearDown.
     */
    private lateinit var app: RunningApp

    @After
    fun tearDown() {
        app.scenario.close()
        settleDisk()
    }

    @Test
    fun confirmingStartsTheLoginThoughTheDialogIsGone() {
        afterFirstRun()
        app = rule.openRoute("setting")
        rule.waitForText("意见反馈")
        rule.onNodeWithText("意见反馈").performClick()
        rule.waitForText("请先登录")
        val events = mutableListOf<LoginEvent>()
        val userVm = app.viewModel(UserInfoViewModel::class.java)
        // The collector is started before the press, so an event emitted while confirm() runs is
        // recorded even if loginEvents does not replay it to later subscribers.
        app.scenario.onActivity { activity -> activity.lifecycleScope.launch { userVm.loginEvents.collect { events += it } } }
        // Takes the node's raw OnClick lambda instead of calling performClick, so the click and
        // the disposal below run together in one onActivity block with no frame advanced between
        // them.
        val confirm = rule.onNodeWithText("去登录").fetchSemanticsNode().config[SemanticsActions.OnClick].action!!
        // Closing takes the dialog out of the composition by the next frame at the latest: here at once.
        app.scenario.onActivity { activity ->
            confirm()
            (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ComposeView).disposeComposition()
        }
        // Polls until the navigation event shows up, which requires it to come from a scope that
        // outlives the disposed dialog.
        waitUntil { events.any { it is LoginEvent.NavigateToLogin } }
    }
}
