/*
 * Checks how UserInfoViewModel's HTTP calls report a success, a server error message and a 401
 * through its UI state and AuthEventManager, against TestBackend. It runs under a plain
 * Application, so setUp calls TestBackend.start() directly and signs nobody in.
 */
package com.telravio.deepattract.ui.viewmodel

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.telravio.deepattract.data.local.AuthEvent
import com.telravio.deepattract.data.local.AuthEventManager
import com.telravio.deepattract.testing.TestBackend
import com.telravio.deepattract.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RequestHttpTest {

    private lateinit var vm: UserInfoViewModel

    @Before
    fun setUp() {
        TestBackend.start()
        vm = UserInfoViewModel(ApplicationProvider.getApplicationContext())
    }

    @Test
    fun dataReachesOkFunOn200AndTheFinalStepEndsLoading() {
        vm.smsPhoneChange("13800138000")
        // Waits for the consult number load to finish before the SMS request is sent.
        waitUntil { vm.consultState.value.number != null }

        vm.sendSmsCode()
        waitUntil { vm.baseUiState.value.httpLoading == false }
        // A 60-second lock marks the success path; the failure test below expects it to stay 0.
        assertEquals(60, vm.smsLoginState.value.smsLockTime)
        assertEquals("发送成功", vm.baseUiState.value.alertMessage)
    }

    @Test
    fun serverMsgReachesTheFailurePath() {
        // A phone the server rejects, so its error message becomes the alert.
        vm.smsPhoneChange("23800138000")

        vm.sendSmsCode()
        waitUntil { vm.baseUiState.value.httpLoading == false }
        assertEquals("手机号格式不正确", vm.baseUiState.value.alertMessage)
        assertEquals(0, vm.smsLoginState.value.smsLockTime)
    }

    @Test
    fun http401IsTokenExpiry() {
        // Consumes any pending auth event before the request is made.
        AuthEventManager.consumeEvent()

        // Sent with nobody signed in, which the test expects to end in a 401.
        vm.listUserDevice()
        waitUntil { vm.baseUiState.value.httpLoading == false }
        assertEquals(AuthEvent.TokenExpired, AuthEventManager.authEvents.replayCache.last())
    }
}
