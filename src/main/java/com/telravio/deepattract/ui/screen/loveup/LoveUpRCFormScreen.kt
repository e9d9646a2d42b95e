/*
 * Renders a scrollable form where the user picks one archive from the list held by
 * LoveUpRCFormViewModel and submits it for AI analysis. State flows one way. The view model's
 * uiState supplies archiveList and curArchive, and user actions go back through selectArchive,
 * changeCurrentArchive and submit. A fixed four-step header, a static second card listing the
 * analysis inputs and a privacy note surround the selection card. When submit hands back a job id,
 * the form is popped and the wait-result route is opened with that id. RCFormStep and
 * RCFormAnalyzeItem are RowScope helpers, so each takes an equal weighted share of its parent row.
 */
package com.telravio.deepattract.ui.screen.loveup

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telravio.R
import com.telravio.deepattract.data.local.LocalNavHostController
import com.telravio.deepattract.ui.component.GlobalState
import com.telravio.deepattract.ui.component.MainButton
import com.telravio.deepattract.ui.screen.chat.ArchiveItem
import com.telravio.deepattract.ui.viewmodel.LoveUpRCFormViewModel
import com.telravio.deepattract.util.ResultObserver
import com.telravio.deepattract.util.dropCommonShadow
import com.telravio.deepattract.util.noRippleClickable
import com.telravio.deepattract.util.toPx
import com.telravio.deepattract.util.toSp

/**
 * The default model comes from viewModel(), so callers normally pass nothing and get the instance
 * scoped to the current ViewModelStoreOwner; previews or tests can pass their own.
 */
