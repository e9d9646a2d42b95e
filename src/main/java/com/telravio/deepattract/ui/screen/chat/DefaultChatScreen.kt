/*
 * Lays out the coach chat from ChatViewModel.chatUiState: a title row, the message area, mode
 * chips, a strip of pending images and the input bar. An audio-recorder overlay and an archive
 * dialog can appear on top. Data flows one way: composables read uiState and taps call view-model
 * methods or small action objects, and the resulting state change recomposes the screen. Scrolling
 * is driven by counters in state rather than by direct calls. Streamed replies are read from
 * per-message _state_ holders during composition, so a bubble updates while its text arrives.
 */
package com.telravio.deepattract.ui.screen.chat

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.mikepenz.markdown.model.rememberMarkdownState
import com.telravio.R
import com.telravio.deepattract.data.local.LocalGlobalToastManager
import com.telravio.deepattract.data.local.LocalNavHostController
import com.telravio.deepattract.data.model.ArchiveVO
import com.telravio.deepattract.data.model.ChatMessage
import com.telravio.deepattract.data.model.ROLE_SUGGESTIONS
import com.telravio.deepattract.data.model.ROLE_USER
import com.telravio.deepattract.ui.component.AttachmentItem
import com.telravio.deepattract.ui.component.BasicInput
import com.telravio.deepattract.ui.component.MainButton
import com.telravio.deepattract.ui.component.NetworkImage
import com.telravio.deepattract.ui.component.StMarkdown
import com.telravio.deepattract.ui.component.rememberImagePickerController
import com.telravio.deepattract.ui.viewmodel.ChatUiState
import com.telravio.deepattract.ui.viewmodel.ChatViewModel
import com.telravio.deepattract.util.FileUtils
import com.telravio.deepattract.util.noRippleClickable
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.launch

/**
 * A mode's position in this list is its mode value. That index is compared with the session type
 * and sent to updateSessionMode, so reordering the entries changes which mode each chip selects.
 * Each Triple holds the label, the checked icon and the normal icon.
 */
private val modes = listOf(
    Triple("自动", R.drawable.ic_mode_chat_com_selected, R.drawable.ic_mode_chat_com_normal),
    Triple("代聊", R.drawable.ic_mode_chat_checked, R.drawable.ic_mode_chat_normal),
    Triple("导师", R.drawable.ic_mode_analyze_checked, R.drawable.ic_mode_analyze_normal),
)

/**
 * The love-coach chat: the session's messages with the streamed reply, its push cards and follow-up
 * suggestions, the mode and archive of the session, and the input with images and voice.
 * [topicsKey] reloads the recommended topics when it changes.
 */
