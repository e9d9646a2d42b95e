/*
 * Shows a tappable placeholder card for when no chat screenshot has been analysed yet, calling the
 * caller's uploadImage lambda on a tap; it holds no state, so the caller decides when to show it
 * and what uploading does.
 */
package com.telravio.deepattract.ui.screen.archive

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telravio.R
import com.telravio.deepattract.util.noRippleClickable

//还没有分析的提示卡片
@Composable
fun NoAnalyze(
    uploadImage: () -> Unit
) {
    // drawBehind and noRippleClickable come before padding, so the dashed border and the tap area
    // both include the 13dp vertical padding, not just the inner content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .drawBehind { // 在内容后方绘制虚线圆角边框
                // toPx runs inside the draw scope, so the 8dp corners, 1dp stroke and 3dp-on,
                // 3dp-off dash keep the same physical size at any screen density.
                drawRoundRect(
                    color = Color(0xFFE9E5FF),
                    cornerRadius = CornerRadius(8.dp.toPx(), 8.dp.toPx()),
                    style = Stroke(
                        width = 1.dp.toPx(),
                        pathEffect = PathEffect.dashPathEffect(
                            floatArrayOf(
                                3.dp.toPx(),
                                3.dp.toPx()
                            ), 0f
                        )
                    ),
                )
            }
            .noRippleClickable { uploadImage() }
            .padding(vertical = 13.dp),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // SpaceAround gives this fixed 73 by 58dp illustration and the text column equal free
        // space on each side.
        Image(
            painter = painterResource(id = R.drawable.ic_no_analyze),
            contentDescription = "",
            modifier = Modifier
                .width(73.dp)
                .height(58.dp)
        )
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "尚未上传聊天截图",
                color = Color(0xFF252366),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
            // The smaller grey subtitle sits under the bold title and says what uploading a
            // screenshot lets the user learn.
            Text(
                text = "上传后可判断她当前态度和关系阶段",
                color = Color(0xFF848BAB),
                fontSize = 9.sp
            )
        }
    }
}
