/*
 * Draws two payment-method selectors: a two-cell picker keyed by the strings "wechat" and
 * "alipay", and a standalone image checkbox. Neither composable keeps its own selection state.
 * Each one shows the value passed in and reports taps through its callback. The caller must store
 * the new value and recompose for the change to appear.
 */
package com.telravio.deepattract.ui.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.RadioButtonChecked
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telravio.R
import com.telravio.deepattract.util.noRippleClickable

/**
 * The cell whose key equals cur is drawn as selected; any other value of cur, including an empty
 * string, leaves both cells unselected. Tapping a cell always calls onChange with that cell's key,
 * even when it is already selected.
 */
@Composable
fun PayTypeCheckBoxRow(
    modifier: Modifier = Modifier,
    cur: String,
    onChange: (String) -> Unit
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Both cells use weight(1f), so they split the width left after the 8dp spacer equally.
        // fillMaxHeight stretches each cell to the height of the outer Row.
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .background(
                    color = if (cur == "wechat") Color(0xFFF6F5FD) else Color.Transparent,
                    shape = RoundedCornerShape(4.dp)
                )
                .drawBehind {
                    // The 1dp outline is drawn in every state; only the fill colour set by
                    // background changes when the cell is selected.
                    drawRoundRect(
                        color = Color(0xFFE9E5FF),
                        cornerRadius = CornerRadius(4.dp.toPx()),
                        style = Stroke(width = 1.dp.toPx())
                    )
                }
                .noRippleClickable { onChange("wechat") }
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // For example, cur = "alipay" makes this check false, so the WeChat cell shows the
            // empty radio icon and a transparent background.
            if (cur == "wechat") {
                Image(
                    imageVector = Icons.Default.RadioButtonChecked,
                    contentDescription = "",
                    modifier = Modifier.size(12.dp),
                    colorFilter = ColorFilter.tint(color = Color(0xFF8879FF))
                )
            } else {
                Image(
                    imageVector = Icons.Default.RadioButtonUnchecked,
                    contentDescription = "",
                    modifier = Modifier.size(12.dp),
                    colorFilter = ColorFilter.tint(color = Color(0xFF8879FF))
                )
            }
            Spacer(modifier = Modifier.width(6.dp))
            Image(
                painter = painterResource(R.drawable.ic_pay_wx),
                contentDescription = "",
                modifier = Modifier.size(16.dp)
            )
            Spacer(modifier = Modifier.width(4.dp))
            Text(text = "微信支付", fontSize = 12.sp, color = Color(0xFF252366), lineHeight = 12.sp)
        }

        // This is the only gap between the two cells, because neither cell has outer margin.
        Spacer(modifier = Modifier.width(8.dp))

        // This cell mirrors the WeChat cell above with the key "alipay" and its own icon and
        // label. A change to layout or colours must be made in both cells to keep them matching.
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .background(
                    color = if (cur == "alipay") Color(0xFFF6F5FD) else Color.Transparent,
                    shape = RoundedCornerShape(4.dp)
                )
                .drawBehind {
                    drawRoundRect(
                        color = Color(0xFFE9E5FF),
                        cornerRadius = CornerRadius(4.dp.toPx()),
                        style = Stroke(width = 1.dp.toPx())
                    )
                }
                .noRippleClickable { onChange("alipay") }
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (cur == "alipay") {
                Image(
                    imageVector = Icons.Default.RadioButtonChecked,
                    contentDescription = "",
                    modifier = Modifier.size(12.dp),
                    colorFilter = ColorFilter.tint(color = Color(0xFF8879FF))
                )
            } else {
                Image(
                    imageVector = Icons.Default.RadioButtonUnchecked,
                    contentDescription = "",
                    modifier = Modifier.size(12.dp),
                    colorFilter = ColorFilter.tint(color = Color(0xFF8879FF))
                )
            }
            Spacer(modifier = Modifier.width(6.dp))
            Image(
                painter = painterResource(R.drawable.ic_pay_zfb),
                contentDescription = "",
                modifier = Modifier.size(16.dp)
            )
            Spacer(modifier = Modifier.width(4.dp))
            Text(text = "支付宝支付", fontSize = 12.sp, color = Color(0xFF252366), lineHeight = 12.sp)
        }
    }
}

/**
 * Shows one of two drawables chosen by checkState. On a tap it reports the toggled value instead
 * of flipping anything itself.
 */
@Composable
fun DefCheckBox(
    checkState: Boolean,
    size: Dp = 20.dp,
    enabled: Boolean = true,
    onCheckedChange: ((Boolean) -> Unit)? = null
) {
    var modifier = Modifier.size(size)
    // When enabled is false, no click modifier is attached, so taps do nothing and the image still
    // shows the current state.
    if (enabled) {
        modifier = modifier.noRippleClickable(true) {
            // The callback receives the negation of the state passed in: checkState = true reports
            // false. A null callback makes the tap a no-op.
            onCheckedChange?.invoke(!checkState)
        }
    }
    Image(
        painter = painterResource(
            if (checkState) {
                R.drawable.ic_checkbox_checked
            } else {
                R.drawable.ic_checkbox_normal
            }
        ),
        contentDescription = "",
        modifier = modifier
    )
}
