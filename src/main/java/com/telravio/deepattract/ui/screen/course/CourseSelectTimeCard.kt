/*
 * Draws a selectable price card that shares a Row's width with its siblings through weight(1f)
 * from the RowScope receiver. A single modifier chain fills the white rounded background, then
 * draws a border whose colour and width depend on selected, and, when rem is set, draws a badge
 * bitmap flush in the top-right corner. The click goes through noRippleClickable, so taps show no
 * ripple. Inside, a column spreads the title, subtitle, baseline-aligned price line and tagged
 * description over the card's fixed height.
 */
package com.telravio.deepattract.ui.screen.course

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telravio.R
import com.telravio.deepattract.util.noRippleClickable
import com.telravio.deepattract.util.toPx
import com.telravio.deepattract.util.toSp

// A time card for a course choice, with its title, subtitle, price, duration and
// description, a drawn border that shows whether it is selected, and an optional
// badge image in the top right corner.

@Composable
fun RowScope.CourseSelectTimeCard(
    selected: Boolean,
    title: String,
    subtitle: String,
    price: String,
    time: String,
    descr: String,
    @DrawableRes icon: Int,
    rem: Boolean,
    click: () -> Unit
) {
    // Resources are read here, during composition, because the drawBehind lambda runs in a
    // DrawScope where a CompositionLocal cannot be read.
    val resources = LocalResources.current

    // Modifier order matters: background fills first, and drawBehind then paints the border over
    // that fill and under the Row's content. The click and padding are added at the call site so
    // that they wrap this whole chain.
    val cardModifier = Modifier
        .weight(1f)
        .height(105.dp)
        .background(Color.White, RoundedCornerShape(8.dp))
        .drawBehind {
            // Uses the same 8dp radius as the background shape so the stroke follows the filled
            // corners.
            val radius = 8.dp.toPx()
            // The stroke is centred on the card edge, so half its width lies outside the bounds.
            // For example, a selected 2dp stroke reaches 1dp outside and 1dp inside.
            drawRoundRect(
                color = if (selected) Color(0xFF8879FF) else Color(0xFFE9E5F4),
                cornerRadius = CornerRadius(radius),
                style = Stroke(if (selected) 2.dp.toPx() else 1.dp.toPx()),
            )

            // The badge is drawn only when rem is true; otherwise the card shows just its border.
            if (rem) {
                // The sizes are kept in dp and turned into pixels inside the draw scope so they
                // follow the screen density.
                val badgeWidth = 47.dp
                val badgeHeight = 34.dp

                // 加载图片并缩放到指定尺寸
                val originalBitmap =
                    BitmapFactory.decodeResource(resources, R.drawable.ic_tj_pro)
                // This runs on every draw pass, since nothing here keeps the decoded bitmap. Pixel
                // sizes are truncated by toInt: at density 2.5, 47dp gives 117.5, which becomes
                // 117 px, and 34dp gives exactly 85 px. Passing true applies filtering when
                // scaling.
                val scaledBitmap = Bitmap.createScaledBitmap(
                    originalBitmap, badgeWidth.toPx().toInt(), badgeHeight.toPx().toInt(), true
                )
                // The x offset subtracts the untruncated badge width. For a 300 px wide card at
                // density 2.5, topLeft.x is 182.5, so the 117 px image ends at 299.5. A y of 0
                // pins the badge to the top edge.
                drawImage(
                    image = scaledBitmap.asImageBitmap(), // 转换为 Compose 可用的 Image
                    topLeft = Offset(this.size.width - badgeWidth.toPx(), 0f)
                )
            }
        }

    // 卡片主体
    Row(
        modifier = cardModifier
            .noRippleClickable { click.invoke() }
            .padding(horizontal = 12.dp, vertical = 9.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // 左侧信息布局
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            // 标题
            Text(
                text = title,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                color = Color(0xFF2814A8),
                lineHeight = 15.sp
            )

            // 副标题
            Text(
                text = subtitle,
                fontSize = 8.sp,
                color = Color(0xFF848BAB),
                lineHeight = 10.sp
            )

            // 价格区域
            Row(
                modifier = Modifier.fillMaxWidth(), // 外层 Row 填满宽度
                horizontalArrangement = Arrangement.Start, // 价格和时间水平排列
                verticalAlignment = Alignment.Bottom // 底部对齐
            ) {
                // ¥ 符号
                Text(
                    text = "¥",
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color(0xFF2814A8),
                    modifier = Modifier.alignByBaseline()
                )

                // 价格
                Text(
                    text = price,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color(0xFF2814A8),
                    modifier = Modifier.alignByBaseline()
                )

                // 时间周期
                Text(
                    text = "/$time",
                    fontSize = 12.sp,
                    color = Color(0xFF848BAB),
                    modifier = Modifier.alignByBaseline()
                )
            }

            // 描述标签
            Text(
                text = descr,
                fontSize = 8.sp,
                color = Color(0xFF8879FF),
                modifier = Modifier
                    .background(
                        color = Color(0xFFF0EEFB), shape = RoundedCornerShape(2.dp)
                    )
                    .padding(horizontal = 10.dp),
                lineHeight = 14.dp.toPx().toSp(),
            )
        }
    }
}
