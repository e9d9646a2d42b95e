/*
 * Renders a CourseClassifyDescrItem as one horizontal row with an icon badge on the left and
 * stacked text on the right. Null icon, title or subtitle values are replaced with empty strings
 * before being passed on.
 */
package com.telravio.deepattract.ui.screen.course

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telravio.deepattract.data.model.CourseClassifyDescrItem
import com.telravio.deepattract.ui.component.Base64Image

// Draws one classify row: a small icon in a circle, followed by a title and a subtitle.
@Composable
fun ClassifyDescrItem(
    classify: CourseClassifyDescrItem
) {
    // Centering vertically keeps the 28dp circle level with the middle of the two-line text
    // column.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier
                .size(28.dp)
                .background(Color(0xFFEEEBFF), CircleShape)
        ) {
            // The 14dp image sits in the center of the 28dp circle, leaving a 7dp ring of the
            // circle color on every side.
            Base64Image(
                modifier = Modifier
                    .size(14.dp)
                    .align(Alignment.Center),
                classify.icon ?: ""
            )
        }
        Spacer(modifier = Modifier.width(8.dp))
        // Weight 1f gives the column all row width left after the 28dp circle and 8dp spacer.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Line heights only slightly exceed font sizes (12sp for 10sp here, 11sp for 9sp
            // below), keeping the two lines tight.
            Text(
                text = classify.describesTitle ?: "",
                color = Color(0xFF252366),
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 12.sp
            )
            Text(
                text = classify.describesSubtitle ?: "",
                color = Color(0xFF848BAB),
                fontSize = 9.sp,
                lineHeight = 11.sp
            )
        }
    }
}
