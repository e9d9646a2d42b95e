/*
 * Builds a rounded card as a Column whose modifier chain sets the outer inset, a minimum height, a
 * drop shadow, a two-colour gradient fill and a bitmap drawn into the card's lower-right area. A
 * pill-shaped label, a bold title and a small subtitle are stacked at the top, and the caller's
 * content is then placed below them. The caller's content runs in the same ColumnScope, so it
 * follows the subtitle directly.
 */
package com.telravio.deepattract.ui.screen.course

import android.graphics.BitmapFactory
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/*
 * Top card of the unlock screen: type label, title and subtitle over a
 * gradient background, with an image drawn behind them in the lower right.
 */

@Composable
fun UnlockTopCard(
    typeLabel: String,
    title: String,
    subtitle: String,
    drawImage: Int,
    content: @Composable ColumnScope.() -> Unit
) {
    // This is a Resources object, not a Context, which is what BitmapFactory.decodeResource takes
    // as its first argument.
    val context = LocalResources.current
    // Both sides are 163dp, so the resource is scaled into a square whatever its own aspect ratio.
    val bgW = 163.dp
    val bgH = 163.dp

    // The shadow comes before the background so that it is painted underneath it. drawBehind comes
    // before padding(14.dp), so its size is the whole card while the text is inset.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .heightIn(min = 190.dp)
            .dropShadow(
                shape = RoundedCornerShape(8.dp),
                shadow = androidx.compose.ui.graphics.shadow.Shadow(
                    radius = 8.dp, color = Color(0x2D5F4AFF), offset = androidx.compose.ui.unit.DpOffset(0.dp, 8.dp), alpha = 1f
                )
            )
            .background(
                brush = Brush.linearGradient(colors = listOf(Color(0xB2FFFFFF), Color(0xFFEDEBFF))),
                shape = RoundedCornerShape(8.dp)
            )
            .drawBehind {
                val drawWidth: Float = bgW.toPx()
                val drawHeight: Float = bgH.toPx()

                // Here drawImage is the Int resource id parameter. The drawImage call below
                // resolves to the DrawScope function instead.
                val bm = BitmapFactory.decodeResource(context, drawImage)
                val img = android.graphics.Bitmap
                    .createScaledBitmap(
                        bm,
                        drawWidth.toInt(),
                        drawHeight.toInt(),
                        true
                    )
                    .asImageBitmap()
                // With a 328dp by 190dp card, the 163dp image starts at (158dp, 20dp), which
                // leaves 7dp to the right and bottom edges. The 190dp minimum height keeps drawY
                // at least 20dp.
                val drawX = size.width - 170.dp.toPx()
                val drawY = size.height - 170.dp.toPx()

                drawImage(img, Offset(drawX, drawY))
            }
            .padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // RoundedCornerShape(50) is 50 percent, which turns the label background into a pill.
        Text(
            text = typeLabel,
            color = Color.White,
            fontSize = 10.sp,
            lineHeight = 14.sp,
            modifier = Modifier
                .background(
                    brush = Brush.horizontalGradient(colors = listOf(Color(0xFFB682FF), Color(0xFF7C6BFF))),
                    shape = RoundedCornerShape(50)
                )
                .padding(horizontal = 10.dp)
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = title,
            color = Color(0xFF252366),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = subtitle,
            color = Color(0xFF252366),
            fontSize = 10.sp,
            lineHeight = 12.sp
        )
        // The caller's content inherits the 14dp inner padding and starts right after the
        // subtitle, with no spacer between them.
        content()
    }
}
