/*
 * Shows the confirmation screen after a course purchase. On first composition it asks
 * CoursePaySuccessViewModel to load the order named by orderNo and asks the shared user view model
 * to refresh user info. It then renders the product name and a row of unlocked-benefit cards from
 * the view model's uiState. uiState.productType picks which cards appear, and each card is drawn
 * by CourseUnlockRightItem, a RowScope extension so the cards split the row width. The confirm
 * button pops the navigation back stack to leave the screen.
 */
package com.telravio.deepattract.ui.screen.course

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telravio.R
import com.telravio.deepattract.data.local.LocalNavHostController
import com.telravio.deepattract.data.local.LocalUserViewModel
import com.telravio.deepattract.ui.component.GlobalState
import com.telravio.deepattract.ui.component.MainButton
import com.telravio.deepattract.ui.screen.vip.PaySuccessTitleBar
import com.telravio.deepattract.ui.viewmodel.CoursePaySuccessViewModel

@Composable
fun CoursePaySuccessScreen(viewModel: CoursePaySuccessViewModel = viewModel(), orderNo: String) {
    val userViewModel = LocalUserViewModel.current
    // Collected with the lifecycle, so the state only updates while the screen is at least
    // started; the text and cards recompose from whatever uiState holds, including before the load
    // finishes.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val nav = LocalNavHostController.current
    // Keyed on Unit, so both loads run once when the screen enters composition; later
    // recompositions, even with a different orderNo, don't start them again.
    LaunchedEffect(Unit) {
        viewModel.loadOrderAndCourse(orderNo)
        userViewModel.refreshUserInfo()
    }
    GlobalState(viewModel)
    // The gradient sits on the Scaffold itself and containerColor is transparent, so the gradient
    // shows through behind both the title bar and the content.
    Scaffold(modifier = Modifier
        .fillMaxSize()
        .background(
            Brush.verticalGradient(
                listOf(
                    Color(0xFFEBEBFD), Color(0xFFF8F9FE)
                )
            )
        ), topBar = { PaySuccessTitleBar() }, containerColor = Color.Transparent) {
        // padding(it) keeps content below the title bar; the 16dp padding comes after
        // verticalScroll so it pads the scrolled content rather than the viewport.
        Column(
            Modifier
                .fillMaxSize()
                .padding(it)
                .verticalScroll(rememberScrollState())
                .padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(modifier = Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically) {
                Image(
                    painter = painterResource(R.drawable.ic_course_pay_suc),
                    contentDescription = "",
                    modifier = Modifier
                        .width(137.dp)
                        .height(122.dp)
                )
                Spacer(Modifier.width(10.dp))
                // weight(1f) gives this text column whatever width remains after the 137dp image
                // and the 10dp spacer.
                Column(
                    Modifier.weight(1f),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        "支付成功",
                        fontSize = 28.sp,
                        color = Color(0xFF4E1B96),
                        fontWeight = FontWeight.Black
                    )
                    Text("恭喜您已解锁", fontSize = 14.sp, color = Color(0xFF252366))
                    // Filled from the loaded order, so it shows whatever the view model holds
                    // until loading completes.
                    Text(
                        uiState.productName,
                        fontSize = 14.sp,
                        color = Color(0xFF8879FF),
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            Spacer(Modifier.height(10.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Image(
                    painter = painterResource(R.drawable.ic_rights_title_left),
                    contentDescription = "",
                    modifier = Modifier.size(16.dp)
                )
                Spacer(Modifier.width(2.dp))
                Text(
                    "你已解锁以下权益",
                    fontSize = 12.sp,
                    color = Color(0xFF252366),
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.width(2.dp))
                Image(
                    painter = painterResource(R.drawable.ic_rights_title_right),
                    contentDescription = "",
                    modifier = Modifier.size(16.dp)
                )
            }
            // spacedBy(8dp) plus each card's weight(1f) splits the width evenly: on a 328dp row,
            // three cards get (328 − 2×8)/3 = 104dp each and two cards get (328 − 8)/2 = 160dp
            // each.
            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Only the exact strings "course_all" and "course_classify" pick the three-card
                // layouts; any other value, including an empty one, falls to the two-card
                // single-lesson layout, which has no new-course card.
                when (uiState.productType) {
                    "course_all" -> {
                        CourseUnlockRightItem(R.drawable.ic_course_r_1, "全部 pro 课程", "永久观看")
                        CourseUnlockRightItem(R.drawable.ic_course_r_2, "全系列新课", "持续更新")
                        CourseUnlockRightItem(R.drawable.ic_course_r_3, "支持反复观看", "随时复盘")
                    }

                    "course_classify" -> {
                        CourseUnlockRightItem(R.drawable.ic_course_r_1, "本系列pro课程", "永久观看")
                        CourseUnlockRightItem(R.drawable.ic_course_r_2, "同体系新课", "持续更新")
                        CourseUnlockRightItem(R.drawable.ic_course_r_3, "支持反复观看", "随时复盘")
                    }

                    else -> {
                        CourseUnlockRightItem(R.drawable.ic_course_r_1, "本节课程", "永久观看")
                        CourseUnlockRightItem(R.drawable.ic_course_r_3, "支持反复观看", "随时复盘")
                    }
                }
            }
            Spacer(Modifier.weight(1f))
            // popBackStack returns to the previous destination on the navigation back stack.
            MainButton(onClick = {
                nav.popBackStack()
            }, text = "确定")
            Spacer(Modifier.height(16.dp))
        }
    }
}

/**
 * Must be called inside a Row because weight(1f) comes from RowScope; each card is a fixed 120dp
 * tall, with a fill fading to transparent downward, a fading border, and a centered icon over two
 * text lines.
 */
@Composable
fun RowScope.CourseUnlockRightItem(icon: Int, title: String, subtitle: String) {
    Column(
        Modifier
            .weight(1f)
            .height(120.dp)
            .background(
                Brush.verticalGradient(
                    listOf(
                        Color(0xFFEAE8FF), Color(0x00FDFDFF)
                    )
                ), RoundedCornerShape(8.dp)
            )
            .drawBehind {
                // The stroke fades from opaque white at the top to transparent at the bottom;
                // drawBehind sits before padding(14.dp) in the chain, so it outlines the full card
                // bounds, over the background fill and under the content.
                val gradientStroke =
                    Brush.verticalGradient(
                        listOf(
                            Color(0xFFffffff),
                            Color(0x00ffffff)
                        )
                    )
                // Uses the same 8dp corner radius as the background shape so the border lines up
                // with the rounded fill.
                drawRoundRect(
                    brush = gradientStroke,
                    cornerRadius = CornerRadius(8.dp.toPx()),
                    style = Stroke(width = 1.dp.toPx())
                )
            }
            .padding(14.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Only the width is fixed; the height follows the drawable's aspect ratio.
        Image(
            painter = painterResource(icon), contentDescription = "",
            modifier = Modifier.width(53.dp)
        )
        Spacer(Modifier.height(4.dp))
        Text(
            title,
            fontSize = 10.sp,
            color = Color(0xFF252366),
            lineHeight = 12.sp
        )
        Text(
            subtitle,
            fontSize = 9.sp,
            color = Color(0xFF595BD5),
            lineHeight = 11.sp
        )
    }
}
