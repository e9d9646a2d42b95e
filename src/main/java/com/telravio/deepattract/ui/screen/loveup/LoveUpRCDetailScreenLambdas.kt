/*
 * Supplies two parameterless composable bodies with a ColumnScope receiver, each showing an
 * RCStarRow heading, a 12 dp gap and a full-width paragraph on a rounded 8 dp shaded box. They
 * differ only in their heading and paragraph text, so a caller invokes one inside a Column to
 * place the matching explanation block.
 */
package com.telravio.deepattract.ui.screen.loveup

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object LoveUpRCDetailScreenLambdas {
    /**
     * Kept in an object so every composition reuses one lambda instance; its body reads no state.
     */
    internal val `lambda$343381593`: @Composable (ColumnScope.() -> Unit) =
        (@Composable fun ColumnScope.() {
                RCStarRow(
                    "什么是关系变化预判？"
                )
                Spacer(modifier = Modifier.height(12.dp))
                // Modifier order matters here: background comes before padding, so the rounded
                // shading fills the full width and the 12 dp padding sits inside it, around the
                // text.
                Text(
                    text = "关系变化预判是基于你们当前的互动模式、她的态度和投入程度预测未来一段时间关系可能的发展走向。不同的互动方式会带来不同的结果。",
                    modifier = Modifier
                    .fillMaxWidth()
                    .background(color = Color(4294703871), shape = RoundedCornerShape(8.dp))
                    .padding(12.dp),
                    color = Color(4280623974),
                    fontSize = 12.sp,
                    lineHeight = 18.sp,
                )
            })

    internal val `lambda$345449309`: @Composable (ColumnScope.() -> Unit) =
        (@Composable fun ColumnScope.() {
                RCStarRow(
                    "什么是推进空间？"
                )
                Spacer(modifier = Modifier.height(12.dp))
                // Styling matches the first block; at 12 sp type, an 18 sp line height gives 1.5
                // spacing for the long wrapped paragraph.
                Text(
                    text = "推进空间是指在不同方向上，你们当前关系还能往前推进的“可行性和风险”评估空间越大，代表成功的可能性越高;空间越小,代表目前推进难度越大或风险越高。",
                    modifier = Modifier
                    .fillMaxWidth()
                    .background(color = Color(4294703871), shape = RoundedCornerShape(8.dp))
                    .padding(12.dp),
                    color = Color(4280623974),
                    fontSize = 12.sp,
                    lineHeight = 18.sp,
                )
            })
}
