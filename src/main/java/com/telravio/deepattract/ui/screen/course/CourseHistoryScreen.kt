/*
 * Shows the user's course watch history. Outside edit mode each row can be swiped to reveal a
 * delete action; in edit mode the user checks rows and deletes them in one batch.
 * CourseHistoryScreen reads the view model's UI state and sends every user action back to the view
 * model: mode toggle, select-all, per-row selection, single hide, batch hide and the swiped-open
 * row. Each row is drawn by UserHistoryCourseItem, which keeps its own drag state. Rows coordinate
 * only through openDrawItem: a row reports itself when it swipes open, the view model stores that
 * course, and any row whose openItem differs from its own course animates closed.
 */
package com.telravio.deepattract.ui.screen.course

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.DraggableAnchors
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.anchoredDraggable
import androidx.compose.foundation.gestures.animateTo
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telravio.R
import com.telravio.deepattract.data.local.LocalNavHostController
import com.telravio.deepattract.data.model.Course
import com.telravio.deepattract.ui.component.DefCheckBox
import com.telravio.deepattract.ui.component.FullButton
import com.telravio.deepattract.ui.component.GlobalState
import com.telravio.deepattract.ui.component.NetworkImage
import com.telravio.deepattract.ui.component.TitleBar
import com.telravio.deepattract.ui.viewmodel.CourseHistoryViewModel
import com.telravio.deepattract.util.noRippleClickable
import com.telravio.deepattract.util.toPx
import com.telravio.deepattract.util.toSp
import com.telravio.deepattract.util.toTimeFormat
import kotlin.math.roundToInt

/**
 * Collects state only while the lifecycle is at least STARTED, and triggers one list load each
 * time the screen enters composition, so recompositions never reload the list.
 */
@Composable
fun CourseHistoryScreen(viewModel: CourseHistoryViewModel = viewModel()) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val controller = LocalNavHostController.current
    LaunchedEffect(Unit) {
        viewModel.loadList()
    }
    GlobalState(viewModel)

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            TitleBar("学习记录", {
                // The action label follows uiState.editable, and tapping it calls changeMode to
                // switch between list and edit mode.
                Text(
                    if (uiState.editable) "退出编辑" else "编辑",
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .noRippleClickable { viewModel.changeMode() }
                        .align(Alignment.CenterEnd),
                    color = Color(0xFF8879FF),
                    fontSize = 14.sp,
                )
            })
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if (uiState.editable) {
                // Tapping anywhere in this row passes the negation of allSelected(). When every
                // row is checked this clears the selection; when any row is unchecked it selects
                // all rows.
                Row(
                    modifier = Modifier
                        .padding(horizontal = 16.dp, vertical = 6.dp)
                        .noRippleClickable { viewModel.allSelectChange(!uiState.allSelected()) }
                        .align(Alignment.Start),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    DefCheckBox(uiState.allSelected(), 16.dp, false)
                    Spacer(modifier = Modifier.width(10.dp))
                    Text("全选", color = Color(0xFF252366), fontSize = 14.sp)
                    Spacer(modifier = Modifier.width(11.dp))
                    // The count comes from selectedList, the same collection the delete button
                    // below reports.
                    Text("已选：${uiState.selectedList.size}", color = Color(0xFFACAEB7), fontSize = 12.sp)
                }
            }
            // weight(1f) lets the list take only the height left over, which keeps the edit-mode
            // delete button on screen however long the list is.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Keying by courseId ties each row's remembered swipe state to its course, so
                // hiding one course does not pass its open or closed position to the row that
                // moves into its slot. LazyColumn rejects duplicate keys, so courseIds must be
                // unique within the list.
                items(uiState.list, key = { it.courseId }) { course ->
                    UserHistoryCourseItem(
                        editable = uiState.editable,
                        isChecked = uiState.selectedList.contains(course.courseId),
                        openItem = uiState.openDrawItem,
                        onOpen = { viewModel.changeDrawItem(course) },
                        item = course,
                        unCollect = { viewModel.hide(course) },
                        click = {
                            if (uiState.editable) {
                                // Selection is passed the whole course, while the check state
                                // above is looked up by courseId, so selectedList holds ids.
                                // Outside edit mode, a locked course routes to the unlock page and
                                // an unlocked one routes to its detail page by id.
                                viewModel.selectChange(course)
                            } else if (!course.currentUnlockState) {
                                // Locked courses open the unlock page of the all-course pass.
                                controller.navigate("UnlockCourse/course_all/1")
                            } else {
                                controller.navigate("CourseDetail/${course.courseId}")
                            }
                        }
                    )
                }
            }
            if (uiState.editable) {
                Spacer(modifier = Modifier.height(10.dp))
                // The button label repeats the selection count. batchHide takes no argument and
                // works on the selection held in the view model.
                FullButton(text = "删除记录 (${uiState.selectedList.size})", onClick = {
                    viewModel.batchHide()
                })
            }
            Spacer(modifier = Modifier.height(10.dp))
        }
    }
}

