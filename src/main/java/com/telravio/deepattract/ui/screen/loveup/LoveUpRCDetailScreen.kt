/*
 * Renders the relationship-progress report for one id. The view model loads the detail, and its
 * uiState drives every part of the screen: a header card, a grid of dimension tabs, a card for the
 * selected dimension, an action-suggestion card and a consult entry. The view model's curEnum is
 * the only selection state: tapping a tab calls changeEnum, and the recomposition that follows
 * swaps both the highlighted tab and the section content. Every helper accepts null data and skips
 * what is missing, so the screen can draw before the detail arrives.
 */
package com.telravio.deepattract.ui.screen.loveup

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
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
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telravio.R
import com.telravio.deepattract.data.local.LocalNavHostController
import com.telravio.deepattract.data.model.C_RCDim
import com.telravio.deepattract.data.model.C_RCStage
import com.telravio.deepattract.data.model.RCNextStepItem
import com.telravio.deepattract.data.model.RCRapport
import com.telravio.deepattract.ui.component.ConsultEntryCard
import com.telravio.deepattract.ui.component.GlobalState
import com.telravio.deepattract.ui.component.TitleBar
import com.telravio.deepattract.ui.navigation.Routes
import com.telravio.deepattract.ui.viewmodel.LoveUpRCDetailViewModel
import com.telravio.deepattract.util.noRippleClickable

/**
 * 关系推进卡报告：头部结论、s1..s7 维度切换与对应内容、行动建议和咨询入口。
 */
@Composable
fun LoveUpRCDetailScreen(viewModel: LoveUpRCDetailViewModel = viewModel(), id: Long) {
    // Keyed on id, so the load runs once per id and again only when the id changes, not on every
    // recomposition.
    LaunchedEffect(id) {
        viewModel.loadDtl(id)
    }
    // Collection pauses while the lifecycle is below STARTED, so a backgrounded screen does not
    // recompose.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val controller = LocalNavHostController.current
    GlobalState(viewModel)
    // Null until the detail arrives, or when the report has no rapport; every section below checks
    // for null.
    val rapport = state.dtl?.reportData?.rapport

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            TitleBar("关系推进报告", {
                Text(
                    text = "重新生成",
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .noRippleClickable {
                            // Pop first, so the new form replaces this report.
                            controller.popBackStack()
                            controller.navigate(Routes.LOVE_UP_RC_FORM)
                        }
                        .align(Alignment.CenterEnd),
                    color = Color(0xFF8879FF),
                    fontSize = 14.sp,
                )
            })
        },
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The archive name comes from the detail itself, not from the rapport, so it can show
            // even when the rapport is null.
            RCHeaderCard(state.dtl?.archiveName, rapport)
            // Seven tabs in two rows; the selected one follows curEnum.
            C_RCDim.entries.chunked(4).forEach { row ->
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // If there are seven entries, the second row holds three tabs, so each
                    // weighted tab there is wider than the tabs in the first row.
                    row.forEach { dim ->
                        RCDimTab(dim, state.curEnum == dim) { viewModel.changeEnum(dim) }
                    }
                }
            }
            // This card is always drawn. Its heading comes from curEnum, so the heading shows even
            // when the section below it has no data.
            RCCard {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Image(painterResource(state.curEnum.icon), "", modifier = Modifier.size(24.dp))
                    Spacer(Modifier.width(6.dp))
                    Text(state.curEnum.label, fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Color(0xFF252366))
                }
                RCDimSection(state.curEnum, rapport)
            }
            // The whole action card is left out when the rapport or its action is null.
            rapport?.action?.let { action ->
                RCCard {
                    RCStarRow("下一步行动建议")
                    RCText(action.core_goal)
                    RCItems(action.plan)
                    RCItems(action.day)
                    RCItems(action.avoid)
                }
            }
            ConsultEntryCard()
        }
    }
}

/**
 * Star icon and bold heading that open a block of the report.
 */
@Composable
fun RCStarRow(text: String) {
    // Public, because the explanation blocks in LoveUpRCDetailScreenLambdas also start with this
    // row.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Image(painterResource(R.drawable.ic_rc_star_xx), "", modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Text(text, fontSize = 14.sp, fontWeight = FontWeight.Bold, color = Color(0xFF252366))
    }
}

@Composable
private fun RCHeaderCard(archiveName: String?, rapport: RCRapport?) {
    // With no header, each field below falls back to an empty string. With no archive name and no
    // type as well, the title is a single space.
    val header = rapport?.header
    // The stage may come as its code or as its label.
    val stage = C_RCStage.findStage(header?.current_stage) ?: C_RCStage.findStageByLabel(header?.current_stage)
    RCCard {
        Text("${archiveName ?: ""} ${header?.type ?: ""}", fontSize = 18.sp, fontWeight = FontWeight.Bold, color = Color(0xFF252366))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon appears only when the stage resolves, but the 8dp spacer stays, so the text
            // column keeps the same indent either way.
            stage?.let { Image(painterResource(it.icon), "", modifier = Modifier.size(32.dp)) }
            Spacer(Modifier.width(8.dp))
            Column {
                // Fallback order: the resolved stage label, then the raw current_stage text, then
                // nothing.
                Text("当前阶段：${stage?.label ?: header?.current_stage ?: ""}", fontSize = 14.sp, color = Color(0xFF8879FF))
                Text("推进指数：${header?.progress_index ?: ""}", fontSize = 12.sp, color = Color(0xFF848BAB))
                Text("风险等级：${header?.risk_level ?: ""} ${header?.risk_level_hint ?: ""}", fontSize = 12.sp, color = Color(0xFF848BAB))
            }
        }
        // The s01 one-liner also appears in the header, so it is visible whatever tab is selected.
        RCText(rapport?.s01?.one_liner)
    }
}

