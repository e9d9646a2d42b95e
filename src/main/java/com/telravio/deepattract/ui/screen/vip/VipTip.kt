/*
 * Shows one stateless row that pairs a fixed drawable with two caller-supplied strings; it takes
 * no modifier, so its size follows its content.
 */
package com.telravio.deepattract.ui.screen.vip

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telravio.R

// A small tip line: a VIP icon followed by two stacked captions.

@Composable
fun VipTip(text: String, subtext: String) {
    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        // At 17.dp the icon is slightly shorter than the two 9.sp lines beside it (18 at default
        // font scale), and the row centres it against them.
        Image(
            painter = painterResource(id = R.drawable.ic_vip_d),
            contentDescription = "",
            modifier = Modifier.size(17.dp)
        )
        // The row sets no arrangement, so this 4.dp gap is its only horizontal spacing.
        Spacer(modifier = Modifier.width(4.dp))
        Column(
            verticalArrangement = Arrangement.Top
        ) {
            // Both captions share size and line height and differ only in colour, darker for the
            // main text.
            Text(
                text = text,
                fontSize = 8.sp,
                lineHeight = 9.sp,
                color = Color(0xFF252366)
            )
            Text(
                text = subtext,
                fontSize = 8.sp,
                lineHeight = 9.sp,
                color = Color(0xFF848BAB)
            )
        }
    }
}
