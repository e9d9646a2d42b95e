/*
 * Builds the create and edit form for an archive on CreateArchiveViewModel. The screen loads the
 * archive once for each archiveId and draws every field from state.data. It sends every edit back
 * through a view-model method and keeps no form state of its own. Dictionary fields go through
 * ChipGroup, which marks an option selected when a caller-supplied predicate matches it against
 * the stored field, and draws each option as a KnowStyleItem chip. Saving goes through vm.save,
 * whose callback returns the archive id to the previous screen and can then open the upload page.
 */
package com.telravio.deepattract.ui.screen.archive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlexBox
import androidx.compose.foundation.layout.FlexDirection
import androidx.compose.foundation.layout.FlexWrap
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telravio.deepattract.data.local.LocalNavHostController
import com.telravio.deepattract.data.model.DictData
import com.telravio.deepattract.ui.component.CircularImage
import com.telravio.deepattract.ui.component.FullButton
import com.telravio.deepattract.ui.component.GlobalState
import com.telravio.deepattract.ui.component.TextInput
import com.telravio.deepattract.ui.component.TitleBar
import com.telravio.deepattract.ui.component.rememberImagePickerController
import com.telravio.deepattract.ui.navigation.Routes
import com.telravio.deepattract.ui.viewmodel.CreateArchiveViewModel
import com.telravio.deepattract.util.FileUtils
import com.telravio.deepattract.util.findInSet
import com.telravio.deepattract.util.noRippleClickable
import com.telravio.deepattract.util.popBackStackResult

/**
 * 创建/编辑女生档案。next = "back" 保存后返回；"oper" 保存后返回并进入上传截图页。
 * The saved archive id is handed back under "create_archive".
 */
@Composable
fun CreateArchiveScreen(archiveId: Long?, next: String) {
    val vm: CreateArchiveViewModel = viewModel()
    GlobalState(vm)
    val state by vm.uiState.collectAsStateWithLifecycle()
    val controller = LocalNavHostController.current
    val context = LocalContext.current
    // Keyed on archiveId, so the detail is fetched on first composition and again only when the id
    // changes, not on every recomposition. loadArchiveDtl is called with a null id as well. The
    // random avatar is requested only in the create case, after loadArchiveDtl returns in the same
    // coroutine.
    LaunchedEffect(archiveId) {
        vm.loadArchiveDtl(archiveId)
        if (archiveId == null) loadRandomAvatarForCreate(vm)
    }
    // Only the first picked uri is used. If FileUtils.uriToFile returns null, onSelectImage is not
    // called and nothing signals the failure.
    val picker = rememberImagePickerController { uris ->
        uris.firstOrNull()?.let { uri -> FileUtils.uriToFile(context, uri)?.let { vm.onSelectImage(it) } }
    }
    // Read again on every recomposition, so each field below always shows the latest view-model
    // value.
    val data = state.data

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = { TitleBar(if (archiveId == null) "新建档案" else "编辑档案") },
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The full-width box is the tap target, so a tap anywhere across the avatar row opens
            // the picker menu, not just a tap on the image.
            Box(modifier = Modifier.fillMaxWidth().noRippleClickable { picker.showMenu() }, contentAlignment = Alignment.Center) {
                CircularImage(72.dp, model = data.avatar?.url)
            }
            FormLabel("她的昵称")
            TextInput(placeholderText = "请输入她的昵称", value = data.name) { vm.changeName(it) }
            // Single-choice groups match by label text: an option is selected when its dictLabel
            // equals the stored string. Age and profession pass only the label to the view model,
            // while the later groups pass the whole DictData.
            ChipGroup("年龄", state.archive_age, { data.ageRange == it.dictLabel }) { vm.selectAge(it.dictLabel) }
            ChipGroup("职业", state.archive_profession, { data.profession == it.dictLabel }) { vm.selectProfession(it.dictLabel) }
            ChipGroup("关系阶段", state.archive_stage, { data.relationStatus == it.dictLabel }) { vm.updateRelationStatus(it) }
            // This link only calls vm.unknowStage. The chip highlight above still follows whatever
            // data.relationStatus holds afterwards.
            Text("不清楚，我判断不准", color = Color(0xFF8879FF), fontSize = 12.sp, modifier = Modifier.noRippleClickable { vm.unknowStage() })
            ChipGroup("认识多久", state.archive_know_duration, { data.knowDuration == it.dictLabel }) { vm.updateKnowDuration(it) }
            ChipGroup("认识方式", state.archive_know_style, { data.knowStyle == it.dictLabel }) { vm.updateKnowStyle(it) }
            // The free-text field appears only while the stored knowStyle is exactly "其他".
            // Choosing another option hides the field but does not clear data.otherKnowStyle here.
            if (data.knowStyle == "其他") {
                TextInput(placeholderText = "请输入认识方式", value = data.otherKnowStyle) { vm.updateOtherKnowStyle(it) }
            }
            ChipGroup("是否见面", state.archive_meet, { data.meet == it.dictLabel }) { vm.updateMeet(it) }
            // The multi-choice group differs from the others only in its predicate, which tests
            // the label against currentQuestion with findInSet, and in calling addOrRmQuestion on
            // each tap.
            ChipGroup("你最想知道什么（多选）", state.archive_question, { data.currentQuestion.findInSet(it.dictLabel) }) { vm.addOrRmQuestion(it) }
            TextInput(placeholderText = "其他想问的问题", value = data.customQuestion, maxLine = 3) { vm.updateCustomQuestion(it) }
            Text("我也说不清楚", color = Color(0xFF8879FF), fontSize = 12.sp, modifier = Modifier.noRippleClickable { vm.unknowQuestion() })
            // The result is set on the previous entry before popping, and the it? skips it when
            // there is none. Navigation comes after the pop, so the upload page is pushed over the
            // previous screen and not over this form. Example: next "oper" and archiveId 42 give
            // the route with "{archiveId}" replaced by "42". A null id never navigates.
            FullButton(onClick = {
                vm.save { vo ->
                    controller.popBackStackResult { it?.set("create_archive", vo.archiveId) }
                    if (next == "oper" && vo.archiveId != null) {
                        controller.navigate(Routes.ARCHIVE_UPLOAD_IMAGE.replace("{archiveId}", vo.archiveId.toString()))
                    }
                }
            }, text = "保存")
        }
    }
}

@Composable
private fun FormLabel(text: String) {
    Text(text, color = Color(0xFF252366), fontSize = 14.sp, fontWeight = FontWeight.Bold)
}

/**
 * selected(item) is evaluated for each option on every recomposition. FlexBox wraps the chips onto
 * new lines with an 8dp gap.
 */
@Composable
private fun ChipGroup(title: String, items: List<DictData>, selected: (DictData) -> Boolean, onClick: (DictData) -> Unit) {
    FormLabel(title)
    FlexBox(modifier = Modifier.fillMaxWidth(), config = { direction(FlexDirection.Row); wrap(FlexWrap.Wrap); gap(8.dp) }) {
        items.forEach { item -> KnowStyleItem(item, selected(item)) { onClick(item) } }
    }
}
