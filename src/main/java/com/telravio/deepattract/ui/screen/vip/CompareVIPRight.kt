/*
 * Renders a VIP rights comparison table with a heading, a header row of level names and one row
 * for each distinct right code found across the basic, pro and spro levels. The merged row list
 * and the three per-level lookup maps are computed once with remember and rebuilt only when their
 * VipVO arguments change. Each value cell looks up the row's code in its own level's map. A
 * missing right shows a cross image; a present one shows its value and, if set, its frequency.
 * Grid lines come from three places: the outer column draws the left edge, the header row draws
 * the top edge, and each rights row draws its own bottom edge, so each boundary is drawn once.
 */
package com.telravio.deepattract.ui.screen.vip

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telravio.R
import com.telravio.deepattract.data.model.DaVipRights
import com.telravio.deepattract.data.model.VipVO

// Comparison table of the three VIP levels: merges their rights and draws one row per right.
@Composable
fun CompareVIPRight(basic: VipVO, pro: VipVO, spro: VipVO) {
    // One text colour per level, shared by that level's header cell and all of its value cells so
    // each column reads in a single colour.
    val basicVipColor = Color(0xFF848BAB)
    val proVipColor = Color(0xFF2814A8)
    val sproVipColor = Color(0xFF732C07)
    val strokeColor = Color(0xFFF0F0F0)
    val strokeWidth = 1.dp

    // putIfAbsent keeps the first entry per rightsCode, and mutableMapOf keeps insertion order, so
    // rows follow basic's order, then pro-only codes, then spro-only codes. For example, basic
    // [A,B], pro [B,C] and spro [D,A] give rows A,B,C,D. A null rightsList adds nothing, and a
    // code repeated inside one list keeps its first entry.
    val allRights = remember(basic, pro, spro) {
        val comparisonMap = mutableMapOf<String, DaVipRights>()
        basic.rightsList?.forEach { comparisonMap.putIfAbsent(it.rightsCode, it) }
        pro.rightsList?.forEach { comparisonMap.putIfAbsent(it.rightsCode, it) }
        spro.rightsList?.forEach { comparisonMap.putIfAbsent(it.rightsCode, it) }
        comparisonMap.values.toList()
    }
    // These maps are used only for per-cell lookup. associateBy keeps the last entry when a code
    // repeats within one list, and a null list becomes an empty map, so every row in that column
    // shows the cross.
    val basicMap = remember(basic) { basic.rightsList?.associateBy { it.rightsCode } ?: emptyMap() }
    val proMap = remember(pro) { pro.rightsList?.associateBy { it.rightsCode } ?: emptyMap() }
    val sproMap = remember(spro) { spro.rightsList?.associateBy { it.rightsCode } ?: emptyMap() }

    Column(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            text = "SPro 与 Pro 权益对比",
            color = Color(0XFF252366),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(10.dp))
        // The left border is drawn here, once for the whole table height. It is offset by half the
        // stroke so the full line width lies inside the column bounds instead of half being
        // clipped at x = 0.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .drawBehind {
                    val strokeWidthPx = strokeWidth.toPx()
                    // 处理左侧竖线
                    val left = strokeWidthPx/2
                    drawLine(
                        color = strokeColor,
                        start = Offset(x = left, y = 0f),
                        end = Offset(x = left, y = size.height),
                        strokeWidth = strokeWidthPx
                    )
                },
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            // 标题行
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .drawWithContent {
                        // Content is drawn first so the top border paints over the cell
                        // backgrounds set through drawInCell. It sits half a stroke down for the
                        // same clipping reason as the left border.
                        drawContent()
                        val strokeWidthPx = strokeWidth.toPx()
                        // 处理顶部横线
                        val top = strokeWidthPx/2
                        drawLine(
                            color = strokeColor,
                            start = Offset(x = 0f, y = top),
                            end = Offset(x = size.width, y = top),
                            strokeWidth = strokeWidthPx
                        )
                    },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The header cells use the same weights as the value cells below them: 2, 2, 2 and
                // 2.5. Changing one row without the other would misalign the columns.
                CompareVIPCell(
                    weight = 2f,
                    strokeColor,
                    6.dp,
                ) {
                    Text(
                        text = "权益",
                        modifier = Modifier.fillMaxWidth(),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        lineHeight = 24.sp,
                    )
                }
                CompareVIPCell(
                    weight = 2f,
                    strokeColor,
                    6.dp,
                ) {
                    Text(
                        text = basic.vipLevelName,
                        color = basicVipColor,
                        modifier = Modifier.fillMaxWidth(),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        lineHeight = 24.sp,
                    )
                }
                // The pro column gets a tinted background through drawInCell, both here and in its
                // value cells, so the column stands out.
                CompareVIPCell(
                    weight = 2f,
                    strokeColor,
                    6.dp,
                    drawInCell = Modifier
                        .background(Color(0XFFF6F5FD))
                ) {
                    Text(
                        text = pro.vipLevelName,
                        color = proVipColor,
                        modifier = Modifier.fillMaxWidth(),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        lineHeight = 24.sp,
                    )
                }
                // The spro header uses a horizontal gradient background and passes false
                // positionally to CompareVIPCell, as its value cells do. Its value cells use a
                // flat tint instead of the gradient.
                CompareVIPCell(
                    weight = 2.5f,
                    strokeColor,
                    6.dp,
                    false,
                    drawInCell = Modifier
                        .background(
                            brush = Brush.horizontalGradient(
                                colors = listOf(Color(0XFFFFDCB8), Color.White),
                            )
                        )
                ) {
                    Text(
                        text = spro.vipLevelName,
                        color = sproVipColor,
                        modifier = Modifier.fillMaxWidth(),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        lineHeight = 24.sp,
                    )
                }
            }
            // 权益行
            allRights.forEach { rights ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .drawWithContent {
                            // Each rights row draws its own bottom border at height minus half a
                            // stroke, after its content. Together with the header's top line, this
                            // closes every horizontal boundary without drawing any of them twice.
                            drawContent()
                            val strokeWidthPx = strokeWidth.toPx()
                            // 处理底部横线
                            val bottom = size.height - strokeWidth.toPx()/2
                            drawLine(
                                color = strokeColor,
                                start = Offset(x = 0f, y = bottom),
                                end = Offset(x = size.width, y = bottom),
                                strokeWidth = strokeWidthPx
                            )
                        },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    CompareVIPCell(
                        weight = 2f,
                        strokeColor,
                        6.dp,
                    ) {
                        // The label comes from whichever level first supplied this code in
                        // allRights. A right that several levels share is therefore named by
                        // basic's entry before pro's or spro's.
                        Text(
                            text = rights.fullName,
                            modifier = Modifier.fillMaxWidth(),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                            lineHeight = 24.sp,
                        )
                    }
                    CompareVIPCell(
                        weight = 2f,
                        strokeColor,
                        6.dp,
                    ) {
                        // The value is looked up in this level's own map rather than taken from
                        // the merged entry, so a right shared by several levels shows each level's
                        // own value and frequency.
                        val tempRight = basicMap[rights.rightsCode]
                        FlowRow(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Center,
                            verticalArrangement = Arrangement.Center
                        ) {
                            // A level without this right shows the cross image with no content
                            // description.
                            if (tempRight == null) {
                                Image(
                                    painter = painterResource(R.drawable.img_cross_line),
                                    null,
                                )
                            } else {
                                // A blank formatted value still means the level has the right, so
                                // a tick is shown in its place. The FlowRow lets the value and the
                                // frequency wrap onto a second centred line when the cell is
                                // narrow.
                                Text(
                                    text = tempRight.rightsValueFormat.ifBlank { "√" },
                                    color = basicVipColor,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Medium,
                                )
                                // The frequency text is added only when present, so a right with
                                // no frequency shows just its value.
                                if (tempRight.rightsFrequencyFormat != null) {
                                    Text(
                                        text = tempRight.rightsFrequencyFormat!!,
                                        color = basicVipColor,
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight.Medium,
                                    )
                                }
                            }
                        }
                    }
                    CompareVIPCell(
                        weight = 2f,
                        strokeColor,
                        6.dp,
                        drawInCell = Modifier
                            .background(Color(0XFFF6F5FD))
                    ) {
                        // Same lookup and fallback rules as the basic column, drawn in the pro
                        // colour.
                        val tempRight = proMap[rights.rightsCode]
                        FlowRow(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Center,
                            verticalArrangement = Arrangement.Center
                        ) {
                            if (tempRight == null) {
                                Image(
                                    painter = painterResource(R.drawable.img_cross_line),
                                    null,
                                )
                            } else {
                                Text(
                                    text = tempRight.rightsValueFormat.ifBlank { "√" },
                                    color = proVipColor,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Medium,
                                )
                                if (tempRight.rightsFrequencyFormat != null) {
                                    Text(
                                        text = tempRight.rightsFrequencyFormat!!,
                                        color = proVipColor,
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight.Medium,
                                    )
                                }
                            }
                        }
                    }
                    CompareVIPCell(
                        weight = 2.5f,
                        strokeColor,
                        6.dp,
                        false,
                        drawInCell = Modifier
                            .background(Color(0XFFFEFBF6))
                    ) {
                        // Same lookup and fallback rules again for spro. A right found only in
                        // spro shows crosses in the basic and pro columns.
                        val tempRight = sproMap[rights.rightsCode]
                        FlowRow(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Center,
                            verticalArrangement = Arrangement.Center
                        ) {
                            if (tempRight == null) {
                                Image(
                                    painter = painterResource(R.drawable.img_cross_line),
                                    null,
                                )
                            } else {
                                Text(
                                    text = tempRight.rightsValueFormat.ifBlank { "√" },
                                    color = sproVipColor,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Medium,
                                )
                                if (tempRight.rightsFrequencyFormat != null) {
                                    Text(
                                        text = tempRight.rightsFrequencyFormat!!,
                                        color = sproVipColor,
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight.Medium,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
