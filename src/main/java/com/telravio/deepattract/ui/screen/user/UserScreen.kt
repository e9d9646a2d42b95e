/*
 * Builds the user profile screen in Jetpack Compose: a header, a user card, two tappable banners,
 * an optional relationship card and a chat prompt, all inside one vertically scrolling column.
 * User data comes from the user view model provided through LocalUserViewModel. Navigation goes
 * through LocalNavHostController. A single HazeState connects the top decorative image, which is
 * the haze source, with UserInfoCard, which receives the same state.
 */
package com.telravio.deepattract.ui.screen.user

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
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
import com.telravio.deepattract.ui.viewmodel.VipViewModel
import com.telravio.deepattract.util.noRippleClickable
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeSource

/**
 * Has two parameters. The VIP view model defaults to viewModel(), so callers normally pass only
 * toChat, which the card, the greeting and the chat image all call.
 */
@Composable
fun UserScreen(
    model: VipViewModel = viewModel(),
    toChat: () -> Unit
) {
    val viewModel = LocalUserViewModel.current
    // The screen recomposes whenever userInfo changes. Collection follows the lifecycle, so it is
    // active only while the owner is at least started.
    val userInfo = viewModel.userInfo.collectAsStateWithLifecycle()
    GlobalState(model)
    val controller = LocalNavHostController.current
    // remember keeps the same HazeState across recompositions. Without it, the source image and
    // UserInfoCard would be handed a new, unlinked state on every recomposition.
    val hazeState = remember {
        HazeState()
    }
    // The Box stacks its children, so the image declared first is drawn behind the scrolling
    // column that follows. Both gradient stops use the same colour, so the background fill is
    // uniform.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.verticalGradient(
                    0f to Color(0xffebebfd),
                    2f to Color(0xffebebfd)
                )
            )
    ) {
        // The image is pinned to the top end of the Box and does not scroll with the content. It
        // is marked as the haze source for the state shared with UserInfoCard.
        Image(
            painter = painterResource(R.drawable.img_user_top),
            contentDescription = "",
            modifier = Modifier
                .padding(top = 46.dp)
                .height(168.dp)
                .width(249.dp)
                .align(Alignment.TopEnd)
                .hazeSource(state = hazeState)
        )
        // statusBarsPadding keeps the header clear of the status bar. verticalScroll lets every
        // section below scroll as one unit.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .verticalScroll(rememberScrollState())
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp)
            ) {
                Text(
                    "我的",
                    color = Color(0xff252366),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    "更懂关系的人，才能收获更好的爱",
                    color = Color(0xff252366),
                    fontSize = 12.sp
                )
                Spacer(modifier = Modifier.height(10.dp))
                // The card receives the shared haze state, the current user value (which may be
                // null) and two callbacks: one opens the userBasicInfo route, the other opens
                // chat.
                UserInfoCard(
                    hazeState,
                    userInfo.value,
                    { controller.navigate("userBasicInfo") },
                    { toChat() }
                )

            }
            Spacer(modifier = Modifier.height(14.dp))
            // The aspect ratio sets the height from the width. For example, a 343 dp wide banner
            // is 137 dp tall, and a 360 dp wide one is about 143.8 dp.
            Image(
                painter = painterResource(R.drawable.ic_love_up_ad),
                contentDescription = "",
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(343f / 137f)
                    .noRippleClickable {
                        // The user value is read when the banner is tapped, not when the screen is
                        // composed, so the branch sees the latest state.
                        viewModel.requireLogin { navigateToLoveUp(controller, userInfo) }
                    }
            )
            Spacer(modifier = Modifier.height(14.dp))
            Row(
                modifier = Modifier.padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .width(4.dp)
                        .height(16.dp)
                        .background(
                            Color(0xff8879ff), RoundedCornerShape(50)
                        )
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text("关系服务", color = Color(0xff252366), fontWeight = FontWeight.Bold)
            }
            Spacer(modifier = Modifier.height(14.dp))
            Image(
                painter = painterResource(R.drawable.ic_consult_ad),
                contentDescription = "",
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(343f / 181f)
                    .noRippleClickable {
                        // Unlike the banner above, this navigation is not wrapped in requireLogin,
                        // so a tap opens the ConsultScreen route directly.
                        controller.navigate("ConsultScreen")
                    }
            )
            // Safe calls make lastAnalyze null whenever the user, their default archive or the
            // analysis itself is null. For example, before user data loads, userInfo.value is null
            // and the whole section is skipped.
            val lastAnalyze = userInfo.value?.defaultArchive?.lastAnalyze
            // When the section is absent, its 14 dp top spacer is absent too, so the gap before
            // the greeting is not doubled.
            if (lastAnalyze != null) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp)
                ) {
                    Spacer(modifier = Modifier.height(14.dp))
                    RelationshipCard(lastAnalyze)
                }
            }

            Spacer(modifier = Modifier.height(23.dp))
            // The greeting row is only as wide as its text, so only the text area responds to
            // taps.
            Row(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .noRippleClickable { toChat() },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "嗨！我是Deep Attract",
                    color = Color(0xff252366),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            Spacer(modifier = Modifier.height(16.dp))
            // This row fills the width, so a tap anywhere across the row, not just on the centred
            // 130 dp image, calls toChat.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .noRippleClickable { toChat() },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(R.drawable.xinduihua),
                    contentDescription = "",
                    modifier = Modifier
                        .width(130.dp)
                )
            }
            Spacer(modifier = Modifier.height(23.dp))
        }
    }
}
