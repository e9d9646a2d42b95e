/*
 * A recording overlay that asks for microphone permission and starts recording through the view
 * model once it is granted. While recording, it shows the confirmed and pending recognized text,
 * plus a seconds counter, above three drop targets. Each target's bounds are stored in root
 * coordinates. Every new touch offset from the view model's state is hit-tested against those
 * bounds and reported back as an action number: 1 cancel, 2 edit, 3 send, 0 none. The view model's
 * current action then picks which target is highlighted. A denied permission shows a dialog that
 * either asks again or cancels the recording.
 */
package com.telravio.deepattract.ui.screen.chat

import android.Manifest
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.rememberPermissionState
import com.telravio.deepattract.ui.component.MessageDialog
import com.telravio.deepattract.ui.viewmodel.ChatViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun AudioRecorderScreen(
    viewModel: ChatViewModel = viewModel(),
) {
    // Set only by the permission result callback. This tells a denial without rationale apart from
    // the state before any request was answered, when nothing should be shown.
    var permissionAnswered by remember { mutableStateOf(false) }
    val micPermissionState = rememberPermissionState(
        permission = Manifest.permission.RECORD_AUDIO,
        onPermissionResult = { permissionAnswered = true }
    )
    val uiState by viewModel.chatUiState.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()

    var topBtnRect by remember { mutableStateOf<Rect?>(null) }
    var midBtnRect by remember { mutableStateOf<Rect?>(null) }
    var bottomBtnRect by remember { mutableStateOf<Rect?>(null) }

    // 权限逻辑
    LaunchedEffect(micPermissionState.status == PermissionStatus.Granted) {
        // The effect is keyed on a boolean, so it reruns only when the granted state flips.
        // Without permission it launches the system request; after a grant it starts recording
        // once for that flip.
        if (micPermissionState.status == PermissionStatus.Granted) {
            viewModel.startRecordAudio()
        } else micPermissionState.launchPermissionRequest()
    }

    when (val status = micPermissionState.status) {
        // 权限
        PermissionStatus.Granted -> {


            // Reset to 0 by the effect below each time the granted branch enters composition.
            var second by remember { mutableIntStateOf(0) }

            // Each new offset is checked against the top, middle and bottom rectangles in that
            // order, and the first one containing it wins. For example, a point inside
            // bottomBtnRect gives action 3. A rectangle that has not been laid out yet is null and
            // never matches, so the point falls through to 0. A null offset changes nothing and
            // leaves the previous action in place.
            LaunchedEffect(uiState.touchOffset) {
                uiState.touchOffset?.let {
                    Log.i("position", "AudioRecorderScreen: ${it.x}, ${it.y}")
                    when {
                        topBtnRect?.contains(it) == true -> viewModel.changeAudioAction(1)
                        midBtnRect?.contains(it) == true -> viewModel.changeAudioAction(2)
                        bottomBtnRect?.contains(it) == true -> viewModel.changeAudioAction(3)
                        else -> viewModel.changeAudioAction(0)
                    }
                }
            }


            // Ticks once a second and stops after reaching 360. The job runs in the screen's
            // coroutine scope, which outlives this branch, so onDispose must cancel it or it would
            // keep counting after the branch leaves composition.
            DisposableEffect(Unit) {
                second = 0
                val job = scope.launch {
                    while (second < 360) {
                        delay(1000)
                        second++
                    }
                }
                onDispose { job.cancel() }
            }

            // 纯布局
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0x43333333)),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.Start
            ) {
                // 识别区
                val scrollState = rememberScrollState()

                // animateScrollTo clamps to the maximum scroll, so Int.MAX_VALUE pins the view to
                // the newest line whenever either text changes.
                LaunchedEffect(uiState.audioText, uiState.tempText) {
                    scrollState.animateScrollTo(Int.MAX_VALUE)
                }

                // The padding before the background acts as an outer margin and the padding after
                // it as an inner inset. verticalScroll comes last, so the text scrolls inside the
                // 300dp cap.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 300.dp)
                        .padding(20.dp)
                        .background(
                            brush = Brush.horizontalGradient(
                                listOf(
                                    Color(0xFF7C6BFF),
                                    Color(0xFFED8DF7),
                                )
                            ),
                            shape = RoundedCornerShape(8.dp)
                        )
                        .padding(16.dp)
                        .verticalScroll(scrollState),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Confirmed text is drawn in white and the still-changing temporary text is
                    // appended after it in grey. Both sit in one annotated string, so they wrap as
                    // one paragraph.
                    Text(
                        text = buildAnnotatedString {
                            append(uiState.audioText)
                            withStyle(SpanStyle(Color(0xFFD3D3D3))) {
                                append(uiState.tempText)
                            }
                        },
                        modifier = Modifier.weight(1f),
                        color = Color.White, fontSize = 14.sp
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                    // Elapsed seconds followed by a double quote mark, e.g. 12".
                    Text("$second\"", color = Color.White, fontSize = 14.sp)
                }
                Spacer(modifier = Modifier.height(16.dp))

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(100.dp),
                    horizontalArrangement = Arrangement.SpaceAround,
                    verticalAlignment = Alignment.CenterVertically,
                ) {

                    // The bounds are taken in root coordinates, so a hit test only works if the
                    // view model's touch offset uses the same root space.
                    TouchMoveBtn(
                        modifier = Modifier
                            .onGloballyPositioned { coordinates ->
                                topBtnRect = coordinates.boundsInRoot()
                            },
                        text = "取消",
                        isInside = uiState.curActiveAction == 1,
                    )
                    TouchMoveBtn(
                        modifier = Modifier.onGloballyPositioned { coordinates ->
                            midBtnRect = coordinates.boundsInRoot()
                        },
                        text = "编辑",
                        isInside = uiState.curActiveAction == 2,
                    )

                }
                Spacer(modifier = Modifier.height(30.dp))
                // The whole 100dp box is stored as the send target, including the corners outside
                // the drawn arch.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(100.dp)
                        .onGloballyPositioned { coordinates ->
                            bottomBtnRect = coordinates.boundsInRoot()
                        }
                        .drawBehind {
                            val width = size.width
                            val height = size.height
                            // Worked example for a 400×100 px box: the path starts at (0,100),
                            // rises to (8,20), curves through control point (200,-15) to (392,20),
                            // then drops to (400,100). The curve's top works out to y = 0.25·20 +
                            // 0.5·(−15) + 0.25·20 = 2.5, so the arch stays inside the box.
                            val path = Path().apply {
                                moveTo(0f, height)
                                lineTo(width * 0.02f, height * 0.2f)
                                quadraticTo(
                                    width / 2, -height * 0.15f,
                                    width * 0.98f, height * 0.2f
                                )
                                lineTo(width, height)
                                close()
                            }
                            // uiState is read inside the draw lambda, so a change of the current
                            // action redraws the fill.
                            drawPath(
                                path,
                                color = if (uiState.curActiveAction == 3) Color(0xFFE1DBFF) else Color(
                                    0xFFF1F0F7
                                )
                            )
                        }
                ) {
                    Text(
                        "松手后发送",
                        modifier = Modifier.align(Alignment.Center),
                        color = if (uiState.curActiveAction == 3) Color(0xFF8879FF) else Color(
                            0xFF252366
                        ),
                        fontSize = 14.sp
                    )
                }
            }

        }
        // 拒绝。权限请求
        is PermissionStatus.Denied -> if (status.shouldShowRationale || permissionAnswered) {
            // The dialog appears only after a rationale or an answered request. While the system
            // prompt is pending, no UI is shown, since the branch renders nothing.
            val text = if (status.shouldShowRationale) {
                "应用需要麦克风权限来录制音频，请授予权限。"
            } else {
                "权限被永久拒绝。请前往设置手动开启。"
            }
            MessageDialog(
                title = "权限",
                message = text,
                onConfirm = {
                    if (status.shouldShowRationale) {
                        // Rationale case: confirming asks for the permission again.
                        micPermissionState.launchPermissionRequest()
                    } else {
                        // Permanent-denial case: confirming cancels the recording, the same as
                        // dismissing.
                        viewModel.cancelAudio()
                    }
                },
                onDismiss = {
                    // 关闭
                    viewModel.cancelAudio()
                }
            )
        }
    }


}

/**
 * A round target inside a fixed 93dp slot. wrapContentSize centres the inner circle, which is 93dp
 * when active and 80dp otherwise, so highlighting never shifts the other items in the row. The
 * caller's modifier comes before the fixed size, so its onGloballyPositioned reports the full 93dp
 * square whether or not the target is highlighted.
 */
@Composable
fun TouchMoveBtn(
    modifier: Modifier = Modifier,
    text: String,
    isInside: Boolean,
) {
    Box(
        modifier = modifier
            .size(93.dp)
            .wrapContentSize()
            .size(if (isInside) 93.dp else 80.dp)
            .clip(CircleShape)
            .background(if (isInside) Color(0xFFE1DBFF) else Color(0xFFF1F0F7)),
    ) {
        // The label colour switches together with the background so the active target reads as
        // selected.
        Text(
            text,
            modifier = Modifier.align(Alignment.Center),
            color = if (isInside) Color(0xFF8879FF) else Color(0xFF252366), fontSize = 14.sp
        )
    }
}
