/*
 * Shows a waiting screen while the view model produces a report for one card. The screen asks the
 * view model to load "sic" data for cardId, then redraws from its collected uiState as the
 * progress percentage and status change. A "failed" status opens an alert that leaves the screen
 * when confirmed. A "completed" status removes this screen and, after one second, opens the card
 * detail route. SICStepList turns the same percentage into five step rows, and SICStepItem draws
 * each row as waiting, active or done.
 */
package com.telravio.deepattract.ui.screen.loveup

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalLocale
import androidx.compose.ui.platform.LocalResources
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
import kotlin.math.floor
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * AI 生成提升报告 - Loading 界面
 */
@Composable
fun LoveUpSICAnalyzingScreen(viewModel: LoveUpCardAnalyzingViewModel = viewModel(), cardId: Long) {
    // Collected with lifecycle awareness, so state updates stop while the screen is below the
    // started state, and every read of state.value below recomposes on change.
    val state = viewModel.uiState.collectAsStateWithLifecycle()
    // Keyed on Unit, so the load request runs once when the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit){
        viewModel.setLoadData(data = "sic", id = cardId)
    }

    // 状态管理
    val showFailDialog = remember { mutableStateOf(false) }

    val controller = LocalNavHostController.current
    val coroutineScope = rememberCoroutineScope()
    // Despite its name this holds the status string, and it only serves as the effect key so the
    // block below reruns each time the status changes.
    val summaryId = state.value.data?.status

    // Statuses other than "failed" and "completed", including null before data arrives, do nothing
    // here.
    LaunchedEffect(summaryId) {
        if (state.value.data?.status == "failed") {
            // 分析失败，弹出提示
            showFailDialog.value = true

        } else if (state.value.data?.status == "completed") {
            // 分析完成，跳转
            coroutineScope.launch {
                // The one-second pause keeps the finished state on screen briefly before leaving.
                delay(1000)
                // Popping first takes this loading screen off the back stack, so going back from
                // the detail screen skips it.
                controller.popBackStack()
                // The route template is filled by string replacement; a null cardId leaves the id
                // segment empty.
                controller.navigate("LOVE_UP_SI_CARD_DTL/{id}".replace("{id}", state.value.data?.cardId?.toString() ?: ""))
            }

        }
    }

    GlobalState(vm = viewModel)
    Scaffold(modifier = Modifier.fillMaxSize(), topBar = LoveUpSICAnalyzingScreenLambdas.`lambda$_1858971125`) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 标题部分
            Text(
                text = buildAnnotatedString {
                    append("AI 正在")
                    withStyle(style = SpanStyle(color = Color(0xFF8879FF))) {
                        append("生成")
                    }
                    append("你的专属提升报告")
                },
                color = Color(0xFF252366),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(10.dp))
            // 副标题
            Text(
                text = "预计需要 30-60 秒，请耐心等待...",
                color = Color(0xFF848BAB),
                fontSize = 12.sp
            )

            Spacer(modifier = Modifier.height(10.dp))

            Image(
                painter = painterResource(R.drawable.ic_sic_ing),
                contentDescription = "",
                modifier = Modifier.padding(horizontal = 8.dp)
            )
            Spacer(modifier = Modifier.height(10.dp))

            // 进度条部分
            Text(
                text = "AI 分析中...  ${String.format(LocalLocale.current.platformLocale, "%.2f", state.value.progress)}%",
                color = Color(0xFF8879FF),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(6.dp))
            // The state holds a 0–100 percentage, while the indicator wants a 0–1 fraction, so
            // 45.0 becomes 0.45.
            LinearProgressIndicator(
                progress = { state.value.progress.toFloat() / 100 },
                modifier = Modifier
                    .padding(horizontal = 70.dp)
                    .height(6.dp),
                color = Color(0xFF8879FF),
                trackColor = Color(0xFFEDE8FF),
                gapSize = 0.dp
            )
            Spacer(modifier = Modifier.height(30.dp))
            // 步骤列表
            SICStepList(state.value.progress, R.drawable.ic_sic_analyzing)
            Spacer(modifier = Modifier.height(30.dp))
            // --- 底部提示文本区域 ---
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(72.dp)
                    .drawBehind {
                        val strokeWidth = 1.dp.toPx()
                        val cornerRadius = CornerRadius(8.dp.toPx(), 8.dp.toPx())

                        drawRoundRect(
                            color = Color(0xFFE9E5FF), // 边框颜色
                            cornerRadius = cornerRadius,
                            style = Stroke(width = strokeWidth)
                        )
                    }
                    .background(Color(0xFFF6F4FE), shape = RoundedCornerShape(8.dp))
                    .padding(horizontal = 20.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 左侧图标
                Image(
                    painter = painterResource(R.drawable.ic_coffer),
                    contentDescription = "",
                    modifier = Modifier.size(48.dp)
                )
                Spacer(modifier = Modifier.width(12.dp))
                // 右侧文字
                Text(
                    text = "你可以先离开，报告生成完成后会自动保存",
                    fontSize = 12.sp,
                    color = Color(0xFF252366),
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }

    // Confirming the alert hides it and leaves the screen, so a failed analysis always returns the
    // user to the previous destination.
    if (showFailDialog.value) {
        AlertMsgDialog("提示", "AI分析失败，请稍后重试", onConfirm = {
            showFailDialog.value = false
            controller.popBackStack()
        })
    }
}