@Composable
fun DefaultChatScreen(viewModel: ChatViewModel, topicsKey: Int, openDrawer: () -> Unit) {
    // The State object is kept next to the delegated value because InputBar and openImagePicker
    // take the State itself, so they read the current value when they run instead of a value
    // captured at composition.
    val uiStateState = viewModel.chatUiState.collectAsStateWithLifecycle()
    val uiState by uiStateState
    val scope = rememberCoroutineScope()
    val haptic = LocalHapticFeedback.current
    val context = LocalContext.current
    val scrollState = rememberScrollState()
    // Dialog visibility lives only in this composition and resets to hidden if the screen leaves
    // composition.
    val showArchiveDialog = remember { mutableStateOf(false) }

    // Runs on first composition and again each time topicsKey changes.
    LaunchedEffect(topicsKey) { viewModel.loadDefaultChatTopic() }
    // Keyed on counters rather than flags, so any change to one of the three values restarts the
    // effect. A restart cancels a scroll still running from the previous change.
    LaunchedEffect(uiState.scrollToBottomVersion, uiState.scrollToBottomOnCompleteVersion, uiState.forceScrollVersion) {
        scrollToEnd(scrollState)
    }

    // Limits a pick to the slots left out of nine. Example: with 7 images attached, maxLen is 2;
    // with 9 or more it is held at 1 and not 0. Uris that cannot be converted are dropped by
    // mapNotNull before upload.
    val pickerController = rememberImagePickerController(
        maxLen = (9 - uiState.chatImg.size).coerceAtLeast(1),
        photoPermissionStatement = "Deep Attract希望获取您的摄像头权限，以便您拍摄聊天截图",
    ) { uris ->
        viewModel.uploadChatImages(uris.mapNotNull { FileUtils.uriToFile(context, it) })
    }

    // A Box rather than a Column, so the audio recorder drawn last inside it covers the whole
    // chat.
    Box(Modifier.fillMaxSize().background(Color(0xFFF8F9FE))) {
        Column(Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier.statusBarsPadding().fillMaxWidth().height(50.dp).padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    painterResource(R.drawable.ic_chat_history), contentDescription = "历史会话",
                    modifier = Modifier.size(24.dp).noRippleClickable(onClick = openDrawer),
                )
                // Falls back to "新对话" while there is no current chat.
                Text(
                    uiState.currentChat?.showTitle ?: "新对话", color = Color(0xFF252366), fontSize = 16.sp,
                    fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f).padding(horizontal = 12.dp),
                )
                // Shows the session archive's name, or "选择档案" when it has none.
                Text(
                    uiState.currentChat?.archive?.name ?: "选择档案", color = Color(0xFF8879FF), fontSize = 13.sp,
                    modifier = Modifier.noRippleClickable {
                        // The load is launched and the dialog is shown at once, without waiting.
                        // The dialog reads archiveList from uiState, so it fills in when the load
                        // updates state.
                        scope.launch { loadUserArchive(viewModel) }
                        ShowArchiveDialogAction(showArchiveDialog)()
                    },
                )
            }

            // weight(1f) gives the message area all the height left between the title row and the
            // bottom controls.
            Box(Modifier.weight(1f).fillMaxWidth()) {
                // Order matters: loading wins over everything, then an empty record list shows the
                // topics, and only then are messages drawn.
                if (uiState.msgListLoading) {
                    CircularProgressIndicator(Modifier.align(Alignment.Center), color = Color(0xFF8879FF))
                } else if (uiState.records.isEmpty()) {
                    RecommendedTopics(uiState, viewModel)
                } else {
                    // A scrolling Column rather than a LazyColumn, so every message is composed.
                    // It shares scrollState with the scroll effect above. The padding after
                    // verticalScroll is part of the scrolled content.
                    Column(Modifier.fillMaxSize().verticalScroll(scrollState).padding(horizontal = 16.dp, vertical = 8.dp)) {
                        // Picks the last message that is neither a user nor a suggestions entry.
                        // Example: records user, AI #5, suggestions give 5, so the reply keeps its
                        // regenerate and edit buttons even with suggestions after it.
                        val lastAiId = uiState.records.lastOrNull { it.role != ROLE_USER && it.role != ROLE_SUGGESTIONS }?.id
                        uiState.records.forEach { message ->
                            when (message.role) {
                                ROLE_USER -> UserBubble(message)
                                ROLE_SUGGESTIONS -> SuggestionRow(message, viewModel)
                                else -> AiBubble(message, viewModel, isLast = message.id == lastAiId)
                            }
                            Spacer(Modifier.height(12.dp))
                        }
                    }
                }
            }

            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                modes.forEachIndexed { index, (label, checkedIcon, normalIcon) ->
                    val checked = (uiState.currentChat?.type ?: uiState.mode) == index
                    Row(
                        modifier = Modifier
                            .background(if (checked) Color(0xFF8879FF) else Color.White, RoundedCornerShape(50))
                            .noRippleClickable { viewModel.updateSessionMode(index) }
                            .padding(horizontal = 10.dp, vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Image(painterResource(if (checked) checkedIcon else normalIcon), contentDescription = null, modifier = Modifier.size(14.dp))
                        Spacer(Modifier.width(4.dp))
                        Text(label, fontSize = 12.sp, color = if (checked) Color.White else Color(0xFF252366))
                    }
                }
            }

            // The strip appears only while images are attached and has its own horizontal scroll
            // state.
            if (uiState.chatImg.isNotEmpty()) {
                Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    uiState.chatImg.forEach { attachment ->
                        AttachmentItem(
                            size = 64.dp, attachment = attachment, onClick = {},
                            onRemove = { viewModel.removeChatImg(attachment) },
                            onRetry = { viewModel.retryChatImg(attachment) },
                        )
                    }
                }
            }

            // Both callbacks launch into the screen's scope. openImagePicker gets the State so it
            // reads the image count at the moment of the tap.
            InputBar(uiStateState, viewModel, onPickImage = { scope.launch { openImagePicker(viewModel, pickerController, uiStateState) } }) {
                scope.launch { selectInputMode(haptic, viewModel, it) }
            }
        }

        if (uiState.inAudio) AudioRecorderScreen(viewModel)
    }

    if (showArchiveDialog.value) {
        // The dialog falls back to an empty list while archives are not loaded. On confirm it
        // closes before the session archive is updated.
        ArchiveDialog(uiState.archiveList.orEmpty(), uiState.currentChat?.archive, onDismiss = { showArchiveDialog.value = false }) {
            showArchiveDialog.value = false
            viewModel.updateSessionArchive(it)
        }
    }
}

