/*
 * Provides two parameterless composable bodies: one renders TitleBar with a fixed title, and the
 * other, with a BoxScope receiver, lays out a centered row of a star icon and a bold white label.
 * Because each is an object field, it is built once and every caller shares the same instance.
 */
package com.telravio.deepattract.ui.screen.loveup

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telravio.R
import com.telravio.deepattract.ui.component.TitleBar

object LoveUpRCFormScreenLambdas {
    /**
     * composableLambdaInstance wraps the block under the integer key Compose uses to identify this
     * group, and false leaves it untracked because the body captures nothing. The cast exposes the
     * returned wrapper as a plain composable function type.
     */
    internal val `lambda$_276550713`: @Composable () -> Unit =
        composableLambdaInstance(
            -276550713,
            false,
            @Composable {
                TitleBar(
                    title = "生成关系推进卡",
                )
            }
        ) as @Composable () -> Unit

    internal val `lambda$_375991861`: @Composable (BoxScope.() -> Unit) =
        (@Composable fun BoxScope.() {
                // BoxScope.align centers the 42 dp row in its parent box, and the arrangement and
                // alignment then center the icon and label inside the row in both directions.
                Row(
                    modifier = Modifier
                    .fillMaxWidth()
                    .height(42.dp)
                    .align(Alignment.Center),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_star_3),
                        contentDescription = "",
                        modifier = Modifier.size(20.dp)
                    )
                    // With the 20 dp icon and this 10 dp gap, the label starts 30 dp after the
                    // icon's leading edge.
                    Spacer(modifier = Modifier.width(10.dp))
                    Text(
                        text = "开始 AI 分析",
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            })
}