/**
 * Lists the fixed analysis steps and marks each one from the overall percentage, with an image
 * painted in the lower-right corner behind the rows.
 */
@Composable
fun SICStepList(progress: Double, img: Int) {
    val steps = listOf(
        "分析你的问题与卡点",
        "评估 6 大维度表现",
        "找出最影响结果大核心短板",
        "生成提升优先级与行动方案",
        "生成你的专属提升报告"
    )
    // Each of the five steps spans 20 percentage points. For progress 45, 45 / 20 = 2.25 floors to
    // 2, so steps 0 and 1 are done and step 2 is active. At 100 the index is 5, so all steps show
    // done and none is active. The value is recomputed only when progress changes.
    val progressStep = remember(progress) {
        floor(progress / (100f / steps.size)).toInt()
    }

    val resources = LocalResources.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .drawBehind {
                // The resource is decoded and scaled to 153×142 dp inside the draw lambda, so the
                // work repeats on every draw pass of this column.
                val bitmap = BitmapFactory.decodeResource(resources, img)

                val scaledBitmap = Bitmap.createScaledBitmap(
                    bitmap,
                    153.dp.toPx().toInt(),
                    142.dp.toPx().toInt(),
                    true
                ).asImageBitmap()

                // Subtracting the image size from the column size places the image's bottom-right
                // corner on the column's bottom-right corner, so rows are drawn over it.
                drawImage(
                    image = scaledBitmap,
                    topLeft = Offset(
                        x = size.width - 153.dp.toPx(),
                        y = size.height - 142.dp.toPx()
                    )
                )
            }
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Each row's state value is picked by comparing its index with progressStep: 2 for earlier
        // steps, 1 for the current step and 0 for later ones.
        steps.forEachIndexed { index, stepName ->
            when {
                // 当前步骤之前的都实心勾选
                index < progressStep -> SICStepItem(2, stepName)

                // 当前步骤,旋转实心线
                index == progressStep -> SICStepItem(1, stepName)

                // 当前步骤之后的都是等待中
                else -> SICStepItem(0, stepName)
            }
        }
    }
}


// state：0 等待中，1 进行中，其他为已完成
@Composable
fun SICStepItem(state: Int, name: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Every branch fills a 24 dp slot, so titles line up whatever the indicator.
        when(state){
            // 等待中
            0 -> {
                // Padding 8 dp inside a 24 dp box leaves an 8 dp grey dot centred in the same slot
                // the spinner and check icon use.
                Box(
                    modifier = Modifier
                        .size(24.dp)
                        .padding(8.dp)
                        .background(Color(0xFFD1D3DE), shape = CircleShape)
                )
            }
            // 当前活动中
            1 -> {
                // No progress value is passed, so the spinner turns indefinitely while its step is
                // current.
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = Color(0xFF8879FF),
                    strokeWidth = 2.dp
                )
            }
            // 已完成
            else -> {
                Image(
                    painter = painterResource(R.drawable.ic_checkbox_checked),
                    contentDescription = "",
                    modifier = Modifier.size(24.dp)
                )
            }
        }
        Spacer(modifier = Modifier.width(11.dp))
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = name,
                color = if (state == 0) Color(0xFF848BAB) else Color(0xFF252366),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 18.sp
            )
            // The status label follows the same three-way split as the indicator, so any value
            // other than 0 or 1 reads as finished.
            Text(
                text = when(state) {
                    0 -> "等待中"
                    1 -> "进行中..."
                    else -> "已完成"
                },
                color = Color(0xFF848BAB),
                fontSize = 12.sp,
                lineHeight = 16.sp
            )
        }
    }
}
