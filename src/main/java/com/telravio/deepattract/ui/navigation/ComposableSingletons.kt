/*
 * Supplies the composable bodies for the app's navigation destinations and two download-prompt
 * button contents as ready-made lambda values. Each destination lambda runs inside an
 * AnimatedContentScope with the NavBackStackEntry being shown. It reads route arguments from that
 * entry's arguments Bundle, supplies defaults for missing values, and hands them to the matching
 * screen composable. The object keeps no mutable state, so the same lambda instances are reused
 * for every navigation. The string keys read here, such as "archiveId", "orderNo" and "id", must
 * match the names under which the entries' arguments are stored, or the fallbacks take over.
 */
package com.telravio.deepattract.ui.navigation

import android.util.Log
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import androidx.navigation.NavBackStackEntry
import com.telravio.deepattract.ui.screen.archive.ArchiveAnalyzeResultScreen
import com.telravio.deepattract.ui.screen.archive.ArchiveListScreen
import com.telravio.deepattract.ui.screen.archive.ArchiveUploadImageScreen
import com.telravio.deepattract.ui.screen.archive.CreateArchiveScreen
import com.telravio.deepattract.ui.screen.consult.ConsultScreen
import com.telravio.deepattract.ui.screen.course.CourseCollectScreen
import com.telravio.deepattract.ui.screen.course.CourseDetailScreen
import com.telravio.deepattract.ui.screen.course.CourseHistoryScreen
import com.telravio.deepattract.ui.screen.course.CoursePaySuccessScreen
import com.telravio.deepattract.ui.screen.course.UnlockCourseScreen
import com.telravio.deepattract.ui.screen.login.SMSLoginScreen
import com.telravio.deepattract.ui.screen.loveup.LoveUpEntryScreen
import com.telravio.deepattract.ui.screen.loveup.LoveUpPayScreen
import com.telravio.deepattract.ui.screen.loveup.LoveUpRCAnalyzingScreen
import com.telravio.deepattract.ui.screen.loveup.LoveUpRCDetailScreen
import com.telravio.deepattract.ui.screen.loveup.LoveUpRCFormScreen
import com.telravio.deepattract.ui.screen.loveup.LoveUpSICAnalyzingScreen
import com.telravio.deepattract.ui.screen.loveup.LoveUpSICDetailScreen
import com.telravio.deepattract.ui.screen.loveup.LoveUpSICFormScreen
import com.telravio.deepattract.ui.screen.setting.AgreementListScreen
import com.telravio.deepattract.ui.screen.setting.FeedbackScreen
import com.telravio.deepattract.ui.screen.setting.HelpListScreen
import com.telravio.deepattract.ui.screen.setting.SetCenterScreen
import com.telravio.deepattract.ui.screen.setting.UserDeviceScreen
import com.telravio.deepattract.ui.screen.setting.UserInfoScreen
import com.telravio.deepattract.ui.screen.user.UserOrderScreen
import com.telravio.deepattract.ui.screen.vip.VipDetailScreen
import com.telravio.deepattract.ui.screen.vip.VipPaySuccessScreen
import com.telravio.deepattract.ui.screen.webview.WebViewScreen

/**
 * How missing arguments are handled depends on how each value is read. A null arguments Bundle
 * makes every read null. A string read then falls back to "" or, for createArchiveScreen's next,
 * to "oper". Bundle.getLong returns 0 for an absent key, so a Long read is null only when the
 * whole Bundle is null. So the `?: 0L` fallbacks only cover that case, and an `id!!` throws only
 * then. createArchiveScreen reads archiveId as a string and parses it: "42" becomes 42L, a missing
 * key passes null, and a non-numeric string throws NumberFormatException during composition.
 * courseDetailScreen writes an info log under the "CoursePlayer" tag every time its body composes.
 */
internal object ComposableSingletons {

    //region ==================== Archive Feature ====================

