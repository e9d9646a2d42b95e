/*
 * Shows the user's collected courses with a tab filter, a swipe-to-reveal remove action on each
 * row and an edit mode for removing several at once. CourseCollectScreen reads ui state from
 * CourseCollectViewModel, filters the list by the current tab and hands each row to
 * UserCollectItemContent. User actions go back to the model through changeTab, changeMode,
 * allSelectChange and batchUnCollect. UserCollectCourseItem draws one row as a draggable card
 * lying over either a checkbox (edit mode) or an un-collect button (normal mode). The
 * openItem/onOpen pair lets the caller track which row is swiped open, and each row closes itself
 * when openItem names a different course.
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
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlin.math.roundToInt
import com.telravio.R
import com.telravio.deepattract.data.local.LocalNavHostController
import com.telravio.deepattract.data.model.Course
import com.telravio.deepattract.ui.component.DefCheckBox
import com.telravio.deepattract.ui.component.FullButton
import com.telravio.deepattract.ui.component.GlobalState
import com.telravio.deepattract.ui.component.NetworkImage
import com.telravio.deepattract.ui.component.TitleBar
import com.telravio.deepattract.ui.viewmodel.CourseCollectViewModel
import com.telravio.deepattract.util.noRippleClickable
import com.telravio.deepattract.util.roundFormat
import com.telravio.deepattract.util.toPx
import com.telravio.deepattract.util.toSp
import com.telravio.deepattract.util.toTimeFormat

/**
 *	我的收藏列表
 */
@Composable
fun CourseCollectScreen(model: CourseCollectViewModel = viewModel<CourseCollectViewModel>()) {
    // This is a State object, read through .value below so each read sees the latest emission;
    // collection pauses while the lifecycle is below STARTED.
    val uiState = model.uiState.collectAsStateWithLifecycle()
    val navHostController = LocalNavHostController.current
    // Keyed on Unit, so the list loads once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        model.loadList()
    }
    GlobalState(model)
    val tab = uiState.value.tab
    val list = uiState.value.list
    // Recomputed only when tab or list changes. Example: with tab "Pro课程" and three courses whose
    // proCourse values are 1, 0 and 2, only the first is shown. "免费课" shows the other two, since
    // any value other than 1 counts as free. A tab string not listed in the when yields an empty
    // list.
    val showList = remember(tab, list) {
        if (list.isEmpty()) {
            list
        } else {
            when (tab) {
                "全部" -> list
                "免费课" -> list.filter { it.proCourse != 1 }
                "Pro课程" -> list.filter { it.proCourse == 1 }
                "最近收藏" -> {
                    // The rule for what counts as recent lives in Course.isRecentCollect, not
                    // here.
                    list.filter { it.isRecentCollect() }
                }

                else -> emptyList()
            }
        }
    }
    Scaffold(modifier = Modifier.fillMaxSize(), topBar = {
        TitleBar("我的收藏", right = {
            Text(
                if (uiState.value.editable) "退出编辑" else "编辑",
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .noRippleClickable { model.changeMode() }
                    .align(Alignment.CenterEnd),
                fontSize = 14.sp,
                color = Color(0xff8879FF)
            )
        })
    }) { paddingValues ->
        Column(
            modifier = Modifier.fillMaxSize().padding(paddingValues),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Edit mode replaces the tab row with a select-all header, and below the list it
            // replaces the hint with the batch button.
            if (uiState.value.editable) {
                //编辑模式
                Row(
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp).noRippleClickable {
                        // Passes the opposite of the current allSelected() result, so if every
                        // item is selected this clears them all, and otherwise it selects all.
                        model.allSelectChange(check = !uiState.value.allSelected())
                    }.align(Alignment.Start),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    DefCheckBox(uiState.value.allSelected(), 16.dp, false)
                    Spacer(modifier = Modifier.width(10.dp))
                    Text("全选", color = Color(0xff252366), fontSize = 14.sp)
                    Spacer(modifier = Modifier.width(11.dp))
                    Text(
                        "已选：${uiState.value.selectedList.size}",
                        color = Color(0xffACAEB7),
                        fontSize = 12.sp
                    )
                }
            } else {
                //非编辑模式
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Each tab passes its own label to changeTab. The label must match a string in
                    // the when above, or the list shows nothing.
                    CollectCourseTab("全部", uiState.value.tab == "全部") {
                        model.changeTab("全部")
                    }
                    CollectCourseTab("免费课", uiState.value.tab == "免费课") {
                        model.changeTab("免费课")
                    }
                    CollectCourseTab("Pro课程", uiState.value.tab == "Pro课程") {
                        model.changeTab("Pro课程")
                    }
                    CollectCourseTab("最近收藏", uiState.value.tab == "最近收藏") {
                        model.changeTab("最近收藏")
                    }
                }
                Spacer(modifier = Modifier.height(12.dp))
            }
            // weight(1f) gives the list all the height left between the header and the footer, so
            // the footer stays at the bottom.
            LazyColumn(
                modifier = Modifier.fillMaxWidth().weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // courseId is the item key, so it must be unique within showList, because
                // LazyColumn rejects duplicate keys. Only the index is passed on, and it indexes
                // showList, the filtered list, not the full list.
                itemsIndexed(showList, key = { _, course ->
                    course.courseId
                }) { index, _ ->
                    UserCollectItemContent(showList, model, uiState, navHostController).Content(this, index)
                }
            }
            if (uiState.value.editable) {
                Spacer(modifier = Modifier.height(10.dp))
                // The label shows the selection count, for example "取消收藏 (3)" when three courses
                // are selected.
                FullButton(
                    { model.batchUnCollect() },
                    text = "取消收藏 (${uiState.value.selectedList.size})"
                )
            } else {
                Spacer(modifier = Modifier.height(10.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_collect_icon),
                        contentDescription = "",
                        modifier = Modifier.size(36.dp)
                    )
                    Spacer(modifier = Modifier.width(5.dp))
                    Text(
                        "收藏有价值的课程\n方便你随时学习和回顾",
                        color = Color(0xff848BAB),
                        fontSize = 10.sp,
                        lineHeight = 15.sp
                    )
                }
            }
            Spacer(modifier = Modifier.height(10.dp))
        }
    }
}

