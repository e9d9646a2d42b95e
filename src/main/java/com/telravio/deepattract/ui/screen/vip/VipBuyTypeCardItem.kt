/*
 * Draws one selectable purchase option card. It is a fixed-height column whose fill, border and
 * optional top-right badge are painted in a drawBehind block, over a title, a price row, an
 * optional struck-through old price and an optional remark label pinned to the bottom. Selection
 * is not held here: the caller passes isSelected and receives taps through onCLick, so it must
 * recompose the card with a new isSelected for the look to change.
 */
package com.telravio.deepattract.ui.screen.vip

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telravio.deepattract.util.noRippleClickable
import com.telravio.deepattract.util.toPx
import com.telravio.deepattract.util.toSp

@Composable
fun VipBuyTypeCardItem(
    label: String,
    price: String,
    time: String,
    oldPrice: String,
    remark: String,
    mainColor: Color,
    selectedColor: Color,
    remarkBgColor: Color,
    remarkColor: Color,
    isSelected: Boolean,
    icon: Int? = null,
    onCLick: () -> Unit
) {

    // Read here during composition because the drawBehind lambda below is not composable and
    // cannot read LocalResources itself.
    val resources = LocalResources.current
    // Modifier order matters. The click area and background cover the whole card. drawBehind
    // paints over the background but under the children. Padding comes last, so the border and
    // badge use the full card size while the children are inset by 10dp.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(140.dp)
            .noRippleClickable { onCLick.invoke() }
            .background(
                color = if (isSelected) selectedColor else Color.White,
                shape = RoundedCornerShape(8.dp)
            )
            .drawBehind {
                // The stroke is centred on the card edge, so half of its width lies outside the
                // filled shape.
                if (isSelected) {
                    drawRoundRect(
                        color = mainColor,
                        cornerRadius = CornerRadius(8.dp.toPx(), 8.dp.toPx()),
                        style = Stroke(width = 2.dp.toPx())
                    )
                } else {
                    drawRoundRect(
                        color = Color(0xFFE9E5F4),
                        cornerRadius = CornerRadius(8.dp.toPx(), 8.dp.toPx()),
                        style = Stroke(width = 1.dp.toPx())
                    )
                }

                // 右上角图标
                icon?.let {
                    // The icon is decoded and rescaled on every draw pass, not cached. At density
                    // 2.75 the 47x34dp target becomes 129x93px after toInt truncation.
                    val oriBitmap = BitmapFactory.decodeResource(resources, icon)
                    val bitmap = Bitmap.createScaledBitmap(oriBitmap, 47.dp.toPx().toInt(), 34.dp.toPx().toInt(), true)
                    // Offsetting by the unrounded width pins the badge to the top-right corner.
                    // With a width of 129.25px, it starts 129.25px from the right edge.
                    drawImage(
                        bitmap.asImageBitmap(),
                        topLeft = Offset(size.width - 47.dp.toPx(), 0f)
                    )
                }
            }
            .padding(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {

        // 标题
        Text(text = label, color = mainColor, fontSize = 12.sp)
        Spacer(modifier = Modifier.height(7.dp))

        // 内容
        Row(
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.Start
        ) {
            // The row is bottom-aligned, so the 12sp symbol and unit line up with the bottom of
            // the 24sp price. For example, price "30" and time "month" read "¥30/month".
            Text(
                text = "¥",
                color = mainColor,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = price,
                color = mainColor,
                fontSize = 24.sp,
                fontWeight = FontWeight.ExtraBold,
            )
            Text(
                text = "/${time}",
                color = mainColor,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        Spacer(modifier = Modifier.height(2.dp))
        when {
            // An empty old price still renders a blank 8sp line, so the remark area below does not
            // move up.
            oldPrice.isEmpty() -> Text(
                text = "  ",
                color = Color(0xFF737599),
                fontSize = 8.sp,
            )
            else -> Text(
                text = "原价 ¥$oldPrice",
                color = Color(0xFF737599),
                fontSize = 8.sp,
                textDecoration = TextDecoration.LineThrough
            )
        }

        // 备注
        Spacer(modifier = Modifier.weight(1f))
        // The weighted Spacer above pushes the remark to the bottom. An empty remark leaves a 14dp
        // gap that matches the remark's lineHeight, so the price block stays where it is. That
        // lineHeight goes dp to px to sp, which ties it to density rather than font scale.
        when {
            remark.isEmpty() -> Spacer(modifier = Modifier.height(14.dp))
            else -> Text(
                text = remark,
                color = remarkColor,
                fontSize = 8.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 3.dp)
                    .background(
                        color = remarkBgColor,
                        shape = RoundedCornerShape(4.dp)
                    ),
                lineHeight = 14.dp.toPx().toSp()
            )
        }

    }
}
