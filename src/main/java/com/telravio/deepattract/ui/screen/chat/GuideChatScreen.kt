/*
 * Renders the guide screen shown before chatting: a greeting, an illustration beside three benefit
 * lines, a white card of three numbered steps, and two buttons. GuideChatScreen does not navigate
 * itself; both buttons call back to the caller. It also watches the nav controller for a Long
 * result under "create_archive", stores it in the ChatViewModel and then starts the chat.
 * GuideStep draws one fixed-height row of the step card and is called three times with literal
 * text, icon and label. Negative offsets make the illustration and the card overlap the content
 * above them.
 */
package com.telravio.deepattract.ui.screen.chat

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlexAlignItems
import androidx.compose.foundation.layout.FlexBox
import androidx.compose.foundation.layout.FlexDirection
import androidx.compose.foundation.layout.FlexJustifyContent
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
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
import androidx.lifecycle.viewmodel.compose.viewModel

import com.telravio.R
import com.telravio.deepattract.data.local.LocalNavHostController
import com.telravio.deepattract.ui.component.MainButton
import com.telravio.deepattract.ui.component.StrokeButton
import com.telravio.deepattract.ui.viewmodel.ChatViewModel
import com.telravio.deepattract.util.ResultObserver
import com.telravio.deepattract.util.toPx
import com.telravio.deepattract.util.toSp

/**
 * viewModel defaults to the instance from the current ViewModelStoreOwner, so the caller can pass
 * its own for sharing or tests. clickStartChat is used both by the secondary button and after an
 * archive result arrives.
 */