@Composable
fun LoveUpRCFormScreen(
    model: LoveUpRCFormViewModel = viewModel()
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED. Reading
    // uiState.value inside the layout below makes the archive list and its highlight recompose
    // whenever the view model emits new state.
    val uiState = model.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val navControl = LocalNavHostController.current
    // The observer is keyed "create_archive" and forwards the Long it receives to
    // changeCurrentArchive. The "新建" pill further down navigates to the createArchive route with
    // next=back.
    navControl.ResultObserver<Long>("create_archive", { value -> model.changeCurrentArchive(value) })
    GlobalState(model)
    // innerPadding is applied before verticalScroll so content starts below the top bar. The
    // padding(16.dp) after the scroll lies inside the scrolling content, so that margin scrolls
    // with it instead of staying fixed.
    Scaffold(
        modifier = Modifier
            .fillMaxSize(),
        topBar = LoveUpRCFormScreenLambdas.`lambda$_276550713`,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
        ) {
            //顶部标题
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives this column all the width left after the fixed 114dp image. The
                // long description therefore wraps instead of pushing the image out of the row.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Text(
                        text = "选择你要推进的女生",
                        color = Color(0xFF252366),
                        fontSize = 18.sp
                    )
                    Text(
                        text = buildAnnotatedString {
                            append("AI 帮你生成")
                            // The gradient brush applies only to the span appended inside
                            // withStyle; the outer color and bold weight cover the rest of the
                            // line.
                            withStyle(
                                style = SpanStyle(
                                    brush = Brush.horizontalGradient(
                                        colors = listOf(
                                            Color(0xFF612EFC),
                                            Color(0xFFF96DDC)
                                        )
                                    )
                                )
                            ) {
                                append("推进方向")
                            }
                        },
                        color = Color(0xFF252366),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        text = "AI 将结合她的档案信息和聊天记录，判断你们的关系状态并给出是否能推进及下一步建议",
                        color = Color(0xFF848BAB),
                        fontSize = 10.sp,
                        lineHeight = 14.sp
                    )
                }
                //广告
                Image(
                    painter = painterResource(R.drawable.ic_rc_top_ad),
                    "",
                    modifier = Modifier
                        .size(114.dp)
                )
            }
            //流程步骤
            Spacer(Modifier.height(16.dp))
            // Modifier order matters here: shadow, then the rounded fill, then a 1dp white stroke
            // drawn over that fill across the full bounds, then 12dp padding for the steps. Moving
            // padding earlier would shrink the fill and the stroke with it.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .dropShadow(RoundedCornerShape(8.dp), Shadow(color = Color(0xFFEDEBFF), radius = 6.dp))
                    .background(
                        Color(0xFFF9F9FE),
                        shape = RoundedCornerShape(8.dp)
                    )
                    .drawBehind {
                        drawRoundRect(
                            color = Color(0xFFFFFFFF),
                            cornerRadius = CornerRadius(8.dp.toPx()),
                            style = Stroke(1.dp.toPx())
                        )
                    }
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Only this first step is passed true, so step 1 is always the highlighted one
                // whatever uiState holds; steps 2 to 4 always render in the muted style.
                RCFormStep(
                    1,
                    true,
                    "选择女生",
                    "选择要分析的女生",
                )
                // The arrows have a fixed 24dp width and no weight, so the Row measures them
                // first. The four weighted steps then split the remaining width equally.
                Image(
                    painter = painterResource(R.drawable.ic_arrow_xh),
                    "",
                    modifier = Modifier
                        .width(24.dp)
                )
                RCFormStep(
                    2,
                    false,
                    "AI分析中",
                    "判断关系状态"
                )
                Image(
                    painter = painterResource(R.drawable.ic_arrow_xh),
                    "",
                    modifier = Modifier
                        .width(24.dp)
                )
                RCFormStep(
                    3,
                    false,
                    "生成结果",
                    "给出推进方向",
                )
                Image(
                    painter = painterResource(R.drawable.ic_arrow_xh),
                    "",
                    modifier = Modifier
                        .width(24.dp)
                )
                // Steps 3 and 4 share the same label and differ only in their sub-text.
                RCFormStep(
                    4,
                    false,
                    "生成结果",
                    "行动建议",
                )
            }
            //步骤1
            Spacer(Modifier.height(16.dp))
            // dropCommonShadow comes before background, so the shadow is drawn behind the white
            // rounded card rather than over it.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .dropCommonShadow()
                    .background(color = Color(0xFFFFFFFF), shape = RoundedCornerShape(8.dp))
                    .padding(12.dp)
                ,
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The line height is derived from the same 24.dp as the badge, converted
                    // through toPx and toSp. The single digit's line therefore fills the badge
                    // height, while textAlign centres it horizontally.
                    Text(
                        text = "1",
                        modifier = Modifier
                            .size(24.dp)
                            .background(
                                brush = Brush.verticalGradient(listOf(Color(0xFFB19EFF), Color(0xFF7452FF))),
                                shape = RoundedCornerShape(8.dp)
                            ),
                        color = Color.White,
                        fontSize = 16.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 24.dp.toPx().toSp()
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = "选择要推进的女生",
                        color = Color(0xFF252366),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // This weighted spacer absorbs the free width, pushing the "新建" pill to the
                    // right edge.
                    Spacer(Modifier.weight(1f))
                    // RoundedCornerShape(50) is a percentage of the smaller side, so the pill
                    // keeps fully round ends at any height. Its height comes from the text's 25dp
                    // line height, because only horizontal padding is applied.
                    Row(
                        modifier = Modifier
                            .background(Color(0xFFE9E5FF), RoundedCornerShape(50))
                            .noRippleClickable {
                                // noRippleClickable sits before the padding in the chain, so taps
                                // on the pill's horizontal padding also navigate.
                                navControl.navigate("createArchive?next=back")
                            }
                            .padding(horizontal = 10.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            imageVector = Icons.Default.Add,
                            "",
                            modifier = Modifier.size(12.dp),
                            colorFilter = ColorFilter.tint(Color(0xFF8879FF))
                        )
                        Spacer(Modifier.width(4.dp))
                        Text(
                            text = "新建",
                            color = Color(0xFF8879FF),
                            fontSize = 14.sp,
                            lineHeight = 25.dp.toPx().toSp())
                    }
                }
                Text(
                    text = "从你的女生档案中选择，AI将结合历史信息和聊天记录进行分析",
                    color = Color(0xFF848BAB),
                    fontSize = 10.sp
                )
                Column(
                    modifier = Modifier
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // A null archiveList and an empty one both render no rows. The highlight uses
                    // ==, so no row is marked when curArchive is null, and items equal to one
                    // another would all be marked together.
                    uiState.value.archiveList?.forEach { item ->
                        ArchiveItem(
                            item,
                            uiState.value.curArchive == item
                        ) {
                            // The tap only forwards the item to selectArchive. The highlight moves
                            // once the view model emits a new curArchive through uiState.
                            model.selectArchive(item)
                        }
                    }
                }
            }
            //步骤2
            Spacer(Modifier.height(16.dp))
            // This card has no state or handlers; it only lists the four inputs the analysis is
            // described as using.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .dropCommonShadow()
                    .background(color = Color(0xFFFFFFFF), shape = RoundedCornerShape(8.dp))
                    .padding(12.dp),
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "2",
                        modifier = Modifier
                            .size(24.dp)
                            .background(
                                brush = Brush.verticalGradient(listOf(Color(0xFFB19EFF), Color(0xFF7452FF))),
                                shape = RoundedCornerShape(8.dp)
                            ),
                        color = Color.White,
                        fontSize = 16.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 24.dp.toPx().toSp()
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = "AI开始为你分析",
                        color = Color(0xFF252366),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.weight(1f))
                }
                Text(
                    text = "分析内容包含以下纬度",
                    color = Color(0xFF848BAB),
                    fontSize = 10.sp
                )
                // Each RCFormAnalyzeItem takes weight(1f), so the two cells split the row width
                // minus the 8dp gap. Top alignment keeps them level when one cell's text wraps
                // onto more lines.
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    RCFormAnalyzeItem(
                        R.drawable.ic_rc_result_1,
                        "她的档案信息",
                        "基本信息、性格特色"
                    )
                    RCFormAnalyzeItem(
                        R.drawable.ic_rc_result_2,
                        "历史聊天记录",
                        "聊天内容、互动模式"
                    )
                }
                Spacer(Modifier.height(8.dp))
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    RCFormAnalyzeItem(
                        R.drawable.ic_rc_result_3,
                        "关系发展轨迹",
                        "相处阶段、行为信号"
                    )
                    RCFormAnalyzeItem(
                        R.drawable.ic_rc_result_4,
                        "你的分析问题",
                        "你最想知道的问题"
                    )
                }
                Spacer(Modifier.height(12.dp))
                // aspectRatio derives the height from the full card width; for example, a 290dp
                // wide card gives 290 × 11 / 29 = 110dp of height.
                Image(
                    painter = painterResource(R.drawable.ic_rc_aifxpd),
                    "",
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(29f / 11f)
                )
            }
            //自动分析
            Spacer(Modifier.height(16.dp))
            // MainButton takes the click handler as its first argument, and its content slot comes
            // from LoveUpRCFormScreenLambdas.
            MainButton({
                // When submit invokes this callback, popBackStack runs before navigate, so the
                // form leaves the back stack and Back from the wait screen does not return to it.
                // For example, jobId 42 turns the route template into "LoveUpWaitResultRC/42".
                model.submit {jobId ->
                    navControl.popBackStack()
                    navControl.navigate("LoveUpWaitResultRC/{id}".replace("{id}", jobId.toString()))
                }
            }, content = LoveUpRCFormScreenLambdas.`lambda$_375991861`)
            //安全提示
            Spacer(Modifier.height(16.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_security),
                    "",
                    modifier = Modifier
                        .size(16.dp)
                )
                Spacer(Modifier.width(4.dp))
                Text(
                    text = "严格保护你的隐私，所有分析基于 AI 技术，仅供参考",
                    color = Color(0xFF737599),
                    fontSize = 10.sp
                )
            }
            // Trailing space so the privacy note is not flush with the bottom edge when scrolled
            // to the end.
            Spacer(Modifier.height(20.dp))
        }
    }
}