/**
 * Draws one history row: a thumbnail with badges and progress, then the title, percentage and
 * watch time. Behind the row sits either a checkbox in edit mode or a delete button that a left
 * swipe uncovers.
 */
@Composable
fun UserHistoryCourseItem(
    editable: Boolean,
    isChecked: Boolean,
    openItem: Course?,
    onOpen: () -> Unit,
    item: Course,
    unCollect: () -> Unit,
    click: () -> Unit
) {
    // 67dp in pixels is how far the row slides left to uncover the delete column; at a density of
    // 3, the open anchor is -201px. The anchors are built only once, inside remember.
    val maxOffset = 67.dp.toPx()
    // Anchor 0 is the closed row, anchor 1 reveals the delete action on the right
    val state = remember {
        AnchoredDraggableState(
            initialValue = 0,
            anchors = DraggableAnchors {
                0 at 0f
                1 at -maxOffset
            }
        )
    }
    // Close this row when another one gets opened
    LaunchedEffect(openItem) {
        // This runs on first composition and again whenever openItem changes. If openItem is null
        // or a different course, this row animates back to anchor 0, so at most the stored row
        // stays open.
        if (openItem != item) {
            state.animateTo(0)
        }
    }
    // Reading targetValue during composition restarts the effect each time it changes. The flow
    // then emits the current target, so onOpen fires as soon as a drag settles toward anchor 1,
    // before the animation has finished.
    val target = state.targetValue
    LaunchedEffect(target) {
        snapshotFlow { state.targetValue }.collect { value ->
            if (value == 1) {
                onOpen()
            }
        }
    }
    // The outer box takes taps for the whole row. The action layer and the sliding card are
    // stacked inside it, with the card drawn last so it covers the action layer until it slides
    // away.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .noRippleClickable { click() },
        contentAlignment = Alignment.TopStart
    ) {
        // In edit mode the checkbox sits at the start, where the card's 36dp shift leaves space.
        // Otherwise the delete column sits at the end, under the area a left swipe uncovers.
        if (editable) {
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .noRippleClickable { click() }
                    .padding(16.dp)
            ) {
                DefCheckBox(isChecked, 16.dp, false)
            }
        } else {
            // Tapping the revealed delete column calls unCollect, which hides just this course
            // through the view model.
            Column(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .noRippleClickable { unCollect() }
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    modifier = Modifier
                        .size(47.dp)
                        .background(Color.White, CircleShape)
                ) {
                    Image(
                        imageVector = Icons.Default.Delete,
                        contentDescription = "",
                        modifier = Modifier
                            .size(20.dp)
                            .align(Alignment.Center),
                        colorFilter = ColorFilter.tint(
                            Color(0xFF8879FF)
                        )
                    )
                }
                Text(text = "删除记录", color = Color(0xFF848BAB), fontSize = 12.sp)
            }
        }
        // The offset is applied after the 16dp horizontal padding, so the card moves while its
        // side margins stay fixed. Using the lambda form reads the drag offset during layout
        // rather than composition.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .offset {
                    // Edit mode uses a fixed 36dp shift to the right in place of the drag
                    // position.
                    if (editable) {
                        IntOffset(36.dp.toPx().roundToInt(), 0)
                    } else {
                        IntOffset(state.requireOffset().roundToInt(), 0)
                    }
                }
                .anchoredDraggable(state, Orientation.Horizontal, enabled = !editable)
                .background(Color.White, RoundedCornerShape(8.dp))
                .padding(8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The thumbnail is 120dp wide, and its 16:9 ratio makes it 67.5dp tall.
            Box(
                modifier = Modifier
                    .width(120.dp)
                    .aspectRatio(16f / 9)
                    .clip(RoundedCornerShape(8.dp))
            ) {
                NetworkImage(
                    item.cover?.url,
                    "",
                    ContentScale.Crop,
                    Modifier.fillMaxSize()
                )
                // A locked course gets a dark overlay with a lock icon across the image; an
                // unlocked one gets a centered play icon.
                if (!item.currentUnlockState) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_course_lock),
                        contentDescription = "",
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(16f / 9)
                            .background(
                                Color(0xA5141414), RoundedCornerShape(
                                    topStart = 8.dp,
                                    topEnd = 8.dp
                                )
                            )
                            .size(24.dp),
                        alignment = Alignment.Center,
                        contentScale = ContentScale.Inside
                    )
                } else {
                    Image(
                        painter = painterResource(id = R.drawable.ic_video_play),
                        contentDescription = "",
                        modifier = Modifier
                            .size(24.dp)
                            .align(Alignment.Center)
                    )
                }
                Text(
                    text = item.classifyLabel,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .offset(5.dp, 5.dp)
                        .background(Color(0xFF8879FF), RoundedCornerShape(50))
                        .padding(horizontal = 6.dp),
                    color = Color.White,
                    fontSize = 8.sp,
                    lineHeight = 16.dp.toPx().toSp()
                )
                // The Pro badge is shown only when proCourse equals 1; any other value shows no
                // badge.
                if (item.proCourse == 1) {
                    Text(
                        text = "Pro",
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .offset((-5).dp, 5.dp)
                            .background(Color(0xFFEDBC61), RoundedCornerShape(50))
                            .padding(horizontal = 6.dp, vertical = 0.dp),
                        color = Color.White,
                        fontSize = 8.sp,
                        lineHeight = 16.dp.toPx().toSp()
                    )
                }
                // The duration label shows videoLen formatted by toTimeFormat. It is pinned to the
                // bottom-end corner, raised 20dp, and inset 5dp from the right.
                Text(
                    text = item.videoLen.toTimeFormat(),
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .offset((-5).dp, (-20).dp)
                        .background(Color(0x5E000000), RoundedCornerShape(2.dp))
                        .padding(horizontal = 4.dp, vertical = 0.dp),
                    color = Color.White,
                    fontSize = 8.sp,
                    lineHeight = 15.dp.toPx().toSp()
                )
                // The bar and the "观看至" text below both take their value from viewPercentage().
                ViewProgressBar(
                    Modifier
                        .fillMaxWidth()
                        .height(4.dp)
                        .align(Alignment.BottomCenter), item.viewPercentage()
                )
            }
            Spacer(modifier = Modifier.width(10.dp))
            // weight(1f) gives the text column the width left after the 120dp thumbnail and the
            // 10dp spacer.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start
            ) {
                // The title is held to a single line, so a long title is cut off rather than
                // pushing the rows beneath it down.
                Text(
                    text = item.title,
                    color = Color(0xFF252366),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "观看至 ${item.viewPercentage()}%",
                        color = Color(0xFF8879FF),
                        fontSize = 10.sp
                    )
                }
                // The last line shows the watch time string produced by lookTimeFormat.
                Text(
                    text = item.lookTimeFormat(),
                    color = Color(0xFF848BAB),
                    fontSize = 10.sp
                )
            }
        }
    }
}
