/*
 * Renders a course as a white rounded card holding its cover image, title and description,
 * followed by a row of four labelled detail entries. All data comes from the single Course
 * argument, and nothing is remembered or changed here, so the composable simply redraws from
 * whatever Course it is given.
 */
package com.telravio.deepattract.ui.screen.course

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telravio.R
import com.telravio.deepattract.data.model.Course
import com.telravio.deepattract.ui.component.NetworkImage
import com.telravio.deepattract.util.toTimeFormat

// Banner item that lays out a course's cover, title, description and four detail entries.
@Composable
fun UnlockCourseBannerItem(course: Course) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The background comes before the padding, so the white rounded fill also covers the 12dp
        // inset around the content.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFFFFFFFF), RoundedCornerShape(8.dp))
                .padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The image fills the card's inner width and its height follows at 16:9, so an inner
            // width of 320dp gives a 180dp image. A course without a cover passes null as the URL.
            NetworkImage(
                course.cover?.url,
                "",
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f)
            )
            Spacer(modifier = Modifier.height(10.dp))
            Text(
                text = course.title,
                color = Color(0xFF252366),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 16.sp
            )
            // A null description falls back to an empty string instead of leaving out the Text.
            Text(
                text = course.descr ?: "",
                color = Color(0xFF848BAB),
                fontSize = 10.sp,
                lineHeight = 12.sp
            )
        }
        Spacer(modifier = Modifier.height(17.dp))
        // SpaceBetween pins the first entry to the start edge and the last to the end edge, then
        // places the middle two so the three gaps are equal.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
            modifier = Modifier.fillMaxWidth()
        ) {
            // toTimeFormat runs only on a non-null length; otherwise null is passed as the value.
            CourseDescrItem(
                icon = R.drawable.ic_un_course_1,
                label = "课程时长",
                value = course.videoLen?.toTimeFormat()
            )
            CourseDescrItem(
                icon = R.drawable.ic_un_course_2,
                label = "所属分类",
                value = course.classifyLabel
            )
            CourseDescrItem(
                icon = R.drawable.ic_un_course_3,
                label = "课程难度",
                value = course.levelLabel
            )
            // Unlike the other three entries, this value is a fixed string, not taken from the
            // course.
            CourseDescrItem(
                icon = R.drawable.ic_un_course_4,
                label = "学习方式",
                value = "视频课程"
            )
        }
    }
}