@Composable
fun CollectCourseTab(label: String, isSelect: Boolean, click: () -> Unit) {
    // lineHeight equals the 26dp box height, so a single line sits vertically centred in the pill.
    // background comes before padding, so the pill colour also fills the 14dp side padding.
    Text(
        label,
        modifier = Modifier.height(26.dp)
            .background(
                color = if (isSelect) Color(0xff8879FF) else Color(0xffECEBFD),
                shape = RoundedCornerShape(50)
            ).padding(horizontal = 14.dp).noRippleClickable {
                click.invoke()
            },
        color = if (isSelect) Color.White else Color(0xff252366),
        fontSize = 12.sp,
        textAlign = TextAlign.Center,
        lineHeight = 26.dp.toPx().toSp()
    )
}

@Composable
fun UserCollectCourseItem(
    editable: Boolean,//是否是编辑状态
    isChecked: Boolean,//当前是否勾选上了
    openItem: Course?,//用户当前需要滑开的item
    onOpen: () -> Unit,//用户设置当前需要被滑开的item
    item: Course,
    unCollect: () -> Unit,
    click: () -> Unit
) {
    // Width of the revealed un-collect area, converted with toPx and used as the open anchor.
    val maxRevealWidth = 67.dp.toPx()
    // Two anchors: 0 is closed at offset 0, and 1 is open at -maxRevealWidth, which shifts the
    // card left to uncover the button at CenterEnd. remember has no key, so the anchors are built
    // from the first composition's width.
    val dragAndState = remember {
        AnchoredDraggableState(
            initialValue = 0,
            anchors = DraggableAnchors {
                0 at 0f
                1 at -maxRevealWidth
            }
        )
    }
    // Runs whenever openItem changes. If a different course, or null, is now the open one, this
    // row animates back to closed. The comparison uses Course's equals.
    LaunchedEffect(openItem) {
        if (openItem != item) {
            dragAndState.animateTo(0)
        }
    }
    // snapshotFlow emits targetValue on start and on each change. When it reaches 1 (open), onOpen
    // reports this row so the caller can update openItem, which closes the others.
    LaunchedEffect(dragAndState.targetValue) {
        snapshotFlow { dragAndState.targetValue }.collect {
            if (it == 1) {
                onOpen.invoke()
            }
        }
    }
    // Children stack in order, so the checkbox or un-collect button drawn first lies under the
    // card Row drawn after it.
    Box(
        modifier = Modifier.fillMaxWidth().noRippleClickable { click.invoke() }
    ) {
        // Edit mode puts a checkbox at the start edge. Tapping the checkbox or anywhere on the row
        // calls click.
        if (editable) {
            Box(modifier = Modifier.align(Alignment.CenterStart).noRippleClickable {
                click.invoke()
            }.padding(16.dp)) {
                DefCheckBox(isChecked, 16.dp, false)
            }
        } else {
            // Normal mode puts the un-collect button at the end edge, hidden under the card until
            // the card is dragged to anchor 1.
            Column(
                modifier = Modifier.align(Alignment.CenterEnd).noRippleClickable {
                    unCollect.invoke()
                }.padding(horizontal = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(modifier = Modifier.size(47.dp).background(Color.White, CircleShape)) {
                    Image(
                        imageVector = Icons.Default.Star,
                        contentDescription = "",
                        modifier = Modifier.size(20.dp).align(Alignment.Center),
                        colorFilter = ColorFilter.tint(color = Color(0xff8879FF))
                    )
                }
                Text("取消收藏", color = Color(0xff848BAB), fontSize = 12.sp)
            }
        }
        // The card is the draggable layer that covers the action behind it.
        Row(
            modifier = Modifier.fillMaxWidth()
                .padding(horizontal = 16.dp)
                .offset { IntOffset(if(editable) 36.dp.toPx().roundToInt() else dragAndState.requireOffset().roundToInt(), 0) }
                .anchoredDraggable(dragAndState, Orientation.Horizontal, enabled = !editable)
                .background(Color.White, RoundedCornerShape(8.dp))
                .padding(8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // 120dp wide at 16:9 gives a thumbnail 67.5dp tall.
            Box(modifier = Modifier.width(120.dp).aspectRatio(16 / 9F).clip(RoundedCornerShape(8.dp))) {
                NetworkImage(
                    item.cover?.url,
                    "",
                    ContentScale.Crop,
                    Modifier.fillMaxSize()
                )
                // Locked courses get a dark overlay with a lock icon. Unlocked ones get a centred
                // play icon instead.
                if (!item.currentUnlockState) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_course_lock),
                        contentDescription = "",
                        modifier = Modifier.fillMaxWidth()
                            .aspectRatio(16 / 9f)
                            .background(
                                Color(0xa5141414),
                                RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp)
                            )
                            .size(24.dp),
                        alignment = Alignment.Center,
                        contentScale = ContentScale.Inside
                    )
                } else {
                    Image(
                        painter = painterResource(id = R.drawable.ic_video_play),
                        contentDescription = "",
                        modifier = Modifier.size(24.dp).align(Alignment.Center)
                    )
                }
                Text(
                    item.classifyLabel,
                    modifier = Modifier.align(Alignment.TopStart)
                        .offset(5.dp, 5.dp)
                        .background(Color(0xff8879FF), RoundedCornerShape(50))
                        .padding(horizontal = 6.dp),
                    color = Color.White,
                    fontSize = 8.sp,
                    lineHeight = 16.dp.toPx().toSp()
                )
                // Uses the same proCourse == 1 test as the "Pro课程" tab, so the badged courses are
                // exactly the ones that tab shows.
                if (item.proCourse == 1) {
                    Text(
                        "Pro",
                        modifier = Modifier.align(Alignment.TopEnd)
                            .offset((-5).dp, 5.dp)
                            .background(Color(0xffEDBC61), RoundedCornerShape(50))
                            .padding(horizontal = 6.dp, vertical = 0.dp),
                        color = Color.White,
                        fontSize = 8.sp,
                        lineHeight = 16.dp.toPx().toSp()
                    )
                }
                Text(
                    item.videoLen.toTimeFormat(),
                    modifier = Modifier.align(Alignment.BottomEnd)
                        .offset((-5).dp, (-8).dp)
                        .background(Color(0x5E000000), RoundedCornerShape(2.dp))
                        .padding(horizontal = 4.dp, vertical = 0.dp),
                    color = Color.White,
                    fontSize = 8.sp,
                    lineHeight = 15.dp.toPx().toSp()
                )
                // Thin bar along the thumbnail's bottom edge, fed the same viewPercentage() as the
                // progress text further down.
                ViewProgressBar(
                    Modifier.fillMaxWidth()
                        .height(4.dp)
                        .align(Alignment.BottomCenter),
                    item.viewPercentage()
                )
            }
            Spacer(modifier = Modifier.width(10.dp))
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                // maxLines = 1 keeps long titles to a single line so every row keeps the same
                // layout.
                Text(
                    item.title,
                    color = Color(0xff252366),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_view_num),
                        contentDescription = "",
                        modifier = Modifier.size(12.dp)
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    // The viewer count comes from hot, formatted by roundFormat, with the suffix
                    // "人观看" appended.
                    Text(
                        item.hot.roundFormat() + "人观看",
                        color = Color(0xff848BAB),
                        fontSize = 10.sp
                    )
                }

                // Any isFinished value other than 1 shows the watched percentage, for example
                // "观看至40%", followed by the collect time. A value of 1 shows "已看完" instead.
                if (item.isFinished != 1) {
                    Text(
                        "观看至${item.viewPercentage()}%  ${item.collectTimeFormat}收藏",
                        color = Color(0xff848BAB),
                        fontSize = 10.sp
                    )
                } else {
                    Text(
                        "已看完  ${item.collectTimeFormat}收藏",
                        color = Color(0xff848BAB),
                        fontSize = 10.sp
                    )
                }
            }
        }

    }
}
