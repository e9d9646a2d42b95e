/*
 * Composables for the VIP screen: a centered rights entry made of a Base64 icon, name and remark,
 * and a tab whose top-rounded gradient background gets a stroked outline with no bottom edge plus
 * an optional badge bitmap in its top-right corner. Two FlexBox extensions together lay rights
 * entries out as a wrapping grid: the container one sets a wrapping row with space-between, and
 * the item one gives each child a 32% basis, so three fit per row.
 */
package com.telravio.deepattract.ui.screen.vip

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlexBoxConfigScope
import androidx.compose.foundation.layout.FlexConfigScope
import androidx.compose.foundation.layout.FlexDirection
import androidx.compose.foundation.layout.FlexJustifyContent
import androidx.compose.foundation.layout.FlexWrap
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telravio.deepattract.data.model.DaVipRights
import com.telravio.deepattract.ui.component.Base64Image

/**
 * Stacks icon, a 4dp spacer, name and remark in a top-aligned column, centering each child
 * horizontally.
 */
@Composable
fun VipRightItem(
    modifier: Modifier = Modifier,
    vipRights: DaVipRights,
    mainColor: Color
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Base64Image(
            base64 = vipRights.rightsIcon!!
        )

        Spacer(modifier = Modifier.height(4.dp))

        // Name uses the caller's mainColor in bold 10sp with a 12sp line height, centered so
        // wrapped lines stay aligned under the icon.
        Text(
            text = vipRights.rightsName,
            color = mainColor,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            lineHeight = 12.sp
        )
        // A null remark is shown as empty text.
        Text(
            text = vipRights.rightsRemark ?: "",
            color = Color(0xFF9B9AB2),
            fontSize = 8.sp,
            textAlign = TextAlign.Center,
            lineHeight = 10.sp
        )
    }
}

/**
 * tapIcon is a drawable resource id; when null only the gradient and outline are drawn.
 */
@Composable
fun VipTab(
    name: String,
    remark: String,
    tapIcon: Int?,
    mainColor: Color,
    borderColor: Color,
    modifier: Modifier
) {
    // Holds Resources, which BitmapFactory.decodeResource needs inside the draw lambda.
    val context = LocalResources.current
    // Background is applied before drawBehind, so the outline and badge are painted over the
    // gradient but under the texts.
    Column(
        modifier = modifier
            .background(
                brush = Brush.verticalGradient(
                    listOf(
                        mainColor,
                        Color.White
                    )
                ),
                shape = RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp)
            )
            .drawBehind {
                // Converted to pixels with the draw density, for example 8dp at density 2 gives
                // 16px, so each corner arc uses a 32x32 px bounding rect.
                val cornerRadius = 8.dp.toPx()
                val path = Path().apply {
                    // 绘制路径，左下角没有圆角
                    moveTo(0f, size.height)
                    lineTo(0f, cornerRadius)
                    // Sweeps from 180 to 270 degrees, tracing the top-left quarter circle from the
                    // left edge onto the top edge.
                    arcTo(
                        rect = Rect(0f, 0f, 2 * cornerRadius, 2 * cornerRadius),
                        startAngleDegrees = 180f,
                        sweepAngleDegrees = 90f,
                        forceMoveTo = false
                    )
                    lineTo(size.width - cornerRadius, 0f)
                    // Sweeps 270 to 360 degrees over the top-right corner, ending on the right
                    // edge at y equal to cornerRadius.
                    arcTo(
                        rect = Rect(
                            size.width - 2 * cornerRadius, 0f, size.width, 2 * cornerRadius
                        ),
                        startAngleDegrees = 270f,
                        sweepAngleDegrees = 90f,
                        forceMoveTo = false
                    )
                    // The path stays open, so no bottom edge is stroked.
                    lineTo(size.width, size.height)
                }
                drawPath(
                    path = path,
                    color = borderColor,
                    style = Stroke(width = 1.dp.toPx())
                )
                // 绘制右上角图片
                tapIcon?.let {
                    // Scaled to 47x34 dp and placed flush with the top-right corner; with width
                    // 300px at density 2 the left edge lands at 300 minus 94, or 206px.
                    drawImage(
                        image = BitmapFactory.decodeResource(context, it).let { bMap ->
                            Bitmap.createScaledBitmap(
                                bMap,
                                47.dp.toPx().toInt(), // 宽度
                                34.dp.toPx().toInt(), // 高度
                                true
                            )
                                .asImageBitmap()
                        },
                        topLeft = Offset(size.width - 47.dp.toPx(), 0f)
                    )
                }
            }
            .padding(vertical = 6.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = name,
            color = Color(0xFF252366),
            fontSize = 14.sp
        )
        // Second line of the tab, smaller and lighter than the name above it.
        Text(
            text = remark,
            color = Color(0xFF848BAB),
            fontSize = 11.sp
        )
    }
}

/**
 * VIP权益网格配置
 */
fun FlexBoxConfigScope.configureRightGridFlexBox() {
    this.direction(FlexDirection.Row)
    // **关键属性**：允许item换行，才能形成多行
    this.wrap(FlexWrap.Wrap)
    //  **关键属性**：让item沿主轴两端对齐
    // 这会在同一行内平均分配空间，确保item填满整行
    this.justifyContent(FlexJustifyContent.SpaceBetween)
    // 行间与列间间隙
    this.gap(8.dp, 1.dp)
}

/**
 * Three items at 32% fill 96% of the row; the leftover space is spread between items by the
 * container's space-between setting.
 */
fun FlexConfigScope.configureRightGridItem() {
    // 设置基础大小为32%，一行放三个item
    basis(0.32f)
}
