/*
 * Renders a suggestion card from the optional logged-in user info. The card is a lilac rounded
 * panel with a left column and a fixed-size archive illustration on the right. The column shows a
 * "current follow-up" label with a pill-shaped tag, then either the default archive's latest
 * analysis or a placeholder line. A null userInfo, a null default archive or a missing last
 * analysis all lead to the placeholder.
 */
package com.telravio.deepattract.ui.screen.archive

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telravio.R
import com.telravio.deepattract.data.model.LoginUserInfo
import com.telravio.deepattract.util.toPx
import com.telravio.deepattract.util.toSp

// Suggestion card: a rounded, outlined panel with follow-up status text on the
// left and an archive illustration on the right.
@Composable
fun SuggestionCard(userInfo: LoginUserInfo?) {
    // 建议卡片
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = Color(0xFFF6F5FE),
                shape = RoundedCornerShape(8.dp)
            )
            .drawBehind {
                // The outline is drawn behind the content but before padding is applied, so it
                // spans the whole card. It uses the same 8dp corner radius as the background fill,
                // which keeps the border and fill corners matched.
                drawRoundRect(
                    color = Color(0xFFE9E5FF),
                    cornerRadius = CornerRadius(8.dp.toPx(), 8.dp.toPx()),
                    style = Stroke(width = 1.dp.toPx())
                )
            }
            .padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 左侧区域：标题和内容
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // 当前跟进标签和建议标签
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The header row centres this label vertically against the smaller tag beside it.
                Text(
                    text = "当前跟进",
                    color = Color(0xFF253266),
                    fontSize = 12.sp
                )

                // A fixed 4dp gap separates the label from the tag.
                Spacer(modifier = Modifier.width(4.dp))

                // RoundedCornerShape(50) sets the corners to 50 percent, so the tag stays a pill
                // at any width. With zero vertical padding, the tag's height comes from the 19dp
                // lineHeight rather than from padding.
                Text(
                    text = "建议",
                    color = Color(0xFF8879FF),
                    fontSize = 10.sp,
                    modifier = Modifier
                        .background(
                            color = Color(0xFFEEEBFC),
                            shape = RoundedCornerShape(50)
                        )
                        .padding(horizontal = 10.dp, vertical = 0.dp),
                    lineHeight = 19.dp.toPx().toSp()
                )

            }

            // An 8dp gap separates the header row from whichever content branch is shown below it.
            Spacer(modifier = Modifier.height(8.dp))

            // 建议内容
            val defaultArchive = userInfo?.defaultArchive

            // The branch needs both the archive and its lastAnalyze. For example, with name "A"
            // and a null stageName, the title reads "A的关系趋势" with nothing appended after it.
            if (defaultArchive != null && defaultArchive.lastAnalyze != null) {
                // 有最近一次分析结果时，显示关系趋势和结果描述

                Text(
                    text = defaultArchive.name + "的关系趋势" + (defaultArchive.lastAnalyze.stageName ?: ""),
                    color = Color(0xFF8879FF),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )

                // A null resultDesc falls back to an empty string instead of dropping this Text.
                Text(
                    text = defaultArchive.lastAnalyze.resultDesc ?: "",
                    color = Color(0xFF848BAB),
                    fontSize = 10.sp
                )
            } else {
                // 没有默认档案或分析结果时，显示提示文字
                Text(
                    text = "你还没有跟进建议",
                    color = Color(0xFF848BAB),
                    fontSize = 14.sp
                )
            }
        }

        // The image is fixed at 122 by 100dp. With this 14dp gap, the weighted left column takes
        // all the remaining width.
        Spacer(modifier = Modifier.width(14.dp))

        // 右侧图标
        Image(
            painter = painterResource(id = R.drawable.ic_archive_top),
            contentDescription = "",
            modifier = Modifier
                .width(122.dp)
                .height(100.dp)
        )
    }
}