/**
 * Shown when the session has no messages. A tap on a topic sends its label as the message, with
 * haptic feedback.
 */
@Composable
private fun RecommendedTopics(uiState: ChatUiState, viewModel: ChatViewModel) {
    val haptic = LocalHapticFeedback.current
    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.Center) {
        Text("你好，我是你的恋爱教练", color = Color(0xFF252366), fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        Text("说说你们的情况，或者从下面的话题开始", color = Color(0xFF848BAB), fontSize = 14.sp)
        Spacer(Modifier.height(16.dp))
        uiState.defaultChatTopics.forEach { topic ->
            Row(
                modifier = Modifier
                    .padding(vertical = 4.dp)
                    .background(Color.White, RoundedCornerShape(8.dp))
                    .noRippleClickable { SendMessageHapticAction(haptic, viewModel, topic.dictLabel)() }
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(painterResource(R.drawable.ic_chat_recommended), contentDescription = null, modifier = Modifier.size(16.dp))
                Spacer(Modifier.width(6.dp))
                Text(topic.dictLabel, color = Color(0xFF252366), fontSize = 14.sp)
            }
        }
    }
}

/**
 * Right-aligned user message: an optional row of images above an optional text bubble. Each part
 * is drawn only when it has content.
 */
@Composable
private fun UserBubble(message: ChatMessage) {
    val toastManager = LocalGlobalToastManager.current
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.End) {
        // takeIf gives null for an empty list, so neither the image row nor its spacer is added.
        message.images.orEmpty().takeIf { it.isNotEmpty() }?.let { images ->
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                images.forEachIndexed { index, image ->
                    NetworkImage(
                        model = image.url,
                        modifier = Modifier.size(72.dp).noRippleClickable { toastManager.showImagePreview(images.map { it.url }, index) },
                    )
                }
            }
            Spacer(Modifier.height(4.dp))
        }
        if (!message.content.isNullOrEmpty()) {
            Text(
                message.content.orEmpty(), color = Color.White, fontSize = 15.sp,
                modifier = Modifier.widthIn(max = 280.dp).background(Color(0xFF8879FF), RoundedCornerShape(12.dp)).padding(12.dp),
            )
        }
    }
}

/**
 * One assistant message: optional reasoning, the reply as markdown, an error line, push cards and,
 * once streaming ends, the action icons.
 */
