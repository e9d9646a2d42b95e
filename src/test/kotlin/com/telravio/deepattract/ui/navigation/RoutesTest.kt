/*
 * Checks every route of the navigation graph in one test. It signs a user in and uses the
 * backend's HTTP API to create an archive and a course order, so routes with path arguments point
 * at records that exist. It then opens the app at home and navigates through the list in order.
 * Each pair holds a route with its arguments and a text that must appear once that screen shows.
 * After each check the back stack is popped to home, so every route starts from the same base.
 */
package com.telravio.deepattract.ui.navigation

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.google.gson.JsonParser
import com.telravio.deepattract.testing.PHONE
import com.telravio.deepattract.testing.TestBackend
import com.telravio.deepattract.testing.afterFirstRun
import com.telravio.deepattract.testing.backendPost
import com.telravio.deepattract.testing.openRoute
import com.telravio.deepattract.testing.settleDisk
import com.telravio.deepattract.testing.signIn
import com.telravio.deepattract.testing.waitFor
import com.telravio.deepattract.testing.waitForShown
import com.telravio.deepattract.ui.viewmodel.UserInfoViewModel
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Every route of AppNavigation opens its screen, with the arguments that its route carries. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE)
class RoutesTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun eachRouteOpensItsScreen() {
        afterFirstRun()
        val token = signIn("13900000051")
        // The archive id is read from the response's data object, so the edit and upload routes
        // below open a record that belongs to this user.
        val archive = JsonParser.parseString(backendPost(token, "business/archive/add", """{"name":"小雅"}""")).asJsonObject["data"].asJsonObject["archiveId"].asLong
        val course = TestBackend.backend.store.courses.first()
        // The order comes from the backend's pay endpoint, so coursePaySuccess gets an order
        // number that the backend knows.
        val order = JsonParser.parseString(backendPost(token, "business/payment/createAndPay", """{"productType":"course_all","rid":"1","payType":"wechat"}"""))
            .asJsonObject["data"].asJsonObject["orderNo"].asString
        val routes = listOf(
            "createArchive?next=oper" to "新建档案",
            "createArchive?next=back&archiveId=$archive" to "编辑档案",
            "archiveUploadImage/$archive" to "上传聊天截图",
            "archiveAnalyzeResult/1" to "分析结果",
            "smsLogin" to "请输入手机号码",
            "archiveList" to "女生档案",
            "ConsultScreen" to "开启咨询服务",
            "vipDetail" to "会员中心",
            "vipPaySuccess/no-1" to "支付成功",
            "coursePaySuccess/$order" to "恭喜您已解锁",
            "userOrder" to "订单记录",
            "CourseCollectScreen" to "我的收藏",
            "CourseRecordScreen" to "学习记录",
            "helpDoc" to "帮助中心",
            "webView?title=用户协议&url=business/agreement/content/user_agreement" to "用户协议",
            "setting" to "设置",
            "deviceList" to "登录设备",
            "userBasicInfo" to "账号信息",
            "feedbackScreen/opinion" to "意见反馈",
            "feedbackScreen/complain" to "投诉举报",
            "CourseDetail/${course.id}" to course.title,
            "UnlockCourse/course_all/1" to "解锁全部课程",
            "AgreementList" to "隐私与数据授权",
            "LoveUpPay" to "恋爱成长诊断卡",
            "LoveUpEntry" to "我的恋爱成长诊断卡",
            "LoveUpSICForm" to "自我提升卡",
            "LOVE_UP_RC_FORM" to "生成关系推进卡",
            "LoveUpWaitResultSIC/1" to "分析中",
            "LoveUpWaitResultRC/1" to "分析中",
            "LOVE_UP_SI_CARD_DTL/1" to "自我提升报告",
            "LOVE_UP_R_CARD_DTL/1" to "关系推进报告",
            "guide" to "跳过",
            "welcome" to "DeepAttract",
        )
        val app = rule.openRoute("home")
        // Navigation starts only after the signed-in user has loaded into this view model.
        rule.waitFor { app.viewModel(UserInfoViewModel::class.java).userInfo.value != null }
        // Some pages keep an animation running; the test moves the clock.
        rule.mainClock.autoAdvance = false
        for ((route, text) in routes) {
            app.navigate(route)
            // The failure message names the route, because the text alone does not show which
            // entry of the list failed.
            try { rule.waitForShown(text) } catch (e: Throwable) { throw AssertionError("$route did not show $text", e) }
            // Popping to home without removing it keeps home at the bottom of the stack, so each
            // navigate call adds just one screen on top of it.
            app.scenario.onActivity { app.nav.popBackStack("home", inclusive = false) }
        }
        app.scenario.close()
        settleDisk()
    }
}