/**
 * The ColumnScope receiver places these children straight into RCCard's column, so they share its
 * 8dp spacing. A null rapport or section adds nothing below the heading.
 */
@Composable
private fun ColumnScope.RCDimSection(dim: C_RCDim, rapport: RCRapport?) {
    when (dim) {
        C_RCDim.s1 -> rapport?.s01?.let {
            RCText(it.ai_judgment)
            RCItems(it.portrait)
        }
        C_RCDim.s2 -> rapport?.s02?.let {
            RCText(it.summary)
            RCItems(it.basis)
            RCText(it.footer)
        }
        C_RCDim.s3 -> rapport?.s03?.let { s03 ->
            RCText(s03.trend_summary)
            s03.dim?.forEach { d ->
                RCText("${d.name ?: ""} ${d.score ?: ""} ${d.trend ?: ""}")
                RCText(d.description)
            }
            RCItems(s03.signals?.positive)
            RCItems(s03.signals?.neutral)
            RCItems(s03.signals?.attention)
            RCText(s03.conclusion)
        }
        C_RCDim.s4 -> rapport?.s04?.let {
            // Looks up the stage only by its code, unlike the header, which also tries the label.
            // An unmatched value is shown as the raw text.
            RCText(C_RCStage.findStage(it.stage_current)?.label ?: it.stage_current)
            RCText(it.stage_summary)
            RCItems(it.characteristics)
            RCItems(it.advantages)
            RCItems(it.opportunities)
            RCItems(it.cautions)
            RCText(it.transition_text)
        }
        C_RCDim.s5 -> rapport?.s05?.let { s05 ->
            RCText(s05.summary)
            s05.space?.let { RCText("聊天：${it.chat ?: ""}  暧昧：${it.flirt ?: ""}  邀约：${it.invite ?: ""}  表白：${it.confess ?: ""}") }
            s05.explanation?.forEach { e ->
                RCText("${e.title ?: ""} ${e.level_label ?: ""}")
                // The elvis operator only covers null. A blank description does not fall back to
                // summary; RCText then draws nothing.
                RCText(e.description ?: e.summary)
                RCText(e.suggestion)
            }
            // Adds the shared heading and explanation box after the s5 content, in this same
            // column.
            LoveUpRCDetailScreenLambdas.`lambda$345449309`(this)
        }
        C_RCDim.s6 -> rapport?.s06?.let { s06 ->
            RCText(s06.core_judgment ?: s06.one_liner)
            RCText(s06.intro)
            RCItems(s06.card)
            RCItems(s06.breakthrough)
            s06.improve?.let { improve ->
                RCText(improve.core_problem)
                RCText(improve.improvement_direction)
                RCItems(improve.next_steps)
            }
        }
        C_RCDim.s7 -> rapport?.s07?.let { s07 ->
            RCText(s07.prediction_summary)
            s07.timeline?.forEach { RCText("${it.time_label ?: ""} ${it.stage_label ?: ""}：${it.description ?: ""}") }
            RCItems(s07.scenario)
            RCItems(s07.vars)
            RCItems(s07.roadmap)
            RCItems(s07.inspiration)
            // Same shared block pattern as s5, with the other heading and body text.
            LoveUpRCDetailScreenLambdas.`lambda$343381593`(this)
        }
    }
}

/**
 * Every card on the screen uses this wrapper: a white rounded fill, 16dp padding and 8dp gaps
 * between children.
 */
@Composable
private fun RCCard(content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(8.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        content = content,
    )
}

@Composable
private fun RCText(text: String?) {
    // Null, empty or whitespace-only text emits no node, so the parent's spacedBy adds no gap for
    // it.
    if (!text.isNullOrBlank()) {
        Text(text, fontSize = 13.sp, lineHeight = 18.sp, color = Color(0xFF252366))
    }
}

@Composable
private fun RCItems(items: List<RCNextStepItem>?) {
    // A null or empty list emits nothing.
    items?.forEach { item ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFFF6F5FE), RoundedCornerShape(8.dp))
                .padding(12.dp)
        ) {
            // listOfNotNull drops nulls but keeps empty strings. For example, day_range "第1天" and
            // title "破冰" with the rest null gives "第1天 破冰". Two empty strings give " ", which the
            // blank check below skips.
            val title = listOfNotNull(item.day_range, item.title, item.severity, item.probability).joinToString(" ")
            if (title.isNotBlank()) {
                Text(title, fontSize = 13.sp, fontWeight = FontWeight.Bold, color = Color(0xFF8879FF))
            }
            // Uses context only when description is null.
            RCText(item.description ?: item.context)
        }
    }
}

@Composable
private fun androidx.compose.foundation.layout.RowScope.RCDimTab(dim: C_RCDim, selected: Boolean, onClick: () -> Unit) {
    // Clickable comes before padding, so the whole tab, including its vertical padding, takes
    // taps.
    Column(
        modifier = Modifier
            .weight(1f)
            .background(if (selected) Color(0xFF8879FF) else Color.White, RoundedCornerShape(8.dp))
            .noRippleClickable { onClick() }
            .padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(painterResource(dim.icon), "", modifier = Modifier.size(20.dp))
        // maxLines = 1 cuts off long labels instead of letting the tabs in a row grow to different
        // heights.
        Text(dim.label, fontSize = 10.sp, color = if (selected) Color.White else Color(0xFF252366), maxLines = 1)
    }
}