@Composable
private fun AiBubble(message: ChatMessage, viewModel: ChatViewModel, isLast: Boolean) {
    val controller = LocalNavHostController.current
    val context = LocalContext.current
    val clipboard = LocalClipboard.current
    val haptic = LocalHapticFeedback.current
    val scope = rememberCoroutineScope()
    // Holds the text captured at tap time, for the copy coroutine to read.
    val copyContent = remember { mutableStateOf("") }
    // The live stream holder wins while it exists; otherwise the stored content is shown.
    val text = message._state_msgReceiver?.value ?: message.content.orEmpty()
    Column(Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(12.dp)).padding(12.dp)) {
        val thought = message._state_reasoning?.value.orEmpty()
        if (thought.isNotBlank()) {
            Text(thought, color = Color(0xFF848BAB), fontSize = 13.sp)
            Spacer(Modifier.height(6.dp))
        }
        // Three cases: empty and still streaming shows the placeholder, empty and done shows no
        // body, and any text renders as markdown.
        if (text.isEmpty() && !message._state_streamDone) {
            Text("正在思考…", color = Color(0xFF848BAB), fontSize = 14.sp)
        } else if (text.isNotEmpty()) {
            // The finished reply, or a streamed text that the filter held back, may be shorter than
            // the text before: a fresh state keeps the retained parse of the longer text from being
            // read against it. shown holds the last length and the count of shrinks.
            val shown = remember(message.id) { IntArray(2) }
            // Example: the length goes from 120 to 95, so shown[1] goes from 0 to 1 and the key
            // below changes. An IntArray is not state, so these writes never cause a recomposition
            // themselves.
            if (text.length < shown[0]) shown[1]++
            shown[0] = text.length
            // streamDone is part of the key, so the end of the stream also starts a fresh markdown
            // state, even when the text only grew.
            key(message._state_streamDone, shown[1]) { StMarkdown(rememberMarkdownState(text, retainState = true)) }
        }
        message._state_streamErrorContent?.let { Text(it, color = Color(0xFFD32F2F), fontSize = 13.sp) }
        message._state_pushVideos?.forEach { video ->
            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFFF5F3FF), RoundedCornerShape(8.dp))
                    .noRippleClickable { OpenPushVideoAction(viewModel, video, controller, context)() }
                    .padding(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                NetworkImage(model = video.coverUrl, modifier = Modifier.size(80.dp, 45.dp))
                Spacer(Modifier.width(8.dp))
                Column {
                    Text(video.title, color = Color(0xFF252366), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    // Integer division rounds down to whole minutes: 150 s shows 2, and anything
                    // under 60 s shows 0.
                    Text("推荐课程 · ${video.durationSec.toInt() / 60}分钟", color = Color(0xFF848BAB), fontSize = 12.sp)
                }
            }
        }
        // The card navigates by the literal route "ConsultScreen".
        message._state_advisorCard?.let { card ->
            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFFFFF4E5), RoundedCornerShape(8.dp))
                    .noRippleClickable { controller.navigate("ConsultScreen") }
                    .padding(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(painterResource(R.drawable.ic_chat_consu_img), contentDescription = null, modifier = Modifier.size(40.dp))
                Spacer(Modifier.width(8.dp))
                Column {
                    Text(card.title, color = Color(0xFF252366), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Text(card.subtitle, color = Color(0xFF848BAB), fontSize = 12.sp)
                }
            }
        }
        // The action icons appear only after the stream has finished, so a partial reply cannot be
        // copied or regenerated from here.
        if (message._state_streamDone) {
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                Image(
                    painterResource(R.drawable.ic_chat_copy), contentDescription = "复制",
                    modifier = Modifier.size(18.dp).noRippleClickable {
                        // Set before the launch, so the coroutine copies the text shown when the
                        // icon was tapped.
                        copyContent.value = text
                        scope.launch { copyContentToClipboard(clipboard, haptic, context, copyContent) }
                    },
                )
                // Only the last assistant reply can be regenerated or have its question edited.
                if (isLast) {
                    Image(
                        painterResource(R.drawable.ic_chat_refresh), contentDescription = "重新生成",
                        modifier = Modifier.size(18.dp).noRippleClickable { viewModel.regenerate(message) },
                    )
                    Image(
                        painterResource(R.drawable.ic_chat_editx), contentDescription = "编辑问题",
                        modifier = Modifier.size(18.dp).noRippleClickable { viewModel.editLastMsg() },
                    )
                }
            }
        }
    }
}

/**
 * Each suggestion string is sent as a message on tap. A null list draws nothing.
 */
@Composable
private fun SuggestionRow(message: ChatMessage, viewModel: ChatViewModel) {
    val haptic = LocalHapticFeedback.current
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        message._state_suggestions.orEmpty().forEach { suggestion ->
            Row(
                modifier = Modifier
                    .background(Color.White, RoundedCornerShape(50))
                    .noRippleClickable { SendMessageHapticAction(haptic, viewModel, suggestion)() }
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(painterResource(R.drawable.ic_chat_sug), contentDescription = null, modifier = Modifier.size(14.dp))
                Spacer(Modifier.width(4.dp))
                Text(suggestion, color = Color(0xFF5A48DE), fontSize = 13.sp)
            }
        }
    }
}

/**
 * inputMode 0 shows the text field and any other value shows the hold-to-talk area. The toggle
 * sends 1 minus the mode, which swaps 0 and 1.
 */
