/*
 * Builds the form screen for two variants, opinion feedback and complaint reports, by rendering
 * FeedbackViewModel's uiState and sending every edit back to the view model. The type argument
 * selects the wording and is passed to the view model twice: through setType on each composition,
 * and through loadTypeList once on entry, which fills the category chips. Each input reads its
 * value from state.value.data and reports changes through one view model method. Attachment picks
 * are turned into files here before upload. On submit, the view model receives a callback that
 * leaves the screen.
 */
package com.telravio.deepattract.ui.screen.setting

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlexBox
import androidx.compose.foundation.layout.FlexDirection
import androidx.compose.foundation.layout.FlexJustifyContent
import androidx.compose.foundation.layout.FlexWrap
import androidx.compose.foundation.layout.Row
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telravio.R
import com.telravio.deepattract.data.local.LocalNavHostController
import com.telravio.deepattract.ui.component.AttachmentUploaderV3
import com.telravio.deepattract.ui.component.GlobalState
import com.telravio.deepattract.ui.component.MainButton
import com.telravio.deepattract.ui.component.TextInput
import com.telravio.deepattract.ui.component.TitleBar
import com.telravio.deepattract.ui.screen.archive.KnowStyleItem
import com.telravio.deepattract.ui.viewmodel.FeedbackViewModel
import com.telravio.deepattract.util.FileUtils
import com.telravio.deepattract.util.findInSet

