/*
 * Draws two pieces of the love-up screen in Compose: an info row and a selectable tab. The info
 * row shows an icon beside a bold title and a smaller grey description, all taken from one
 * LoveUpCardInfoData value. The tab is a pill-shaped row of icon and title whose fill and text
 * colour depend on isSelected. Neither function holds state: the caller passes isSelected and
 * updates it from the click callback.
 */
package com.telravio.deepattract.ui.screen.loveup

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telravio.deepattract.util.noRippleClickable

@Composable
fun ColumnScope.LoveUpCardInfoDataRow(data: LoveUpCardInfoData)
{
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(id = data.icon),
            contentDescription = "",
            modifier = Modifier.size(20.dp)
        )
        // The 8dp spacer keeps the text off the 20dp icon, so the text column starts 28dp from the
        // row's left edge.
        Spacer(modifier = Modifier.width(8.dp))

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ){
            Text(
                text = data.title,
                fontSize = 14.sp,
                color = Color(0xFF252366),
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                lineHeight = 18.sp
            )

            // The description may wrap to a second line, while the title above is cut to one line.
            Text(
                text = data.descr,
                fontSize = 10.sp,
                color = Color(0xFFA3A8C2),
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                lineHeight = 14.sp
            )
        }
    }
}

@Composable
fun RowScope.LoveUpTab(mainColor: Color, isSelected:Boolean, icon: Int, title: String, click: ()->Unit)
{
    Row(
        modifier = Modifier
            .weight(1f)
            .background(if(isSelected)mainColor else Color.Transparent, RoundedCornerShape(50))
            .noRippleClickable{
                click()
            }
            .padding(vertical = 5.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(id = icon),
            contentDescription = "",
            modifier = Modifier.size(20.dp)
        )

        Text(
            text = title,
            color = if(isSelected) Color.White else Color(0xFF848BAB),
            fontSize = 12.sp,
        )
    }
}