/**
 * The RowScope receiver makes weight(1f) available, so this composable can only be called directly
 * inside a Row. It stacks the numbered badge, the bold label and the sub-text, centred
 * horizontally with 8dp between them.
 */
@Composable
fun RowScope.RCFormStep(idx: Int, isSelected: Boolean, label: String, text: String) {
    Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "$idx",
            modifier = Modifier
                .size(24.dp)
                .background(
                    color = Color(if (isSelected) 0xFF8879FF else 0xFFF3F0FD),
                    shape = CircleShape
                )
                .drawBehind {
                    // Only unselected badges get an outline. drawBehind comes after background in
                    // the chain, so the 1dp ring is drawn over the pale fill, while a selected
                    // badge shows only its solid purple fill with a white digit.
                    if (!isSelected) {
                        drawCircle(
                            Color(0xFFE9E5FF),
                            style = Stroke(1.dp.toPx())
                        )
                    }
                },
            color = if (isSelected) Color.White else Color(0xFF848BAB),
            fontSize = 16.sp,
            textAlign = TextAlign.Center,
            lineHeight = 24.dp.toPx().toSp()
        )
        // The label darkens only when selected; the sub-text below stays muted in both states.
        Text(
            text = label,
            color = if (isSelected) Color(0xFF252366) else Color(0xFF848BAB),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 16.sp
        )
        Text(
            text = text,
            color = Color(0xFF848BAB),
            fontSize = 10.sp,
            textAlign = TextAlign.Center,
            lineHeight = 14.sp
        )
    }
}

/**
 * icon is a drawable resource id handed straight to painterResource, so an id that does not
 * resolve to a drawable throws during composition. weight(1f) on the cell means it must sit
 * directly inside a Row.
 */
@Composable
fun RowScope.RCFormAnalyzeItem(icon: Int, label: String, text: String) {
    Row(
        modifier = Modifier
            .weight(1f)
            .drawBehind {
                // The outline is drawn over the full cell bounds before the 6dp padding, so the
                // icon and text sit inset inside the 1dp rounded border. There is no background,
                // so the card's white shows through.
                drawRoundRect(
                    color = Color(0xFFE9E5FF),
                    cornerRadius = CornerRadius(4.dp.toPx()),
                    style = Stroke(1.dp.toPx())
                )
            }
            .padding(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(icon),
            "",
            modifier = Modifier
                .size(40.dp)
        )
        Spacer(Modifier.width(8.dp))
        // weight(1f) gives the text column whatever width remains after the 40dp icon and the 8dp
        // spacer, so long labels wrap inside the cell instead of overflowing it.
        Column(
            modifier = Modifier
                .weight(1f)
        ) {
            Text(
                text = label,
                color = Color(0xFF252366),
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = text,
                color = Color(0xFF848BAB),
                fontSize = 9.sp
            )
        }
    }
}
