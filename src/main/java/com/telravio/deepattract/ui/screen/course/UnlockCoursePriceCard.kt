/*
 * Renders a full-width card for unlocking a course: a bold title, an optional large price after a
 * yen sign, and a list of rights, each shown as a 16dp icon beside a small label. The outer
 * Column's modifier chain paints a shadow, then a gradient fill, then a 1dp white rounded outline
 * through drawPriceCardBackground, and only then insets the content by 14dp. The card's content
 * comes only from its parameters, and it holds no state.
 */
package com.telravio.deepattract.ui.screen.course

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.graphics.Brush
import android.content.res.Resources
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun UnlockCoursePriceCard(
    title: String,
    price: String?,
    rights: List<UnlockCourseRights>,
    free: Boolean,
) {
    // This is read here because composition locals can only be read in composable scope, and the
    // drawBehind lambda is not composable.
    val res = LocalResources.current
    // Modifier order matters here. The 16dp horizontal padding comes before the shadow and fill,
    // so both are inset from the parent's edges. The 14dp padding comes last, so the outline
    // traces the whole card and only the content is inset.
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .dropShadow(
                    RoundedCornerShape(8.dp),
                    Shadow(
                        radius = 8.dp,
                        color = Color(0x2D5F4AFF),
                        offset = DpOffset(0.dp, 8.dp),
                        alpha = 1f,
                    ),
                ).background(
                    brush =
                        Brush.linearGradient(
                            colors =
                                listOf(
                                    Color(0xB2FFFFFF),
                                    Color(0xFFEDEBFF),
                                ),
                        ),
                    shape = RoundedCornerShape(8.dp),
                ).drawBehind {
                    // Because drawBehind follows background in the chain, the outline is drawn
                    // over the gradient but beneath the Column's content.
                    drawPriceCardBackground(res, this)
                }.padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = title,
            fontSize = (12.sp),
            color = Color(0xFF252366),
            fontWeight = FontWeight.Bold,
        )
        // When price is null, the price row is left out entirely and the rights follow the title
        // directly.
        if (price != null) {
            // Bottom alignment keeps the 16sp symbol on the same bottom edge as the 32sp number.
            // Setting each line height equal to its font size stops extra line spacing from
            // shifting either one.
            Row(
                verticalAlignment = Alignment.Bottom,
            ) {
                Text(
                    text = "¥",
                    fontSize = (16.sp),
                    color = Color(0xFF8879FF),
                    fontWeight = FontWeight.Bold,
                    lineHeight = 16.sp,
                )
                Text(
                    text = price,
                    fontSize = (32.sp),
                    color = Color(0xFF8879FF),
                    fontWeight = FontWeight.Bold,
                    lineHeight = 32.sp,
                )
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The weight gives this column all the width the Row has left, so long labels wrap
            // within the card instead of overflowing it.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // An empty list leaves the column with no children. spacedBy adds its 4dp only
                // between consecutive rows, never before the first or after the last.
                rights.forEach {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Image(
                            painter = painterResource(id = it.icon),
                            contentDescription = "",
                            modifier =
                                Modifier
                                    .size(16.dp),
                        )
                        Spacer(modifier = Modifier.width(4.dp))
                        Text(
                            text = it.label,
                            color = Color(0xFF252366),
                            fontSize = (9.sp),
                            lineHeight = 11.sp,
                        )
                    }
                }
            }
        }
    }
}

/** The price card's white outline. */
private fun drawPriceCardBackground(res: Resources, scope: DrawScope) {
    // The stroke width and corner radius are converted from dp to pixels with the scope's density.
    // The 8dp radius matches the RoundedCornerShape used for the shadow and fill, so the outline
    // follows the same rounded edge.
    scope.drawRoundRect(
        color = Color.White,
        cornerRadius = CornerRadius(with(scope) { 8.dp.toPx() }),
        style = Stroke(with(scope) { 1.dp.toPx() }),
    )
}