    // 创建档案
    internal val createArchiveScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            val archiveId = backStackEntry.arguments?.getString("archiveId")
            val next = backStackEntry.arguments?.getString("next")?: "oper"
            CreateArchiveScreen(
                archiveId = archiveId?.toLong(),
                next = next
            )
        }

    // 上传档案图片
    internal val archiveUploadImageScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            ArchiveUploadImageScreen(
                archiveId = backStackEntry.arguments?.getLong("archiveId") ?: 0L
            )
        }

    // 分析结果
    internal val archiveAnalyzeResultScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            ArchiveAnalyzeResultScreen(
                analyzeId = backStackEntry.arguments?.getLong("analyzeId") ?: 0L
            )
        }

    //endregion

    //region ==================== Login Feature ====================

    // 短信登录
    internal val smsLoginScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            SMSLoginScreen()
        }

    //endregion

    //region ==================== Archive List ====================

    // 档案列表
    internal val archiveListScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            ArchiveListScreen()
        }

    //endregion

    //region ==================== Consult Feature ====================

    // 咨询
    internal val consultScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            ConsultScreen()
        }

    //endregion

    //region ==================== VIP Feature ====================

    // VIP 详情
    internal val vipDetailScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            VipDetailScreen()
        }

    // VIP 支付成功
    internal val vipPaySuccessScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            val orderNo = backStackEntry.arguments?.getString("orderNo") ?: ""
            VipPaySuccessScreen(orderNo = orderNo)
        }

    //endregion

    //region ==================== Course Feature ====================

    // 课程支付成功
    internal val coursePaySuccessScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            val orderNo = backStackEntry.arguments?.getString("orderNo") ?: ""
            CoursePaySuccessScreen(orderNo = orderNo)
        }

    //endregion

    //region ==================== User Feature ====================

    // 用户订单
    internal val userOrderScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            UserOrderScreen()
        }

    // 课程收藏
    internal val courseCollectScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            CourseCollectScreen()
        }

    // 课程历史记录
    internal val courseHistoryScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            CourseHistoryScreen()
        }

    //endregion

    //region ==================== Setting Feature ====================

    // 帮助列表
    internal val helpListScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            HelpListScreen()
        }

    // WebView
    internal val webViewScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            val title = backStackEntry.arguments?.getString("title") ?: ""
            val url = backStackEntry.arguments?.getString("url") ?: ""
            WebViewScreen(title, url)
        }

    // 设置中心
    internal val setCenterScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            SetCenterScreen()
        }

    // 设备管理
    internal val userDeviceScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            UserDeviceScreen()
        }

    // 用户信息
    internal val userInfoScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            UserInfoScreen()
        }

    // 意见反馈
    internal val feedbackScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            val type = backStackEntry.arguments?.getString("type") ?: ""
            FeedbackScreen(type = type)
        }

    // 课程详情
    internal val courseDetailScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            val id = backStackEntry.arguments?.getLong("id")
            Log.i("CoursePlayer", "CoursePlayer:CourseDetailScreen set  ")
            CourseDetailScreen(id = id!!)
        }

    // 解锁课程
    internal val unlockCourseScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            val type = backStackEntry.arguments?.getString("type")
            val id = backStackEntry.arguments?.getLong("id")
            UnlockCourseScreen(type ?: "", id!!)
        }

    // 协议列表
    internal val agreementListScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            AgreementListScreen()
        }

    //endregion

    //region ==================== LoveUp Feature ====================

    // LoveUp 支付页面
    internal val loveUpPayScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            LoveUpPayScreen()
        }

    // LoveUp 入口页
    internal val loveUpEntryScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            LoveUpEntryScreen()
        }

    // LoveUp SIC 表单填写页
    internal val loveUpSicFormScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            LoveUpSICFormScreen()
        }

    // LoveUp RC 表单填写页
    internal val loveUpRcFormScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            LoveUpRCFormScreen()
        }

    // LoveUp SIC 分析中页
    internal val loveUpSicAnalyzingScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            val id = backStackEntry.arguments?.getLong("id")
            LoveUpSICAnalyzingScreen(cardId = id!!)
        }

    // LoveUp RC 分析中页
    internal val loveUpRcAnalyzingScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            val id = backStackEntry.arguments?.getLong("id")
            LoveUpRCAnalyzingScreen(cardId = id!!)
        }

    // LoveUp SIC 详情页
    internal val loveUpSicDetailScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            val id = backStackEntry.arguments?.getLong("id")
            LoveUpSICDetailScreen(id = id!!)
        }

    // LoveUp RC 详情页
    internal val loveUpRcDetailScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            val id = backStackEntry.arguments?.getLong("id")
            LoveUpRCDetailScreen(id = id!!)
        }
    //endregion

    //region ==================== App Download Prompt ====================
    // 下载成功按钮
    internal val downloadSuccessButton: @Composable BoxScope.() -> Unit = {
        Row(
            modifier = Modifier
                .align(Alignment.Center),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // downloadSuccessButton and downloadFailedButton have BoxScope receivers, so
            // Modifier.align(Alignment.Center) can center their content in whatever Box invokes
            // them; they cannot be called outside a BoxScope. Here the Row is centered, and its
            // Start arrangement only positions the single Text within the Row's own width. The
            // failure variant skips the Row and aligns its Text directly. It also sets a Serif
            // font family, while this success text uses the default family. Both texts are white
            // at 16sp, so the enclosing Box needs a background that contrasts with white for the
            // label to stay readable.
            Text(
                text = "下载完成，立即安装",
                color = Color.White,
                fontSize = 16.sp,
            )
        }
    }

    // 下载失败按钮
    internal val downloadFailedButton: @Composable BoxScope.() -> Unit = {
        Text(
            text = "下载失败",
            modifier = Modifier.align(Alignment.Center),
            color = Color.White,
            fontSize = 16.sp,
            fontFamily = FontFamily.Serif
        )
    }
    //endregion
}
