/*
 * Renders one dimension's detail card: a header with the dimension's icon, label, score out of 100
 * and a fixed badge, then four tinted text boxes in two rows, then three gradient-backed sections
 * for shortcomings, next steps and a seven-day plan. The icon and label come from enum, and all
 * other text comes from report. A null report turns every text into an empty string and every list
 * into an empty list, so the card still lays out with blank boxes and section titles. The private
 * DrawScope helpers paint the section gradients through drawBehind. Numbered rows come from
 * SICStepRow and plan rows from SICStepRowDay7.
 */
package com.telravio.deepattract.ui.screen.loveup

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telravio.R
import com.telravio.deepattract.data.model.C_SICDim
import com.telravio.deepattract.data.model.SICardDimDetail
import com.telravio.deepattract.util.dropCommonShadow
import com.telravio.deepattract.util.toPx
import com.telravio.deepattract.util.toSp

// 7天提升计划
private fun DrawScope.drawWeeklyPlanBackground() {
    // drawRect with no offset or size fills the whole draw area. horizontalGradient with its
    // default start and end spreads the three stops evenly from the left edge to the right edge,
    // so the gradient stretches with the section's width.
    drawRect(
        brush = Brush.horizontalGradient(
            colors = listOf(
                Color(0xFFE8FCFA),
                Color(0xFFF8FCFC),
                Color(0xFFFDFEFF)
            )
        )
    )
}

/**
 * Paints the next-steps section with the same full-area, left-to-right fill as the weekly plan
 * background, using its own three colour stops.
 */
private fun DrawScope.drawNextStepsBackground() {
    drawRect(
        brush = Brush.horizontalGradient(
            colors = listOf(
                Color(0xFFFFE6F7),
                Color(0xFFFFF7FC),
                Color(0xFFFFFFFF)
            )
        )
    )
}

/**
 * Paints the shortcomings section the same way as the other two backgrounds, with its own three
 * stops ending in white.
 */
private fun DrawScope.drawShortcomingsBackground() {
    drawRect(
        brush = Brush.horizontalGradient(
            colors = listOf(
                Color(0xFFFFEEE3),
                Color(0xFFFFFAF5),
                Color(0xFFFFFFFF)
            )
        )
    )
}

/**
 * Must be called inside a Column because it is an extension on ColumnScope. enum must be non-null
 * since its icon and label are read directly, while report may be null. Every read of report is
 * guarded with ?. and a fallback, so a missing report never throws here.
 */
