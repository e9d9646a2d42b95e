/*
 * Draws a 50dp header below the status bar, with a 100dp back slot on the left, a centered
 * one-line title in the remaining width, and a 100dp slot on the right for caller content. Both
 * side slots keep the same width whether or not they hold anything, so the title stays centered. A
 * back tap calls the caller's handler, or pops the navigation back stack when no handler is given.
 */
package com.telravio.deepattract.ui.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telravio.R
import com.telravio.deepattract.data.local.LocalNavHostController
import com.telravio.deepattract.util.noRippleClickable

@Composable
fun TitleBar(
    title: String,
    right: (@Composable BoxScope.() -> Unit)? = null,
    showBackBtn: Boolean = true,
    backgroundColor: Color = Color(0xFFF8F9FE),
    onBackClick: (() -> Unit)? = null,
) {
    // Read here so the default back action can pop the current back stack when onBackClick is
    // null.
    val controller = LocalNavHostController.current

    Row(
        modifier = Modifier
            .statusBarsPadding()
            .height(50.dp)
            .fillMaxWidth()
            .background(backgroundColor),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (showBackBtn) {
            Box(
                modifier = Modifier
                    .width(100.dp)
                    .height(50.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // Padding comes before the click modifier, so only the inner 18x32dp area (50-2*16
                // by 50-2*9) responds to taps, and it shows no ripple.
                Image(
                    painter = painterResource(R.drawable.ic_back),
                    contentDescription = "back",
                    modifier = Modifier
                        .width(50.dp)
                        .height(50.dp)
                        .align(Alignment.CenterStart)
                        .padding(horizontal = 16.dp, vertical = 9.dp)
                        .noRippleClickable(onClick = { onBackClick?.invoke() ?: controller.popBackStack() })
                )
            }
        } else {
            // Keeps the left side 100dp wide when the back button is hidden, so the title stays
            // centered.
            Spacer(modifier = Modifier.width(100.dp))
        }

        // weight(1f) gives the title whatever width the two 100dp slots leave, and longer text is
        // cut to one line.
        Text(
            text = title,
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 16.dp),
            color = Color(0xFF252366),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            maxLines = 1,
        )

        Box(
            modifier = Modifier
                .width(100.dp)
                .height(50.dp),
            contentAlignment = Alignment.TopStart
        ){
            // The right content runs in this Box's scope, so it can call align inside the 100dp by
            // 50dp slot.
            right?.invoke(this)
        }
    }
}
