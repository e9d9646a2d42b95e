/*
 * Pill-shaped clickable buttons in three looks: a purple gradient fill, a pale lavender fill with
 * an optional outline, and a purple outline only, plus a gold gradient variant. Each look has a
 * text form and a slot form that takes any BoxScope content. Each button is one Box whose modifier
 * chain runs size, shadow, clip, paint and then click, in that order. RoundedCornerShape(50)
 * rounds each corner by half the shorter side, so the ends are fully round at any size. The
 * caller's modifier comes first in each chain, so a size it sets wins over the width and height
 * parameters.
 */
package com.telravio.deepattract.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Passing any modifier replaces the default, which drops the 92 by 30 dp size unless the caller
 * sets its own. Both background and shadow get the pill shape here, but nothing clips the Box.
 */
@Composable
fun VipButton(
    modifier: Modifier = Modifier.width(92.dp).height(30.dp),
    onClick: () -> Unit,
    content: @Composable BoxScope.() -> Unit,
) {
    Box(
        modifier =
            modifier
                .shadow(3.dp, shape = RoundedCornerShape(50))
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color(0xfffff0d1),
                            Color(0xfffed585),
                        ),
                    ),
                    shape = RoundedCornerShape(50),
                )
                .clickable { onClick() },
        contentAlignment = Alignment.Center,
    ) {
        content()
    }
}

@Composable
fun MainButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    width: Dp = 343.dp,
    height: Dp = 48.dp,
    fontSize: TextUnit = 16.sp,
    text: String,
) {
    // Size is applied before shadow so the shadow outline matches the final bounds. Clip comes
    // before the shapeless gradient background so the background is trimmed to the pill. Clickable
    // comes after the clip, so the press ripple is trimmed as well.
    Box(
        modifier =
            modifier
                .width(width)
                .height(height)
                .shadow(4.dp, shape = RoundedCornerShape(50))
                .clip(RoundedCornerShape(50))
                .background(brush = Brush.horizontalGradient(listOf(Color(0xff7c6bff), Color(0xffed8df7))))
                .clickable(onClick = onClick),
    ) {
        Text(
            text = text,
            modifier = Modifier.align(Alignment.Center),
            color = Color.White,
            fontSize = fontSize,
        )
    }
}

/**
 * Has no width or height of its own, so its size comes from the content or the caller's modifier.
 * A call that passes only onClick, modifier and content resolves here rather than to the sized
 * overload below, because Kotlin prefers the candidate that needs no default arguments.
 */
@Composable
fun MainButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    Box(
        modifier =
            modifier
                .shadow(4.dp, shape = RoundedCornerShape(50))
                .clip(RoundedCornerShape(50))
                .background(brush = Brush.horizontalGradient(listOf(Color(0xff7c6bff), Color(0xffed8df7))))
                .clickable(onClick = onClick),
    ) {
        content()
    }
}

/**
 * Same as the text form at 55, but shows caller content instead of a centred white label.
 */
@Composable
fun MainButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    width: Dp = 343.dp,
    height: Dp = 48.dp,
    content: @Composable BoxScope.() -> Unit,
) {
    Box(
        modifier =
            modifier
                .width(width)
                .height(height)
                .shadow(4.dp, shape = RoundedCornerShape(50))
                .clip(RoundedCornerShape(50))
                .background(brush = Brush.horizontalGradient(listOf(Color(0xff7c6bff), Color(0xffed8df7))))
                .clickable(onClick = onClick),
    ) {
        content()
    }
}

@Composable
fun FullButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    width: Dp = 343.dp,
    height: Dp = 48.dp,
    drawLine: Boolean = false,
    text: String,
) {
    // Keyed on drawLine, so the draw lambda is rebuilt only when the flag flips. When the flag is
    // false the lambda draws nothing.
    val drawBorder: DrawScope.() -> Unit =
        remember(drawLine) {
            {
                if (drawLine) {
                    val strokeWidth = 1.dp.toPx()
                    // Half the height as corner radius gives semicircular ends that match the pill
                    // clip; for a 48dp button that is 24dp.
                    val radius = size.height / 2
                    // The stroke is centred on the bounds edge, and drawBehind sits after clip, so
                    // the outer half is clipped away and only about 0.5dp of the line shows.
                    drawRoundRect(color = Color(0xffe9e5ff), cornerRadius = CornerRadius(radius), style = Stroke(strokeWidth))
                }
            }
        }
    Box(
        modifier =
            modifier
                .width(width)
                .height(height)
                .clip(RoundedCornerShape(50))
                .background(Color(0xffecebfd))
                .drawBehind(drawBorder)
                .clickable(onClick = onClick),
    ) {
        Text(
            text = text,
            modifier = Modifier.align(Alignment.Center),
            color = Color(0xff8879ff),
            fontSize = 16.sp,
        )
    }
}

/**
 * Only clips and makes the area clickable. Background, border and size must all come from the
 * content or the modifier.
 */
@Composable
fun FullButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    Box(
        modifier =
            modifier
                .clip(RoundedCornerShape(50))
                .clickable(onClick = onClick),
    ) {
        content()
    }
}

@Composable
fun StrokeButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    // Not keyed, because the lambda reads no composition values. Density is read through toPx at
    // each draw.
    val drawBorder: DrawScope.() -> Unit =
        remember {
            {
                val strokeWidth = 2.dp.toPx()
                val radius = 100.dp.toPx()
                // The 2dp stroke straddles the edge inside a clip, so roughly 1dp of outline is
                // visible.
                drawRoundRect(color = Color(0xff8879ff), cornerRadius = CornerRadius(radius), style = Stroke(width = strokeWidth))
            }
        }
    Box(
        modifier =
            modifier
                .clip(RoundedCornerShape(50))
                .drawBehind(drawBorder)
                .clickable(onClick = onClick),
    ) {
        content()
    }
}

@Composable
fun StrokeButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    width: Dp = 343.dp,
    height: Dp = 48.dp,
    fontSize: TextUnit = 16.sp,
    text: String,
) {
    // The border draw is the same as the slot variant at 177.
    val drawBorder: DrawScope.() -> Unit =
        remember {
            {
                val strokeWidth = 2.dp.toPx()
                val radius = 100.dp.toPx()
                drawRoundRect(color = Color(0xff8879ff), cornerRadius = CornerRadius(radius), style = Stroke(width = strokeWidth))
            }
        }
    Box(
        modifier =
            modifier
                .width(width)
                .height(height)
                .clip(RoundedCornerShape(50))
                .drawBehind(drawBorder)
                .clickable(onClick = onClick),
    ) {
        // The label uses the same colour as the outline, so text and border match.
        Text(
            text = text,
            modifier = Modifier.align(Alignment.Center),
            color = Color(0xff8879ff),
            fontSize = fontSize,
        )
    }
}
