/*
 * Renders a relationship-risk summary card from an ArchiveAnalyze. The risk text is split on ";"
 * into items, the header shows how many there are, and each item is drawn as a row below the
 * header. Tapping anywhere on the card passes the navigation controller from
 * LocalNavHostController, together with the same analyze, to openRelationshipAnalyze.
 */
package com.telravio.deepattract.ui.screen.user

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telravio.R
import com.telravio.deepattract.data.local.LocalNavHostController
import com.telravio.deepattract.data.model.ArchiveAnalyze
import com.telravio.deepattract.util.noRippleClickable

/**
 * 关系风险卡片（无箭头）
 * 风险项由 risk 字段按 ";" 拆分
 */
@Composable
fun RelationshipCard(analyze: ArchiveAnalyze) {
    val navController = LocalNavHostController.current
    val relationshipRisk = analyze.risk
    // Keyed on the risk string, so the split runs again only when that string changes. A null or
    // blank risk gives an empty list, while "a;b" gives the two items "a" and "b".
    val riskList = remember(relationshipRisk) {
        if (!analyze.risk.isNullOrBlank()) analyze.risk!!.split(";") else emptyList()
    }

    // The click modifier comes before the padding, so the padded edge of the card also responds to
    // taps.
    Column(
        Modifier
            .fillMaxWidth()
            .fillMaxWidth()
            .background(Color(0xFFF9ECF2), RoundedCornerShape(8.dp))
            .noRippleClickable { openRelationshipAnalyze(navController, analyze) }
            .padding(10.dp)
    ) {

        // 标题行（无箭头）
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.ic_warn_red),
                contentDescription = "",
                modifier = Modifier
                    .width(50.dp)
                    .align(Alignment.CenterVertically)
            )
            Spacer(Modifier.width(4.dp))

            Column(
                Modifier
                    .weight(1f)
            ) {
                Text(
                    "关系风险提醒",
                    fontSize = 13.sp,
                    lineHeight = 17.sp,
                    color = Color(0xFF252366),
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.height(6.dp))
                // The count is the number of split pieces, so a null or blank risk makes this read
                // 0.
                Text(
                    "系统检测到 ${riskList.size} 个需要注意的信号",
                    fontSize = 10.sp,
                    color = Color(0xFF848BAB),
                    lineHeight = 14.sp,
                )
            }


            Text(
                "查看风险详情 >", fontSize = 11.sp,
                color = Color(0xFFFE1F1E),
                fontWeight = FontWeight.Bold,
            )
        }

        // The translucent white background is applied first, then drawRelationshipCardOutline
        // draws in this column's behind-content layer, beneath the risk rows.
        Column(
            Modifier
                .fillMaxWidth()
                .background(Color(0x99FFFFFF), RoundedCornerShape(8.dp))
                .drawBehind {
                    drawRelationshipCardOutline(this)
                }
                .padding(8.dp)
        ) {
            // Rows follow the order of the pieces in the risk string; with an empty list, only the
            // padded background box is shown.
            riskList.forEach {
                UserScreenAnalyzeRiskRow(it)
            }
        }
    }
}
