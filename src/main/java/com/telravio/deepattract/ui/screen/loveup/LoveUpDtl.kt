/*
 * Draws a detail card as a Compose column: a title, a description, a status pill that depends on
 * enable, and then a white shadowed panel. The panel holds a tag, one row for each infoList entry
 * and the caller's bottomContent. The outer column paints bgColor as a rounded background, and its
 * drawBehind adds a thin border and the bgImg bitmap near the top-right corner. The panel uses
 * bgColor again for its tag, and mainColor is the text color of both the pill and the tag.
 */
package com.telravio.deepattract.ui.screen.loveup

import android.annotation.SuppressLint
import android.graphics.BitmapFactory
import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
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
import androidx.core.graphics.scale
import com.telravio.deepattract.util.dropCommonShadow

// This part of LoveUpPayScreen.kt holds the LoveUpDtl card: a title and description,
// a status pill, the info rows and the bottom slot, with a bitmap and border drawn behind.
// Used here, declared elsewhere in this file:
//   @Composable fun LoveUpCardInfoDataRow(scope: ColumnScope, data: LoveUpCardInfoData)

@SuppressLint("ResourceType")
@Composable
fun LoveUpDtl(
    enable: Boolean,
    bgColor: Color,
    @DrawableRes bgImg: Int,
    title: String,
    descr: String,
    mainColor: Color,
    infoList: List<LoveUpCardInfoData>,
    bottomContent: @Composable ColumnScope.() -> Unit = {}
) {
    // Resources are read here because the drawBehind lambda is not composable and cannot read
    // composition locals.
    val resources = LocalResources.current
    // The background and drawBehind come before padding, so they cover the whole card while the
    // content is inset by 15dp.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(bgColor, RoundedCornerShape(8.dp))
            .drawBehind {
                // The border is drawn first, so the image is painted over it wherever they
                // overlap, and both stay behind the text.
                drawRoundRect(
                    color = Color(0xFFE9E5FF),
                    cornerRadius = CornerRadius(8.dp.toPx()),
                    style = Stroke(width = 1.dp.toPx())
                )
                // The resource is decoded and scaled inside the draw lambda, to 129 by 92 dp in
                // pixels, so each draw pass repeats this work. At density 2 that is 258 by 184 px.
                val bgImage = BitmapFactory
                    .decodeResource(resources, bgImg)
                    .scale(129.dp.toPx().toInt(), 92.dp.toPx().toInt())
                // The left edge is width minus 143dp, so the 129dp image ends 14dp from the right
                // edge. On a 360dp card it spans 217dp to 346dp.
                drawImage(
                    bgImage.asImageBitmap(),
                    topLeft = Offset(
                        (size.width - 143.dp.toPx()),
                        13.dp.toPx()
                    )
                )
            }
            .padding(15.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = title,
            color = Color(0xFF252366),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )

        Text(
            text = descr,
            color = Color(0xFF252366),
            fontSize = 12.sp
        )

        Spacer(modifier = Modifier.height(12.dp))

        // A shape of RoundedCornerShape(50) means 50 percent corners, which gives the pill fully
        // round ends.
        Text(
            text = if (enable) "已生成" else "待生成",
            modifier = Modifier
                .background(Color.White, RoundedCornerShape(50))
                .padding(horizontal = 6.dp),
            color = mainColor,
            fontSize = 12.sp,
            lineHeight = 16.sp
        )

        Spacer(modifier = Modifier.height(18.dp))

        // spacedBy adds 8dp between every pair of children, spacers included, so the gap from the
        // tag to the first row is 8 + 4 + 8 = 20dp.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .dropCommonShadow()
                .background(Color.White, RoundedCornerShape(8.dp))
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "将为你分析",
                modifier = Modifier
                    .background(bgColor, RoundedCornerShape(50))
                    .padding(horizontal = 6.dp),
                color = mainColor,
                fontSize = 12.sp
            )

            Spacer(modifier = Modifier.height(4.dp))

            // An empty list adds no rows, which leaves the two 4dp spacers next to each other.
            infoList.forEach { LoveUpCardInfoDataRow(it) }

            Spacer(modifier = Modifier.height(4.dp))

            // Invoking bottomContent with this panel's scope lays its children inside the white
            // panel with the same 8dp spacing.
            bottomContent.invoke(this)
        }
    }
}
