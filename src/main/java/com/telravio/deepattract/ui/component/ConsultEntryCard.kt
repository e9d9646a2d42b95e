/*
 * Draws a white rounded card that invites the user to book a consultation: a logo on the left, and
 * on the right a heading, a short description, a "book now" button and a line giving how many
 * people have booked. The navigation controller and the user view model both come from composition
 * locals, so the card only works under providers that set both. The booking count comes from the
 * view model's consultState flow, so that line updates whenever the flow emits a new value.
 */
package com.telravio.deepattract.ui.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.telravio.R
import com.telravio.deepattract.data.local.LocalNavHostController
import com.telravio.deepattract.data.local.LocalUserViewModel

@Composable
fun ConsultEntryCard() {
    val navHostController = LocalNavHostController.current
    val userViewModel = LocalUserViewModel.current
    // Collection runs only while the lifecycle is at least STARTED, and the latest value is read
    // through .value when the count text is built.
    val consultState = userViewModel.consultState.collectAsStateWithLifecycle()

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(8.dp))
            .padding(18.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            modifier = Modifier.size(92.dp),
            painter = painterResource(id = R.drawable.ic_consult_start_logo), contentDescription = ""
        )
        // The 25 dp gap plus the 92 dp logo and 18 dp padding leave the rest of the row's width to
        // the text column.
        Spacer(modifier = Modifier.width(25.dp))
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "不知道自己该怎么改？",
                color = Color(0xFF252366),
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 17.sp
            )
            Spacer(modifier = Modifier.height(3.dp))
            Text(
                text = "老师会根据你的资料，帮你判断真正影响结果的关键问题，并给出更具体的调整方案。",
                color = Color(0xFF252366),
                fontSize = 9.sp,
                lineHeight = 14.sp
            )
            Spacer(modifier = Modifier.height(6.dp))
            MainButton(
                {
                    // The route is matched by exact string, so it must equal the destination name
                    // registered in the NavHost; with default options each tap adds a new
                    // back-stack entry.
                    navHostController.navigate("ConsultScreen")
                }
            ) {
                Text("立即预约", fontSize = 14.sp)
            }
            Spacer(modifier = Modifier.height(9.dp))
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Fixed 72 by 16 dp strip shown just before the booking count.
                Image(
                    modifier = Modifier
                        .width(72.dp)
                        .height(16.dp),
                    painter = painterResource(id = R.drawable.ic_consult_head_list),
                    contentDescription = "",
                )
                Spacer(modifier = Modifier.width(8.dp))
                // The text reads "N people have already booked", with N taken straight from the
                // state's number field.
                Text(text = "已有 ${consultState.value.number} 人预约", fontSize = 8.sp, color = Color(0xFF848BAB))
            }
        }
    }
}
