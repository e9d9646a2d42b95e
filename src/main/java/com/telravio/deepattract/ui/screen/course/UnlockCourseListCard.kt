/*
 * Draws one rounded card for a list of courses, with a bold one-line title and a count badge on a
 * single row. The list size picks the body: exactly one course shows one banner item, and any
 * other size goes to a paging banner. The card reads only the list size and its elements and holds
 * no state.
 */
package com.telravio.deepattract.ui.screen.course

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telravio.deepattract.data.model.Course
import com.telravio.deepattract.ui.component.BasicBanner
import com.telravio.deepattract.util.toPx
import com.telravio.deepattract.util.toSp

// Titled card with a course count badge, followed by either a single banner item
// or a banner of up to eight courses.
@Composable
fun UnlockCourseListCard(courseList: List<Course>, title: String) {

    // Modifier order sets the layering: the 16.dp side padding sits outside the shadow and
    // gradient, the shadow is drawn before the background so it stays behind it, and the last
    // 14.dp padding insets the content.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .dropShadow(
                RoundedCornerShape(8.dp),
                Shadow(
                    radius = 8.dp,
                    color = Color(0x2D5F4AFF),
                    offset = DpOffset(0.dp, 8.dp),
                    alpha = 1f
                )
            )
            .background(
                brush = Brush.linearGradient(listOf(Color(0xB2FFFFFF), Color(0xFFEDEBFF))),
                shape = RoundedCornerShape(8.dp)
            )
            .padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = title,
                color = Color(0xFF252366),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
            // The weighted spacer takes all the free width, so the badge sits at the right edge
            // however short the title is.
            Spacer(modifier = Modifier.weight(1f))
            // No badge for one course or for an empty list.
            if (courseList.size > 1) {
                // The badge counts the whole list and not the sliced one, so a list of 12 shows 12
                // even though the banner pages through only 8.
                Text(
                    text = "共${courseList.size}节课",
                    modifier = Modifier
                        .background(Color(0xFFEAE7FE), RoundedCornerShape(50))
                        .padding(horizontal = 6.dp),
                    color = Color(0xFF8879FF),
                    fontSize = 10.sp,
                    lineHeight = 19.dp.toPx().toSp()
                )
            }
        }
        Spacer(modifier = Modifier.height(9.dp))
        // An empty list fails this check and falls to the banner branch, which then gets an empty
        // list.
        if (courseList.size == 1) {
            UnlockCourseBannerItem(course = courseList.first())
        } else {
            BasicBanner(
                modifier = Modifier
                    .fillMaxWidth(),
                list = courseList.take(8),
                indicatorPadding = 0.dp,
                indicatorOffset = DpOffset(0.dp, 17.dp),
                itemContent = UnlockCourseLambdas.bannerItem
            )
            // This bottom space is added only after the banner, so a single-item card ends right
            // after its item.
            Spacer(modifier = Modifier.height(15.dp))
        }

    }

}
