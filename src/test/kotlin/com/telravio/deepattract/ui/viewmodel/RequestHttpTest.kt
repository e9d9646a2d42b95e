package com.telravio.deepattract.ui.viewmodel

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.telravio.deepattract.data.local.AuthEvent
import com.telravio.deepattract.data.local.AuthEventManager
import com.telravio.deepattract.testing.TestServer
import com.telravio.deepattract.testing.TestServer.Reply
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
        TestServer.start()
        TestServer.routes.clear()
        TestServer.routes["business/dict/param/business:consult:number"] = Reply(200, """{"code":200,"data":"128"}""")
        vm = UserInfoViewModel(ApplicationProvider.getApplicationContext())
        vm.smsPhoneChange("13800138000")
    }

    @Test
    fun dataReachesOkFunOn200AndTheFinalStepEndsLoading() {
        TestServer.routes["business/auth/sendSmsCode/13800138000"] = Reply(200, """{"code":200,"msg":"ok"}""")
        waitUntil { vm.consultState.value.number == 128 }

        vm.sendSmsCode()
        waitUntil { vm.baseUiState.value.httpLoading == false }
        assertEquals(60, vm.smsLoginState.value.smsLockTime)
        assertEquals("发送成功", vm.baseUiState.value.alertMessage)
    }

    @Test
    fun serverMsgReachesTheFailurePath() {
        TestServer.routes["business/auth/sendSmsCode/13800138000"] = Reply(200, """{"code":500,"msg":"验证码发送过于频繁"}""")

        vm.sendSmsCode()
        waitUntil { vm.baseUiState.value.httpLoading == false }
        assertEquals("验证码发送过于频繁", vm.baseUiState.value.alertMessage)
        assertEquals(0, vm.smsLoginState.value.smsLockTime)
    }

    @Test
    fun http401IsTokenExpiry() {
        TestServer.routes["business/auth/sendSmsCode/13800138000"] = Reply(401, "")
        AuthEventManager.consumeEvent()

        vm.sendSmsCode()
        waitUntil { vm.baseUiState.value.httpLoading == false }
        assertEquals(AuthEvent.TokenExpired, AuthEventManager.authEvents.replayCache.last())
    }
}