@Composable
fun GuideChatScreen(
    viewModel: ChatViewModel = viewModel(),
    clickAnalyze: () -> Unit,
    clickStartChat: () -> Unit
) {

    // The archive id is stored before clickStartChat runs, so the chat opened by that callback
    // already sees the new current archive. Reversing the two calls could let the chat read the
    // previous archive.
    LocalNavHostController.current.ResultObserver<Long>("create_archive") {
        viewModel.changeCurrentArchive(it)
        clickStartChat()
    }

    // The column is justified to the center, so any leftover height is split above and below the
    // content. The 80dp spacer still pushes the greeting below the status-bar padding.
    FlexBox(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .padding(horizontal = 24.dp),
        config = {
            direction(FlexDirection.Column)
            justifyContent(FlexJustifyContent.Center)
        }
    ) {
        Spacer(modifier = Modifier.height(80.dp))
        Text(
            "嗨，我是",
            color = Color(0xFF252366),
            fontSize = 26.sp
        )
        Text(
            "DeepAttract",
            color = Color(0xFF252366),
            fontSize = 36.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            "帮你看清她现在的状态和关系方向",
            color = Color(0xFF7978AB),
            fontSize = 16.sp,
        )
        // The offset only moves where the box is drawn, not the space it takes. Layout below it is
        // placed as if the box were 30dp lower.
        Box(modifier = Modifier
            .fillMaxWidth()
            .offset(y = (-30).dp)) {
            // The width is 280 × 0.72 = 201.6dp. Aligned to the end and then pushed 45dp right,
            // the picture runs past the 24dp side padding and may be clipped at the screen edge.
            Image(
                painter = painterResource(R.drawable.ic_guide_chat_man),
                contentDescription = "",
                modifier = Modifier
                    .width((280 * 0.72).dp)
                    .height(245.dp)
                    .align(Alignment.CenterEnd)
                    .offset(x = 45.dp)
            )
            // End padding is 201.6 − 40 = 161.6dp. The text column therefore stops 40dp inside the
            // illustration's left edge, so long lines can run over the picture.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(end = (280 * 0.72).dp - 40.dp)
                    .align(Alignment.CenterStart)
            ) {
                Row {
                    Image(
                        painter = painterResource(R.drawable.ic_checkbox_line_checked),
                        contentDescription = "",
                        modifier = Modifier.size(16.dp)
                    )
                    Spacer(modifier = Modifier.width(5.dp))
                    // The line height is derived from the same 16dp as the icon through toPx and
                    // toSp, so each text line lines up with its 16dp check icon.
                    Text(
                        text = "结合女生档案与聊天截图",
                        color = Color(0xFF252366),
                        fontSize = 11.sp,
                        lineHeight = 16.dp.toPx().toSp()
                    )
                }
                Spacer(modifier = Modifier.height(15.dp))
                Row {
                    Image(
                        painter = painterResource(R.drawable.ic_checkbox_line_checked),
                        contentDescription = "",
                        modifier = Modifier.size(16.dp)
                    )
                    Spacer(modifier = Modifier.width(5.dp))
                    Text(
                        text = "分析关系阶段，推送窗口和聊天风险",
                        color = Color(0xFF252366),
                        fontSize = 11.sp,
                        lineHeight = 16.dp.toPx().toSp()
                    )
                }
                Spacer(modifier = Modifier.height(15.dp))
                Row {
                    Image(
                        painter = painterResource(R.drawable.ic_checkbox_line_checked),
                        contentDescription = "",
                        modifier = Modifier.size(16.dp)
                    )
                    Spacer(modifier = Modifier.width(5.dp))
                    Text(
                        text = "给你更适合当下的回复方向",
                        color = Color(0xFF252366),
                        fontSize = 11.sp,
                        lineHeight = 16.dp.toPx().toSp()
                    )
                }
            }
        }
        // The card is drawn 80dp higher while the box above moved only 30dp, so it overlaps that
        // box by 50dp. Its original 80dp of space stays empty above the main button.
        FlexBox(
            modifier = Modifier
                .fillMaxWidth()
                .offset(y = (-80).dp)
                .background(Color.White, RoundedCornerShape(8.dp))
                .padding(16.dp),
            config = {
                direction(FlexDirection.Column)
            }
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "开始你的专属关系分析",
                    color = Color(0xFF252366),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = "精准判断，少走弯路",
                    modifier = Modifier
                        .background(Color(0xFFF5F3FF), RoundedCornerShape(4.dp))
                        .padding(horizontal = 6.dp),
                    fontSize = 11.sp,
                    color = Color(0xFF5A48DE)
                )
                // The weighted spacer takes the rest of the row's width, which keeps the title and
                // badge packed to the left.
                Spacer(modifier = Modifier.weight(1f))
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(20.dp)
            ) {
                // Each title starts with a space because GuideStep puts the step number and title
                // in one Row with no gap between them.
                GuideStep(
                    " 建立女生档案",
                    "完善信息，便于精准分析",
                    R.drawable.ic_guide_chat_step_1,
                    "01"
                )
                GuideStep(
                    " 上传聊天截图",
                    "支持多张截图，一键上传",
                    R.drawable.ic_guide_chat_step_2,
                    "02"
                )
                GuideStep(
                    " 获取分析结果",
                    "关系阶段、态度变化、风险点与建议",
                    R.drawable.ic_guide_chat_step_3,
                    "03"
                )
            }
        }
        MainButton(onClick = clickAnalyze, text = "立即分析")
        Spacer(modifier = Modifier.height(12.dp))
        // This button reuses clickStartChat, the callback the archive result also calls, but it
        // leaves the current archive in the view model unchanged.
        StrokeButton(onClick = clickStartChat, text = "跳过建立档案，直接提问  >")
    }

}


/**
 * Lays out one step as a 60dp-tall row: a 24dp icon, a 20dp gap, then the number and title over
 * the subtitle. icon must be a drawable resource id, because it is passed to painterResource.
 */
@Composable
fun GuideStep(
    title: String,
    subtitle: String,
    icon: Int,
    step: String,
) {
    FlexBox(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp),
        config = {
            direction(FlexDirection.Row)
            justifyContent(FlexJustifyContent.Start)
            alignItems(FlexAlignItems.Center)
        }
    ) {
        Image(painter = painterResource(icon), contentDescription = "", modifier = Modifier.size(24.dp))
        Spacer(modifier = Modifier.width(20.dp))
        // Growing this column to fill the leftover width fixes the width inside which the title is
        // limited to one line.
        Column(modifier = Modifier.flex{grow(1f)}) {
            Row(modifier = Modifier.fillMaxWidth()) {
                Text(step, fontSize = 14.sp, color = Color(0xFF8879FF), fontWeight = FontWeight.Bold)
                Text(title, fontSize = 14.sp, color = Color(0xFF252366), fontWeight = FontWeight.Bold, maxLines = 1)
            }
            Text(subtitle, fontSize = 12.sp, color = Color(0xFFACAEB7), fontWeight = FontWeight.Bold)
        }
    }
}
