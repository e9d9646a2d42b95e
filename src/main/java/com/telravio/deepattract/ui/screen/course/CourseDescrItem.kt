/*
 * Renders a row with an icon and two stacked lines of text, in two styles. CourseDescrItem shows a
 * 20dp icon beside a small grey label over a bold dark value. AllDescrItem shows a 28dp cropped
 * icon beside a bold title over a grey subtitle, and lets the text take the row's leftover width.
 * Neither holds state; each takes a drawable resource id for the icon.
 */
package com.telravio.deepattract.ui.screen.course

import androidx.compose.foundation.Image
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun CourseDescrItem(icon: Int, label: String, value: String?) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The icon id goes straight to painterResource, so it must be a drawable resource id.
        Image(
            painter = painterResource(icon),
            contentDescription = "",
            modifier = Modifier.size(20.dp)
        )
        Spacer(modifier = Modifier.width(4.dp))
        Column {
            Text(
                label,
                color = Color(0xFF848BAB),
                fontSize = 9.sp,
                lineHeight = 11.sp
            )
            // A null value shows as an empty line, so the item keeps its two-line height.
            Text(
                value ?: "",
                color = Color(0xFF252366),
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 13.sp
            )
        }
    }
}

@Composable
fun AllDescrItem(icon: Int, title: String, subtitle: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Crop fills the whole 28dp square and trims the edges of an image that is not square.
        Image(
            painter = painterResource(icon),
            contentDescription = "",
            modifier = Modifier.size(28.dp),
            contentScale = ContentScale.Crop
        )
        Spacer(modifier = Modifier.width(8.dp))
        // weight(1f) comes from the enclosing Row's scope. It gives the column all the width left
        // after the icon and spacer, so long text wraps there.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                title,
                color = Color(0xFF252366),
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 12.sp
            )
            Text(
                subtitle,
                color = Color(0xFF848BAB),
                fontSize = 9.sp,
                lineHeight = 11.sp
            )
        }
    }
}
