/*
 * Lets the user upload chat screenshots for one archive, then shows analysis progress until a
 * result is ready. The screen starts loading the archive by id and shows a spinner until its data
 * arrives. It reads a single `stage` value from the view model's state to pick what to show: stage
 * 0 shows the archive summary card, the uploader and the start button, and any other stage shows
 * `AnalyzeScreen`. When `stage` reaches 6, the screen refreshes the user info, removes itself from
 * the back stack and opens the result screen. `AnalyzeScreen` draws five `AnalyzeStep` rows, and
 * each row compares its own index with the current stage to pick an icon.
 */
package com.telravio.deepattract.ui.screen.archive

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telravio.R
import com.telravio.deepattract.data.local.LocalNavHostController
import com.telravio.deepattract.data.local.LocalUserViewModel
import com.telravio.deepattract.ui.component.AttachmentUploaderV3
import com.telravio.deepattract.ui.component.CircularImage
import com.telravio.deepattract.ui.component.DashedHorizontalDivider
import com.telravio.deepattract.ui.component.GifImage
import com.telravio.deepattract.ui.component.GlobalState
import com.telravio.deepattract.ui.component.MainButton
import com.telravio.deepattract.ui.component.TitleBar
import com.telravio.deepattract.ui.theme.PrimarySurface
import com.telravio.deepattract.ui.viewmodel.ArchiveUploadImageViewModel
import com.telravio.deepattract.util.FileUtils
import com.telravio.deepattract.util.noRippleClickable
import com.telravio.deepattract.util.toPx
import com.telravio.deepattract.util.toSp

