/*
 * Draws a full-screen welcome splash as a lambda with a BoxWithConstraintsScope receiver, so it
 * can only be invoked inside a BoxWithConstraints, which supplies maxWidth and maxHeight. Those
 * bounds place a radial gradient behind a vertically centred Column. The Column stacks a padded
 * image box, a logo-and-title row and two lines of text, separated by fixed spacers.
 */
package com.telravio.deepattract.ui.screen.welcome

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telravio.R
import com.telravio.deepattract.util.toPx

/**
 * Welcome screen content shown inside a BoxWithConstraints.
 */
object WelcomeSplash {
    /**
     * The lambda is stored as a value, so callers invoke it as splash() within the constraints
     * scope; because it reads maxWidth and maxHeight, a change in constraints moves the gradient
     * centre with the new size.
     */
    internal val splash: @Composable BoxWithConstraintsScope.() -> Unit = {
        val modifier = Modifier.fillMaxSize()
        // Radial gradient centred horizontally, at 40% of the available height
        val brush = Brush.radialGradient(colors = listOf(Color(4294309375L),
            Color(4294045951L)),
            center = Offset(maxWidth.toPx() / 2,
                maxHeight.toPx() * 0.4F))
        val modifier_Col = modifier.background(brush)
        val horizontalAlignment = Alignment.CenterHorizontally
        val verticalArrangement = Arrangement.Center
        Column(modifier = modifier_Col,
            verticalArrangement = verticalArrangement,
            horizontalAlignment = horizontalAlignment) {
            // box
            val modifier_Box = Modifier.fillMaxWidth()
                .padding(35.dp, 0.dp)
                .aspectRatio(0.82281554F)
            // The box fills the width minus 35dp on each side, and its height is width divided by
            // 0.82281554; for example, a 360dp-wide screen gives a 290dp-wide box about 352dp
            // tall.
            val contentAlignment_Box = Alignment.Center
            Box(modifier = modifier_Box,
                contentAlignment = contentAlignment_Box) {
                // get Painter
                val painter_Painter = painterResource(R.drawable.ic_launch_center_img)

                // get contentDescription
                val contentDescription_Img = stringResource(R.string.app_name)

                // get Modifier
                val modifier_Img: Modifier = Modifier.fillMaxSize()

                // FillBounds stretches the drawable to the box exactly, so the box's aspect ratio
                // alone decides the drawn shape.
                Image(painter_Painter,
                    contentDescription_Img,
                    modifier_Img,
                    contentScale = ContentScale.FillBounds)
            }
            val horizontalArrangement_Row = Arrangement.Start
            val verticalAlignment_Row = Alignment.CenterVertically
            val modifier_Row = Modifier
            // With a bare Modifier the Row wraps its content, so the Column's CenterHorizontally
            // alignment centres it, and Start arrangement has no visible effect.
            Row(modifier = modifier_Row,
                horizontalArrangement = horizontalArrangement_Row,
                verticalAlignment = verticalAlignment_Row) {
                // get Painter
                val painter = painterResource(R.drawable.ic_launch_logo)

                // get contentDescription
                val contentDescription_Img2 = stringResource(R.string.app_name)

                // get Modifier
                val modifier_Img2 = Modifier.size(
                    60.dp
                )

                // Both images use the app name as their content description.
                Image(painter,
                    contentDescription_Img2,
                    modifier_Img2)
                Spacer(Modifier.width(11.dp))

                // The title is a literal string at a fixed 36sp, not a string resource.
                Text(text = "DeepAttract",
                    fontSize = 36.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color(4280623974L))
            }
            Spacer(Modifier.height(22.dp))
            // The explicit 18sp overrides only the size from headlineLarge and keeps the style's
            // other attributes.
            Text(text = "帮你判断她现在的状态和关系方向",
                style = MaterialTheme.typography.headlineLarge,
                fontSize = 18.sp,
                color = Color(4283189905L))
            // Arrangement.Center centres the whole stack, spacers included, so this gap also
            // pushes the upper content up.
            Spacer(Modifier.height(100.dp))
            // With no fontSize given, this line takes its size from bodyMedium.
            Text(text = "更清晰的判断 · 更有效的推进 · 更好的结果",
                style = MaterialTheme.typography.bodyMedium,
                color = Color(4287134207L))
        }
    }

}
