/*
 * Renders a fixed promotional card as a Compose column. The modifier chain paints a shadow, a
 * gradient fill, a corner icon and a white outline, then insets the content. The content is a
 * header row (icon plus bold label) followed by a multi-line description. It takes no parameters,
 * keeps no state, and loads every image from drawable resources.
 */
package com.telravio.deepattract.ui.screen.course

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telravio.R

/**
 * Takes no arguments, so the texts, colors and sizes are fixed here; callers only decide where the
 * card is placed.
 */
@Composable
fun FreeConsultCard() {
    // Captured during composition so the drawBehind lambda can decode the corner bitmap from the
    // current Resources.
    val resource = LocalResources.current
    
    // Modifier order matters here. Shadow, background and drawBehind come before padding, so the
    // icon and outline use the full card bounds rather than the inset content area.
    Column(
        modifier = Modifier
            .dropShadow(
                RoundedCornerShape(8.dp),
                Shadow(
                    radius = 8.dp,
                    spread = 0.dp,
                    color = Color(0x2d5f4aff),
                    offset = DpOffset(0.dp, 8.dp),
                )
            )
            .background(
                Brush.linearGradient(listOf(Color(0xb2ffffff), Color(0xffedebff))),
                shape = RoundedCornerShape(8.dp)
            )
            .drawBehind { 
                // Icon pinned to the bottom-right corner, then a white outline around the card
                val freerZx = BitmapFactory.decodeResource(resource, R.drawable.ic_free_zx)
                // The bitmap is scaled to a 57 dp square and offset by 57 dp from the width and
                // height, so its bottom-right corner meets the card's. At density 2.0 that is 114
                // px, placed at (width − 114, height − 114).
                drawImage(
                    Bitmap.createScaledBitmap(
                        freerZx,
                        57.dp.toPx().toInt(),
                        57.dp.toPx().toInt(), true
                    ).asImageBitmap(),
                    Offset(size.width - 57.dp.toPx(), size.height - 57.dp.toPx())
                )
                
                // Drawn after the icon, so the 1 dp outline lies on top of it. The 8 dp corner
                // radius matches the shape used by the shadow and background.
                drawRoundRect(
                    Color.White,
                    topLeft = Offset(0f, 0f), size = size,
                    style = Stroke(width = 1.dp.toPx()),
                    cornerRadius = CornerRadius(x = 8.dp.toPx(), y = 8.dp.toPx())
                )
            }
            .padding(10.dp)
        ,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Vertical centering lines up the 11 dp icon with the 9 sp label.
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painterResource(R.drawable.ic_lw),
                "",
                modifier = Modifier.size(11.dp)
            )
            Spacer(Modifier.width(3.dp))
            Text(
                text = "赠送老师深度指导",
                color = Color(0xff8879ff),
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        
        // The 30 dp end padding adds to the card's 10 dp padding, so wrapped lines stop 40 dp
        // short of the right edge, where the icon is drawn.
        Text(
            text = "老师结合你的关系情况\n帮你判断当前卡点\n明确下一步学习方向",
            modifier = Modifier.padding(end = 30.dp),
            color = Color(0xff848bab),
            fontSize = 9.sp,
            lineHeight = 11.sp,
        )
    }
    
}
