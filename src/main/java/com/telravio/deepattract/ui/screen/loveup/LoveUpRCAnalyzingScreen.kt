/*
 * Shows progress while an "rc" card with the given cardId is being analyzed, reading all its data
 * from the ViewModel's uiState. Loading starts once on entry, and a status-keyed effect reacts to
 * the result. On "failed" it opens a dialog that leaves the screen. On "completed" it waits one
 * second and then swaps this screen for the card detail route. The same progress value feeds the
 * percentage text, the progress bar and the step list, so all three stay in step.
 */
package com.telravio.deepattract.ui.screen.loveup

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalLocale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telravio.R
import com.telravio.deepattract.data.local.LocalNavHostController
import com.telravio.deepattract.ui.component.AlertMsgDialog
import com.telravio.deepattract.ui.component.GlobalState
import com.telravio.deepattract.ui.viewmodel.LoveUpCardAnalyzingViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun LoveUpRCAnalyzingScreen(viewModel: LoveUpCardAnalyzingViewModel = viewModel(), cardId: Long) {

    // 获取页面状态
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on Unit, so the load request is sent once when the screen enters composition.
    // Recomposition does not repeat it, and neither does a later change of cardId.
    LaunchedEffect(Unit) {
        viewModel.setLoadData("rc", cardId)
    }

    var showFailDialog by remember { mutableStateOf(false) }

    val controller = LocalNavHostController.current
    val scope = rememberCoroutineScope()

    // Keyed on the status, so the block re-runs only when the status value changes. Repeated
    // emissions with the same status do not open the dialog or navigate a second time.
    LaunchedEffect(uiState.data?.status) {
        if (uiState.data?.status == "failed") {
            showFailDialog = true
        } else if (uiState.data?.status == "completed") {

            // The delayed navigation runs in the screen's remembered scope, not the effect's own
            // coroutine. A later status change therefore does not cancel it. Leaving the screen
            // during the one-second wait does cancel it.
            scope.launch {
                delay(1000)
                // 弹出当前页面
                controller.popBackStack()
                // Popping first makes the detail screen replace this one, so Back from the detail
                // skips the analyzing screen. The cardId is read after the delay and gives the
                // route, e.g. cardId 42 gives "LOVE_UP_R_CARD_DTL/42". A null cardId leaves the
                // route ending in "/".
                controller.navigate(
                    "LOVE_UP_R_CARD_DTL/{id}".replace(
                        "{id}",
                        uiState.data?.cardId?.toString() ?: ""
                    )
                )
            }
        }
    }

    // 全局状态
    GlobalState(vm = viewModel)

    // The Scaffold's inner padding is applied before verticalScroll and the 16dp padding after it.
    // The 16dp therefore sits inside the scrolling content rather than around the viewport.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = analyzingTitleBar
    ) { pd ->
        // 内容布局
        Column(
            Modifier
                .fillMaxSize()
                .padding(pd)
                .verticalScroll(rememberScrollState())
                .padding(all = 16.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The headline is one annotated string, so only the middle word takes the accent
            // colour while the whole line keeps one size and weight.
            Text(
                text = buildAnnotatedString {
                    append("AI 正在")
                    withStyle(style = SpanStyle(color = Color(0xFF8879FF))) { append("生成") }
                    append("你的专属提升报告")
                },
                color = Color(0xFF252366),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )

            Spacer(Modifier.height(10.dp))

            Text(
                text = "预计需要 30-60 秒，请耐心等待...",
                color = Color(0xFF848BAB),
                fontSize = 12.sp
            )

            Spacer(Modifier.height(10.dp))

            Image(
                painter = painterResource(id = R.drawable.ic_rc_analyzing_ad),
                contentDescription = "",
                modifier = Modifier
                    .padding(horizontal = 8.dp)
            )

            Spacer(Modifier.height(10.dp))

            // Formatting uses the current composition locale, so the decimal separator follows it.
            // For example, a progress of 37.5 shows "37.50%", or "37,50%" in a comma locale.
            Text(
                text = "AI 分析中...  ${
                    String.format(
                        LocalLocale.current.platformLocale,
                        "%.2f",
                        uiState.progress
                    )
                }%",
                color = Color(0xFF8879FF),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )

            // The bar below treats progress as a percentage and divides it by 100, so 37.5 fills
            // 0.375 of the track.
            Spacer(Modifier.height(6.dp))

            // 进度条
            LinearProgressIndicator(
                progress = { uiState.progress.toFloat() / 100f },
                modifier = Modifier
                    .padding(horizontal = 70.dp)
                    .height(6.dp),
                color = Color(0xFF8879FF),
                trackColor = Color(0xFFEDE8FF),
                gapSize = 0.dp
            )

            // The step list receives the same raw percentage along with its icon.
            Spacer(Modifier.height(30.dp))

            // 列表
            SICStepList(uiState.progress, R.drawable.ic_rc_analyzing)

            Spacer(Modifier.height(30.dp))

            Row(
                Modifier
                    .fillMaxWidth()
                    .height(72.dp)
                    .drawBehind {
                        // drawBehind paints this 1dp outline before the background modifier
                        // further down the chain draws. The background is therefore painted over
                        // the stroke's inner half, leaving only its outer edge visible around the
                        // 8dp-rounded box.
                        drawRoundRect(
                            color = Color(0xFFE9E5FF),
                            cornerRadius = CornerRadius(8.dp.toPx()),
                            style = Stroke(width = 1.dp.toPx())
                        )
                    }
                    .background(Color(0xFFF6F4FE), RoundedCornerShape(8.dp))
                    .padding(horizontal = 20.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_coffer),
                    contentDescription = "",
                    modifier = Modifier.size(48.dp)
                )

                Spacer(Modifier.width(12.dp))

                Text(
                    text = "你可以先离开，报告生成完成后会自动保存",
                    modifier = Modifier.weight(1f),
                    color = Color(0xFF252366),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }

        }
    }

    // The dialog sits outside the Scaffold, so it overlays the whole screen. Confirming both hides
    // it and leaves the screen.
    if (showFailDialog) {
        AlertMsgDialog(
            title = "提示",
            message = "AI分析失败，请稍后重试",
            onConfirm = {
                showFailDialog = false
                controller.popBackStack()
            }
        )
    }
}