@Composable
fun ArchiveUploadImageScreen(archiveId: Long, viewModel: ArchiveUploadImageViewModel = viewModel()) {
    // Collecting with lifecycle awareness means updates are only gathered while the screen's
    // lifecycle is at least STARTED. Every read of `state.value` below subscribes that part of the
    // UI to recomposition.
    val state = viewModel.uiState.collectAsStateWithLifecycle()
    val navCtrl = LocalNavHostController.current
    val userInfoViewModel = LocalUserViewModel.current
    // Because it is keyed on `archiveId`, the load runs on first composition and again only if a
    // different id is passed in, not on every recomposition.
    LaunchedEffect(archiveId) {
        viewModel.loadArchiveInfo(archiveId)
    }
    val ctx = LocalContext.current

    GlobalState(viewModel)
    // Keyed on `stage`, so the block runs once per stage change. Reaching 6 therefore triggers the
    // refresh and navigation a single time, not on each recomposition.
    LaunchedEffect(state.value.stage) {
        // 6: analysis finished
        if (state.value.stage == 6) {
            // The refresh is started before leaving. Popping first takes this screen off the back
            // stack, so going back from the result screen skips the upload screen.
            userInfoViewModel.refreshUserInfo()
            navCtrl.popBackStack()
            // 跳 档案分析结果页
            val id = state.value.result?.toString() ?: ""
            // For example, a result of 42 becomes the route `archiveAnalyzeResult/42`. The
            // `{analyzeId}` placeholder is replaced by plain string substitution.
            navCtrl.navigate("archiveAnalyzeResult/{analyzeId}".replace("{analyzeId}", id))
        }
    }

    // Only stage 0 gets the upload title. Every nonzero stage, including 6 just before navigation,
    // shows the analyzing title.
    Scaffold(topBar = {
        if (state.value.stage == 0) {
            TitleBar("上传聊天截图")
        } else {
            TitleBar("分析中")
        }
    }) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            val info = state.value.data
            // A null `data` means the archive info has not arrived yet. The whole content area
            // then shows only a centered spinner, and neither the form nor the progress view is
            // shown.
            if (info == null) {
                Box(modifier = Modifier.fillMaxSize()) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .padding(20.dp)
                            .size(24.dp)
                            .align(Alignment.Center),
                        color = PrimarySurface,
                        strokeWidth = 2.dp
                    )
                }
            } else {

                // Stage 0 is the upload form. Stages 1 to 5 light up the matching step in
                // `AnalyzeScreen`, and stage 6 shows briefly there until the effect above
                // navigates away.
                if (state.value.stage == 0) {
                    // The weight makes this column take all the height left in the parent column.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Modifier order matters here: the first padding makes a 15dp outer margin
                        // outside the tinted rounded background, and the second padding adds 16dp
                        // of inner spacing inside it.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(15.dp)
                                .background(
                                    Color(0xFFF3F2FC),
                                    RoundedCornerShape(8.dp)
                                )
                                .padding(16.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The avatar URL is passed through even when null, since `avatar`
                                // is nullable.
                                CircularImage(model = info.avatar?.url)
                                Spacer(modifier = Modifier.width(13.dp))
                                // The weight gives this text column all the width between the
                                // avatar and the edit button. A long summary line then gets cut
                                // off instead of pushing the edit button out of the row.
                                Column(
                                    Modifier.weight(1f),
                                    verticalArrangement = Arrangement.SpaceBetween,
                                    horizontalAlignment = Alignment.Start
                                ) {
                                    Text(
                                        text = info.name,
                                        color = Color(0xFF252366),
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight.Bold,
                                    )
                                    // Age range, profession and how long they have known each
                                    // other are joined with " | " on one line, and any overflow
                                    // ends with an ellipsis.
                                    Text(
                                        text = "${info.ageRange} | ${info.profession} | ${info.knowDuration}",
                                        color = Color(0xFF848BAB),
                                        fontSize = 12.sp,
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 1,
                                    )
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        Text(
                                            text = "当前阶段",
                                            color = Color(0xFF848BAB),
                                            fontSize = 12.sp,
                                        )
                                        Spacer(modifier = Modifier.width(8.dp))
                                        // `RoundedCornerShape(50)` rounds each corner by 50
                                        // percent, which makes a pill-shaped tag. The 22dp line
                                        // height is converted through the project's `toPx` and
                                        // `toSp` helpers so it can be passed as a text unit.
                                        Text(
                                            text = info.relationStatus,
                                            modifier = Modifier
                                                .background(
                                                    Color(0xFFEEEBFC),
                                                    RoundedCornerShape(50)
                                                )
                                                .padding(horizontal = 10.dp),
                                            color = Color(0xFF8879FF),
                                            fontSize = 12.sp,
                                            fontWeight = FontWeight.Bold,
                                            lineHeight = 22.dp.toPx().toSp()
                                        )
                                    }
                                }
                                Spacer(modifier = Modifier.width(13.dp))
                                Row(
                                    modifier = Modifier.noRippleClickable {
                                        // Popping before navigating replaces this screen with the
                                        // edit form. The route passes the current `archiveId` as a
                                        // query argument.
                                        navCtrl.popBackStack()
                                        navCtrl.navigate("createArchive?archiveId=${info.archiveId}")
                                    },
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Image(
                                        painter = painterResource(R.drawable.ic_edit),
                                        contentDescription = "",
                                        modifier = Modifier.size(16.dp)
                                    )
                                    Spacer(modifier = Modifier.width(4.dp))
                                    Text(
                                        text = "编辑",
                                        color = Color(0xFF8879FF),
                                        fontSize = 12.sp,
                                        fontWeight = FontWeight.Bold,
                                    )
                                }
                            }
                            Spacer(modifier = Modifier.height(16.dp))
                            // Dashed 1dp line with 16dp of space on each side, separating the
                            // profile header from the detail rows.
                            DashedHorizontalDivider(
                                modifier = Modifier.fillMaxWidth(),
                                color = Color(0xFFDBD6FF),
                                strokeWidth = 1.dp
                            )
                            Spacer(modifier = Modifier.height(16.dp))

                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top,
                            ) {
                                Text(
                                    text = "认识方式",
                                    color = Color(0xFF848BAB),
                                    fontSize = 14.sp,
                                )
                                Spacer(modifier = Modifier.width(13.dp))
                                Text(
                                    text = info.getKnowStyleOrOther(),
                                    color = Color(0xFF252366),
                                    fontSize = 14.sp,
                                )
                                // This weighted spacer takes up the free width, which pushes the
                                // meeting label and value to the right end of the row.
                                Spacer(modifier = Modifier.weight(1f))
                                Text(
                                    text = "是否见面",
                                    color = Color(0xFF848BAB),
                                    fontSize = 14.sp,
                                )
                                Spacer(modifier = Modifier.width(13.dp))
                                Text(
                                    text = info.meet,
                                    color = Color(0xFF252366),
                                    fontSize = 14.sp,
                                )
                            }
                            // This row and the next follow the same label-then-value pattern, with
                            // a 13dp gap and no spacer at the end, so the value sits just after
                            // its label.
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top,
                            ) {
                                Text(
                                    text = "遇到问题",
                                    color = Color(0xFF848BAB),
                                    fontSize = 14.sp,
                                )
                                Spacer(modifier = Modifier.width(13.dp))
                                Text(
                                    text = info.currentQuestion,
                                    color = Color(0xFF252366),
                                    fontSize = 14.sp,
                                )
                            }
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top,
                            ) {
                                Text(
                                    text = "分析问题",
                                    color = Color(0xFF848BAB),
                                    fontSize = 14.sp,
                                )
                                Spacer(modifier = Modifier.width(13.dp))
                                Text(
                                    text = info.customQuestion,
                                    color = Color(0xFF252366),
                                    fontSize = 14.sp,
                                )
                            }
                        }

                        Spacer(modifier = Modifier.height(16.dp))
                        // The count is the current size of the attachment list in state. The 20
                        // shown after it is a literal in this text.
                        Text(
                            text = "已上传：${state.value.attachments.size}/20",
                            modifier = Modifier.padding(horizontal = 16.dp)
                        )
                        // Removal and retry are handed straight to the view model for the given
                        // attachment. The trailing lambda receives the picked URIs as a batch.
                        AttachmentUploaderV3(
                            Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp),
                            4,
                            9,
                            state.value.attachments,
                            true,
                            "上传聊天截图",
                            { attachment -> viewModel.rmImage(attachment) },
                            { attachment -> viewModel.retryUpload(attachment) }
                        ) { uris ->
                            val files = uris.map {
                                // The `!!` throws if any URI cannot be turned into a file, so one
                                // failed conversion stops the whole batch before anything is
                                // uploaded.
                                FileUtils.uriToFile(ctx, it)!!
                            }
                            // All converted files go to the view model in one call, and the list
                            // shown above comes back through `state.value.attachments`.
                            viewModel.uploadAttachment(files)
                        }

                        // The button only asks the view model to start. The screen reacts purely
                        // to the `stage` values that follow.
                        MainButton(
                            onClick = {
                                viewModel.startAnalyze()
                            },
                            text = "开始分析"
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                    }
                } else {
                    // The raw stage number is passed through, and each step row works out from it
                    // whether it is done, active or pending.
                    AnalyzeScreen(state.value.stage)
                }
            }
        }
    }

}