@Composable
fun FeedbackScreen(
    viewModel: FeedbackViewModel = viewModel(),
    type: String,
) {
    // This runs every time the function body recomposes, not once, so the view model is handed the
    // same type again on each recomposition.
    viewModel.setType(type)
    // The State is read through state.value inside each child lambda, so only the scopes that read
    // a changed field recompose.
    val state = viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // The match is exact and case-sensitive: any other value, including an empty string, gets the
    // report wording throughout the screen.
    val isOpinion = "opinion" == type

    // Because the key is Unit, this launches once when the screen enters composition and is not
    // relaunched if a different type arrives later.
    LaunchedEffect(Unit) {
        viewModel.loadTypeList(type)
    }

    // The controller is used only inside the submit callback below, to pop this screen off the
    // back stack.
    val controller = LocalNavHostController.current

    GlobalState(viewModel)
    Scaffold(modifier = Modifier.fillMaxSize(), topBar = {
        if (isOpinion) TitleBar("意见反馈")
        else TitleBar("投诉举报")
    }) { paddingValues ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(16.dp)
                .verticalScroll(rememberScrollState())
        ) {

            // Padding is applied last, so the background and shadow cover the whole row, including
            // its inner padding.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        color = Color(0xFFF3F0FD), shape = RoundedCornerShape(16.dp)
                    )
                    .dropShadow(
                        RoundedCornerShape(16.dp), Shadow(
                            radius = 16.dp,
                            color = Color(0x2B8E8AC2),
                            offset = DpOffset(x = 1.dp, y = 6.dp),
                            alpha = 1f,
                        )
                    )
                    .padding(horizontal = 16.dp, vertical = 7.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The 1f weight gives the text column whatever width remains after the 16dp spacer
                // and the 122dp image.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Center
                ) {
                    // Both branches have the same layout: two 20sp black-weight lines, then a 13sp
                    // subtitle in a lighter colour. Only the wording differs between feedback and
                    // report.
                    if (isOpinion) {
                        Text(
                            "你的反馈",
                            color = Color(0xFF252366),
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Black,
                        )
                        Text(
                            "让我们变得更好",
                            color = Color(0xFF252366),
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Black,
                        )
                        Text(
                            "告诉我们你的想法和建议",
                            color = Color(0xFF4D4B82),
                            fontSize = 13.sp,
                        )
                    } else {
                        Text(
                            "你的举报",
                            color = Color(0xFF252366),
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Black,
                        )
                        Text(
                            "让环境更加清朗",
                            color = Color(0xFF252366),
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Black,
                        )
                        Text(
                            "告诉我们违规或不良的内容",
                            color = Color(0xFF4D4B82),
                            fontSize = 13.sp,
                        )
                    }
                }

                Spacer(Modifier.width(16.dp))

                // The empty content description leaves the image with no spoken label.
                Image(
                    painterResource(R.drawable.ic_feedback_top),
                    "",
                    Modifier.size(122.dp)
                )
            }

            Spacer(Modifier.height(38.dp))

            // The same isOpinion switch changes the section label; the chips under it are styled
            // the same way in both variants.
            if (isOpinion)
                Text("反馈类型", color = Color(0xFF252366), fontSize = 14.sp, fontWeight = FontWeight.Bold)
            else
                Text("举报类型", color = Color(0xFF252366), fontSize = 14.sp, fontWeight = FontWeight.Bold)

            Spacer(Modifier.height(12.dp))

            // Chips fill each row from the start and wrap onto new lines, with an 8dp gap between
            // them.
            FlexBox(
                modifier = Modifier.fillMaxWidth(),
                config = {
                    direction(FlexDirection.Row)
                    wrap(FlexWrap.Wrap)
                    justifyContent(FlexJustifyContent.Start)
                    gap(8.dp)
                }
            ) {
                // Selection is not stored on each chip. It is derived from the current subtype
                // through findInSet against the item's dictValue, so a tap only calls
                // updateSubtype and the chips redraw from the new uiState.
                state.value.typeList.forEach { item ->
                    val selected = state.value.data.subtype.findInSet(item.dictValue)
                    KnowStyleItem(item, selected) {
                        viewModel.updateSubtype(item)
                    }
                }
            }

            Spacer(Modifier.height(24.dp))

            Text("问题描述", color = Color(0xFF252366), fontSize = 14.sp, fontWeight = FontWeight.Bold)

            Spacer(Modifier.height(12.dp))

            // The description field receives a three-line limit and a 500-character limit. Its
            // text always comes from uiState, so it shows only what updateContent puts back into
            // the state.
            TextInput(
                Modifier
                    .fillMaxWidth()
                    .height(98.dp),
                "请描述你遇到的问题",
                state.value.data.content,
                maxLine = 3,
                maxLength = 500,
                changeValue = {
                    viewModel.updateContent(it)
                }
            )

            Spacer(Modifier.height(24.dp))

            Text("上传截图", color = Color(0xFF252366), fontSize = 14.sp, fontWeight = FontWeight.Bold)

            Spacer(Modifier.height(12.dp))

            // At most 5 attachments are passed as the limit. Remove and retry act on an existing
            // entry from data.attachments, while onUpload receives the newly picked URIs.
            AttachmentUploaderV3(
                modifier = Modifier.fillMaxWidth(),
                maxLen = 5,
                dataList = state.value.data.attachments,
                scene = "上传相关问题照片",
                onRemove = {
                    viewModel.removeAttachment(it)
                },
                onRetry = {
                    viewModel.retryFbAttachment(it)
                },
                onUpload = {
                    val files = it.mapNotNull {
                        // A chosen URI that cannot turn into a file is skipped, and the other
                        // files from that batch still reach uploadFbAttachment.
                        FileUtils.uriToFile(context, it)
                    }
                    viewModel.uploadFbAttachment(files)
                }
            )

            Spacer(Modifier.height(24.dp))

            Text("联系方式", color = Color(0xFF252366), fontSize = 14.sp, fontWeight = FontWeight.Bold)

            Spacer(Modifier.height(12.dp))

            // The contact field has a 20-character limit and no line limit. Like the other inputs,
            // it shows the value stored in uiState.
            TextInput(
                Modifier
                    .fillMaxWidth(),
                "留下邮箱或微信号，方便我们联系你",
                state.value.data.contact,
                maxLength = 20,
                changeValue = {
                    viewModel.changeContact(it)
                }
            )

            Spacer(Modifier.height(28.dp))

            // The button does nothing itself beyond calling submit. Leaving the screen depends
            // entirely on whether submit invokes the supplied callback.
            MainButton(
                onClick = {
                    viewModel.submit {
                        // Popping here returns to the previous destination. Any state held in this
                        // screen's composition is dropped when the screen is removed.
                        controller.popBackStack()
                    }
                },
                text = "提交"
            )
        }
    }
}