@Composable
fun ColumnScope.ReportDtlInfo(
    enum: C_SICDim,
    report: SICardDimDetail?
) {
    // 数据卡
    Column (
        modifier = Modifier
            .fillMaxWidth()
            .dropCommonShadow()
            .background(
                color = Color.White,
                shape = RoundedCornerShape(8.dp)
            )
            .padding(16.dp)
    ) {
        // Header row: icon, title with score, "/100", a flexible gap, and the badge at the far
        // right.
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {

            Image(
                painter = painterResource(id = enum.icon),
                contentDescription = "",
                modifier = Modifier
                    .size(24.dp)
            )

            Spacer(modifier = Modifier.width(6.dp))

            // 标题
            Text(
                text = "${enum.label} ${report?.score ?: ""}",
                color = Color(0xFF252366),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
            // Shown even when report is null. The title then reads as the label plus a trailing
            // space, followed by "/100" with no score.
            Text(
                text = "/100",
                color = Color(0xFF848BAB),
                fontSize = 16.sp,
            )

            // A weight of 1 takes all width the other children leave unused, which pushes the
            // badge against the right edge whatever the title's length.
            Spacer(modifier = Modifier
                .weight(1.0f)
            )

            // 徽章
            val lineHeightPx = 26.dp.toPx()
            // lineHeight takes a TextUnit, so the 26 dp target goes through px into sp. The badge
            // only has horizontal padding, so this line height is what sets the pill's height.
            val lineHeightSp = lineHeightPx.toSp()

            // The badge text and colours are fixed and do not depend on the score or the report.
            Text(
                text = "待提升",
                modifier = Modifier
                    .background(
                        color = Color(0xFFE9E5FF),
                        shape = RoundedCornerShape(50)
                    )
                    .padding(horizontal = 8.dp),
                color = Color(0xFF8879FF),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = lineHeightSp,
            )
        }

        // Gap between the header and the first pair of boxes.
        Spacer(modifier = Modifier.height(20.dp))

        // 核心问题与表现感受
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(11.dp),
            verticalAlignment = Alignment.Top
        ) {
            // 核心问题
            Column(
                modifier = Modifier
                    .weight(weight = 1.0f)
                    .background(
                        color = Color(0xFFF4F2FF),
                        shape = RoundedCornerShape(8.dp)
                    )
                    .padding(12.dp)
            ) {
                // A line height equal to the 14 sp font size keeps the box title tight, so the 9
                // dp spacer below sets the visible gap.
                Text(
                    text = "你的核心问题",
                    color = Color(0xFF8879FF),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 14.sp
                )
                Spacer(modifier = Modifier.height(9.dp))
                // A null report or a null field leaves the box with its title only.
                Text(
                    text = report?.core_problem ?: "",
                    color = Color(0xFF252366),
                    fontSize = 13.sp,
                    lineHeight = 16.sp
                )
            }
            // 表现感受
            Column(
                modifier = Modifier
                    .weight(weight = 1.0f)
                    .background(
                        color = Color(0xFFF4F2FF),
                        shape = RoundedCornerShape(8.dp)
                    )
                    .padding(12.dp)
            ) {
                // Both boxes in this row carry weight 1, so they split the width equally after the
                // 11 dp gap. verticalAlignment Top lets each box end at its own text height.
                Text(
                    text = "女生可能感受",
                    color = Color(0xFF8879FF),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 14.sp
                )
                Spacer(modifier = Modifier.height(9.dp))
                // Same null fallback as the core-problem box.
                Text(
                    text = report?.self_insight ?: "",
                    color = Color(0xFF252366),
                    fontSize = 13.sp,
                    lineHeight = 16.sp
                )
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        // 常见表现与提升方向
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(11.dp),
            verticalAlignment = Alignment.Top
        ) {
            // 表现
            Column(
                modifier = Modifier
                    .weight(weight = 1.0f)
                    .background(
                        color = Color(0xFFF4F2FF),
                        shape = RoundedCornerShape(8.dp)
                    )
                    .padding(12.dp)
            ) {
                // Same title style as the boxes above. This box differs because it lists entries
                // instead of holding one text.
                Text(
                    text = "常见表现",
                    color = Color(0xFF8879FF),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 14.sp
                )
                Spacer(modifier = Modifier.height(9.dp))

                // With a null report or no behaviours the loop below draws nothing, leaving just
                // the title.
                val commonBehaviors = report?.common_behaviors ?: emptyList()

                for (item in commonBehaviors) {
                    Row(
                        verticalAlignment = Alignment.Top
                    ) {
                        // The bullet is a 4 dp circle with 6 dp padding on every side, so it takes
                        // 6 + 4 + 6 = 16 dp. That equals the 16 sp line height at the default font
                        // scale, which centres the dot on the first text line while wrapped lines
                        // continue beneath it.
                        Box(
                            modifier = Modifier
                                .padding(6.dp)
                                .size(4.dp)
                                .background(
                                    color = Color(0xFF252366),
                                    shape = CircleShape
                                )
                        )
                        // One row per list entry, in list order. Duplicate entries are drawn
                        // twice.
                        Text(
                            text = item,
                            color = Color(0xFF252366),
                            fontSize = 13.sp,
                            lineHeight = 16.sp
                        )
                    }
                }
            }
            // 方向
            Column(
                modifier = Modifier
                    .weight(weight = 1.0f)
                    .background(
                        color = Color(0xFFF4F2FF),
                        shape = RoundedCornerShape(8.dp)
                    )
                    .padding(12.dp)
            ) {
                Text(
                    text = "提升方向",
                    color = Color(0xFF8879FF),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 14.sp
                )
                Spacer(modifier = Modifier.height(9.dp))
                // Empty string when the report or its improvement direction is missing.
                Text(
                    text = report?.improvement_direction ?: "",
                    color = Color(0xFF252366),
                    fontSize = 13.sp,
                    lineHeight = 16.sp
                )
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        //当前最影响聊天结果的短板
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .drawBehind {
                    // drawBehind sits before padding in the chain, so it paints over the section's
                    // full bounds, including the 16 dp padding.
                    drawShortcomingsBackground()
                }
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // 标题
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_sic_dqdb),
                    contentDescription = "",
                    modifier = Modifier
                        .size(16.dp)
                )

                Spacer(modifier = Modifier.width(6.dp))

                Text(
                    text = "当前最影响聊天结果的短板",
                    color = Color(0xFF252366),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
            }

            // spacedBy(16.dp) on this column also puts 16 dp between the title row and the first
            // step, and between each pair of steps.
            val problems = report?.shortcomings ?: emptyList()

            // withIndex counts from 0, so i + 1 numbers the steps from 1. For example, three
            // shortcomings are shown as 1, 2 and 3.
            for ((i, item) in problems.withIndex()) {
                SICStepRow(i+1, item)
            }

        }

        Spacer(modifier = Modifier.height(12.dp))

        // 聊天方向提升方案
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .drawBehind {
                    // Same full-bounds background placement as the shortcomings section, with its
                    // own gradient.
                    drawNextStepsBackground()
                }
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // 标题
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_sic_next),
                    contentDescription = "",
                    modifier = Modifier
                        .size(16.dp)
                )

                Spacer(modifier = Modifier.width(6.dp))

                Text(
                    text = "聊天方向下一步提升方案",
                    color = Color(0xFF252366),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
            }

            // A missing list gives an empty section that shows only its title row.
            val items = report?.next_steps ?: emptyList()

            for ((i, item) in items.withIndex()) {
                // Numbering restarts at 1 here, independent of the shortcomings section above.
                SICStepRow(i+1, item)
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        // 七天提升计划
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .drawBehind {
                    // Same full-bounds background placement as the two sections above.
                    drawWeeklyPlanBackground()
                }
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // 标题
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_sic_day7),
                    contentDescription = "",
                    modifier = Modifier
                        .size(16.dp)
                )

                Spacer(modifier = Modifier.width(6.dp))

                Text(
                    text = "未来7天你可以这样提升",
                    color = Color(0xFF252366),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
            }

            // Same null fallback as the other lists, so a missing plan leaves just the title.
            val items = report?.weekly_plan ?: emptyList()

            for (item in items) {
                // Unlike the two sections above, each plan entry is passed on its own with no
                // index, so this code adds no numbering.
                SICStepRowDay7(item)
            }
        }
    }
}