/**
 * Renders the progress view fixed at stage 1, with no view model or state behind it, so step 1
 * shows as active and the rest as pending.
 */
@Composable
fun PVAnalyzeScreen() {
    AnalyzeScreen(1)
}

/**
 * Shows a static progress page: an animation, headings, five numbered steps joined by short
 * vertical lines, and a waiting hint. The only input is `stage`, and each step row reads it.
 */
@Composable
fun AnalyzeScreen(stage: Int) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // The animation is loaded from a raw resource and shown at 178dp square.
        GifImage(
            R.raw.ic_analyze_anim,
            Modifier.size(178.dp)
        )

        Spacer(modifier = Modifier.height(5.dp))
        Text(
            text = "DeepAttract 正在分析中...",
            color = Color(0xFF252366),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )

        Text(
            text = "结合女生档案与聊天记录进行多维度分析",
            color = Color(0xFF848BAB),
            fontSize = 14.sp
        )

        Spacer(modifier = Modifier.height(30.dp))

        // Each 28dp divider is indented 12dp, which is half of the 24dp step icon, so the
        // connecting line runs under the center of the icons above and below it.
        Column(
            horizontalAlignment = Alignment.Start
        ) {
            AnalyzeStep(1, stage, "理解聊天内容", "识别对话语境和关键信息")

            VerticalDivider(
                modifier = Modifier
                    .padding(start = 12.dp)
                    .height(28.dp),
                color = Color(0xFF8879FF)
            )

            AnalyzeStep(2, stage, "分析她的态度", "判断她的情绪和参与度")
            VerticalDivider(
                modifier = Modifier
                    .padding(start = 12.dp)
                    .height(28.dp),
                color = Color(0xFF8879FF)
            )

            AnalyzeStep(3, stage, "判断关系阶段", "确定你们当前所处的关系阶段")
            VerticalDivider(
                modifier = Modifier
                    .padding(start = 12.dp)
                    .height(28.dp),
                color = Color(0xFF8879FF)
            )

            AnalyzeStep(4, stage, "识别风险与机会点", "挖掘潜在问题与推进机会")
            VerticalDivider(
                modifier = Modifier
                    .padding(start = 12.dp)
                    .height(28.dp),
                color = Color(0xFF8879FF)
            )

            // The last step has no divider after it, so exactly four connectors link the five
            // steps.
            AnalyzeStep(5, stage, "生成分析报告", "为你提供建议和回复方向")
        }

        Spacer(modifier = Modifier.height(30.dp))

        Text(
            text = "画像生成中，通常需要 10-20 秒，请勿退出...",
            color = Color(0xFF8879FF),
            fontSize = 14.sp
        )
        Spacer(modifier = Modifier.height(20.dp))
    }
}

/**
 * The icon is chosen by comparing the row's own index with the current stage. For example, at
 * stage 3, rows 1 and 2 show `an_s1`, row 3 shows `an_s2`, and rows 4 and 5 show `an_s3`. At stage
 * 6, all five rows are below the stage, so every row shows `an_s1`.
 */
@Composable
fun AnalyzeStep(state: Int, curState: Int, label: String, descr: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        if (state < curState)
            Image(
                painter = painterResource(R.drawable.an_s1),
                contentDescription = "",
                modifier = Modifier.size(24.dp)
            )
        else if (state == curState)
            Image(
                painter = painterResource(R.drawable.an_s2),
                contentDescription = "",
                modifier = Modifier.size(24.dp)
            )
        else
            Image(
                painter = painterResource(R.drawable.an_s3),
                contentDescription = "",
                modifier = Modifier.size(24.dp)
            )

        // A fixed 16dp gap between the icon and the text keeps every step's label lined up at the
        // same left edge.
        Spacer(modifier = Modifier.width(16.dp))

        Column(
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = label,
                color = Color(0xFF252366),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(4.dp))
            // The description sits 4dp under the label in a smaller, muted style.
            Text(
                text = descr,
                color = Color(0xFF848BAB),
                fontSize = 12.sp
            )
        }
    }
}