@Composable
private fun InputBar(
    uiStateState: androidx.compose.runtime.State<ChatUiState>,
    viewModel: ChatViewModel,
    onPickImage: () -> Unit,
    onInputMode: (Int) -> Unit,
) {
    val uiState = uiStateState.value
    // The bounds of the hold-to-talk box in root coordinates, refreshed on each layout and handed
    // to trackAudioTouches.
    val audioRect = remember { mutableStateOf<Rect?>(null) }
    Row(
        modifier = Modifier.fillMaxWidth().background(Color.White).padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painterResource(if (uiState.inputMode == 0) R.drawable.ic_input_mode_audit else R.drawable.ic_input_mode_keyboard),
            contentDescription = if (uiState.inputMode == 0) "语音输入" else "键盘输入",
            modifier = Modifier.size(28.dp).noRippleClickable { onInputMode(1 - uiState.inputMode) },
        )
        Spacer(Modifier.width(8.dp))
        if (uiState.inputMode == 0) {
            BasicInput(
                modifier = Modifier.weight(1f).heightIn(min = 36.dp).background(Color(0xFFF5F5F5), RoundedCornerShape(8.dp)).padding(8.dp),
                placeholderText = if (uiState.editMsgFlag == 1) "编辑你的问题" else "说说你们的情况…",
                maxLine = 4,
                value = uiState.inputText,
                changeValue = viewModel::inputValueChange,
            )
        } else {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(40.dp)
                    .background(Color(0xFFF5F3FF), RoundedCornerShape(8.dp))
                    .onGloballyPositioned { audioRect.value = it.boundsInRoot() }
                    .pointerInput(Unit) {
                        awaitPointerEventScope {
                            trackAudioTouches({ event, position ->
                                when (event.type) {
                                    PointerEventType.Press -> viewModel.startAudio()
                                    PointerEventType.Move -> viewModel.changeTouchOffset(position)
                                    PointerEventType.Release -> viewModel.endAudio()
                                }
                            }, audioRect)
                        }
                    },
                contentAlignment = Alignment.Center,
            ) {
                Text("按住说话", color = Color(0xFF252366), fontSize = 15.sp)
            }
        }
        Spacer(Modifier.width(8.dp))
        Image(
            painterResource(R.drawable.ic_input_mode_media), contentDescription = "图片",
            modifier = Modifier.size(28.dp).noRippleClickable(onClick = onPickImage),
        )
        Spacer(Modifier.width(8.dp))
        // While a message is being sent, a stop button replaces the send button.
        if (uiState.msgSending != null) {
            Image(
                painterResource(R.drawable.ic_chat_stop), contentDescription = "停止",
                modifier = Modifier.size(32.dp).noRippleClickable { viewModel.stopSending() },
            )
        } else {
            Image(
                painterResource(R.drawable.ic_send), contentDescription = "发送",
                modifier = Modifier.size(32.dp).noRippleClickable { viewModel.doSendMsg() },
            )
        }
    }
}

/**
 * The choice stays local until confirmed. The remember has no key, so the initial current is not
 * picked up again while the dialog stays open.
 */
@Composable
private fun ArchiveDialog(archives: List<ArchiveVO>, current: ArchiveVO?, onDismiss: () -> Unit, onConfirm: (ArchiveVO) -> Unit) {
    val selectArchive = remember { mutableStateOf(current) }
    Dialog(onDismissRequest = onDismiss) {
        Column(Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(16.dp)).padding(16.dp)) {
            Text("选择档案", color = Color(0xFF252366), fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(12.dp))
            // The hint is shown alongside a LazyColumn that then has no items.
            if (archives.isEmpty()) {
                Text("还没有档案", color = Color(0xFF848BAB), fontSize = 14.sp)
            }
            // Rebuilt only when the archives list changes. It writes the tapped archive into
            // selectArchive.
            val content = remember(archives) { ChooseArchiveItemContent(archives, selectArchive) }
            LazyColumn(Modifier.heightIn(max = 360.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                items(archives.size, key = ArchiveItemKeyFunction({ _, archive -> archive.archiveId ?: 0L }, archives)) { index ->
                    content(this, index)
                }
            }
            Spacer(Modifier.height(16.dp))
            // With nothing selected, the tap does nothing and the dialog stays open.
            MainButton(onClick = { selectArchive.value?.let(onConfirm) }, width = 280.dp, height = 40.dp, text = "确定")
        }
    }
}
