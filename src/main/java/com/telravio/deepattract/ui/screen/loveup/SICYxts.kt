/*
 * Lays out one list entry in Jetpack Compose from five caller-supplied values and holds no state
 * of its own. The outer Row places a fixed-size badge and image on the left and gives all
 * remaining width to a Column through weight(1f). That Column stacks a title row above a remark.
 * Inside the title row, the same weight rule lets the joined label and score text shrink and
 * ellipsize while the tag keeps its natural width.
 */
package com.telravio.deepattract.ui.screen.loveup

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telravio.deepattract.util.toPx
import com.telravio.deepattract.util.toSp

// One priority row: a numbered badge, an icon, a title line with a tag, and a remark.
@Composable
    fun SICYxts(idx:Int,label: String, icon: Int, rmk: String,score: String) {
        Row(modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically){
            // The badge prints idx as given, so zero or negative values appear unchanged. Its line
            // height comes from the same 20 dp that sizes the circle, passed through toPx and then
            // toSp.
            Text(
                color = Color.White,
                fontSize = 10.sp,
                text = idx.toString(),
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .size(20.dp)
                    .background(Color(0xFF8879FF), CircleShape),
                lineHeight = 20.dp.toPx().toSp()
            )
            Spacer(modifier = Modifier.width(12.dp))
            // 左侧装饰
            Image(
                painter = painterResource(icon),
                contentDescription = "",
                modifier = Modifier.size(48.dp)
            )

            // The 20 dp badge, the 48 dp image and the two 12 dp spacers take 92 dp in total, and
            // the Column gets whatever width is left.
            Spacer(modifier = Modifier.width(12.dp))
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ){
                Row(modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically){
                    // Label and score are joined with two spaces, so "Chat" and "80" become "Chat
                    // 80". Because this text is weighted, the Row measures it after the tag, so a
                    // long label is cut with an ellipsis on one line instead of pushing the tag
                    // out.
                    Text(label+"  "+score,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        color = Color(0xFF252366),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.weight(1f)
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    // The tag text is fixed and does not depend on any parameter.
                    // RoundedCornerShape(50) means a 50 percent corner radius, which gives the
                    // pill shape. Its line height is derived from 19 dp through toPx and toSp.
                    Text(
                        color = Color(0xFF8879FF),
                        fontSize = 12.sp,
                        text = "\u4f18\u5148\u63d0\u5347",
                        modifier = Modifier
                            .background(Color(0xFFE9E5FF),
                                RoundedCornerShape(50) )
                            .padding(horizontal = 8.dp),
                        lineHeight = 19.dp.toPx().toSp()
                    )
                }

                // The remark is capped at two lines of 16 sp each, so it takes at most 32 sp of
                // height before being ellipsized.
                Text(rmk,
                    maxLines = 2,
                    lineHeight = 16.sp,
                    overflow = TextOverflow.Ellipsis,
                    color = Color(0xFF848BAB),
                    fontSize = 12.sp
                )
            }
        }
    }
