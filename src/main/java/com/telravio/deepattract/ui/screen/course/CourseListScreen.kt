/*
 * Draws the course tab from CourseListViewModel's uiState: a search row with tappable history, a
 * scrolling strip of classify tabs, and a list whose content depends on the chosen tab. Non-Pro
 * tabs fetch their courses through listByTab into screen-local state. The Pro tab shows the view
 * model's proClassifyList instead, topped by three pass cards unless the user has unlocked all
 * courses. CourseCard is shared by the plain list and by ProCourseClassItem's opened section, and
 * sends each tap either to the course detail or to unlocking.
 */
package com.telravio.deepattract.ui.screen.course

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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.telravio.R
import com.telravio.deepattract.data.local.LocalNavHostController
import com.telravio.deepattract.data.local.LocalUserViewModel
import com.telravio.deepattract.data.model.Course
import com.telravio.deepattract.ui.component.BasicInput
import com.telravio.deepattract.ui.component.GlobalState
import com.telravio.deepattract.ui.component.NetworkImage
import com.telravio.deepattract.ui.viewmodel.CourseListViewModel
import com.telravio.deepattract.ui.viewmodel.ProClassifyListItem
import com.telravio.deepattract.ui.viewmodel.SelectTab
import com.telravio.deepattract.util.noRippleClickable
import com.telravio.deepattract.util.toTimeFormat

/**
 * The course tab of the home pager: search with its history, a tab per classify, the course cards of the
 * chosen tab, and on the Pro tab the course passes with the pro classifies.
 */
@Composable
fun CourseListScreen(vm: CourseListViewModel = viewModel()) {
    // Collected with lifecycle awareness, so the flow is not collected while the screen is below
    // the started state.
    val uiState by vm.uiState.collectAsStateWithLifecycle()
    // Kept as a State object instead of being unwrapped, because the State itself is handed to
    // ProCourseListItemContent in the Pro branch; a null value counts as not having unlocked all
    // courses.
    val userInfo = LocalUserViewModel.current.userInfo.collectAsStateWithLifecycle()
    val controller = LocalNavHostController.current
    GlobalState(vm)
    // Courses of the current non-Pro tab live only in this remembered state, filled by the
    // listByTab callback; they are not part of uiState and start empty each time the screen enters
    // composition.
    val tabCourses = remember { mutableStateOf<List<Course>>(emptyList()) }
    // getOrNull guards the index: before classifyTabList is loaded, or when selectTab points past
    // its end (say 5 with three tabs), the screen falls back to SelectTab.All, and then no tab
    // label in the strip is drawn as selected.
    val tab = uiState.classifyTabList.getOrNull(uiState.selectTab) ?: SelectTab.All

    // Keyed on Unit, so the first load runs once per entry into composition and not on
    // recomposition.
    LaunchedEffect(Unit) { vm.loadList() }
    // Rebuilds the pro classify info whenever either input changes, including when they first
    // arrive.
    LaunchedEffect(uiState.allProCourseList, uiState.classifyList) { vm.updateProClassifyInfo() }
    // The Pro tab is skipped here because its rows come from uiState.proClassifyList, not from
    // tabCourses; whatever tabCourses holds stays there until a non-Pro tab loads again.
    val loadTab = { if (tab !is SelectTab.Pro) vm.listByTab(tab) { tabCourses.value = it } }
    // Reloads when the tab changes and also when allProCourseList changes, so a new pro list
    // refreshes the shown non-Pro courses too.
    LaunchedEffect(tab, uiState.allProCourseList) { loadTab() }
    // Every search reloads the shown tab as well: two searches may give equal pro lists, which the effect above does not see.
    val search = { vm.performSearch(); loadTab() }

    // Status-bar padding comes after the background, so the tinted background also fills the area
    // behind the status bar.
    Column(Modifier.fillMaxSize().background(Color(0xFFF8F9FE)).statusBarsPadding()) {
        Row(Modifier.fillMaxWidth().padding(16.dp, 10.dp), verticalAlignment = Alignment.CenterVertically) {
            BasicInput(
                modifier = Modifier.weight(1f).background(Color.White, RoundedCornerShape(50)).padding(horizontal = 16.dp, vertical = 8.dp),
                placeholderText = "搜索课程",
                value = uiState.search,
                changeValue = vm::searchChange,
            )
            Spacer(Modifier.width(8.dp))
            Text("搜索", color = Color(0xFF8879FF), fontSize = 14.sp, modifier = Modifier.noRippleClickable { search() })
            Spacer(Modifier.width(12.dp))
            // Opens the study records through a CourseRecordNavigator built from the nav
            // controller of the composition local.
            Text("学习记录", color = Color(0xFF252366), fontSize = 14.sp, modifier = Modifier.noRippleClickable { CourseRecordNavigator(controller).navigate() })
        }
        // The history row is left out entirely when there is no history, so no empty gap or lone
        // clear button remains.
        if (uiState.searchHistory.isNotEmpty()) {
            Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Tapping a keyword first puts it into the search field with searchChange and only
                // then calls search(), so the field already holds that keyword when the search
                // starts.
                uiState.searchHistory.forEach { keyword ->
                    Text(keyword, color = Color(0xFF848BAB), fontSize = 12.sp, modifier = Modifier
                        .background(Color.White, RoundedCornerShape(50))
                        .noRippleClickable { vm.searchChange(keyword); search() }
                        .padding(horizontal = 10.dp, vertical = 4.dp))
                }
                // Clearing goes straight to the view model; the whole row disappears once
                // searchHistory is empty.
                Text("清除", color = Color(0xFF8879FF), fontSize = 12.sp, modifier = Modifier.noRippleClickable { vm.clearSearchHistory() }.padding(4.dp))
            }
        }
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(16.dp, 10.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // Tabs are identified by their index in classifyTabList: changeTab receives that
            // index, and selection compares it with selectTab.
            uiState.classifyTabList.forEachIndexed { index, item ->
                val label = when (item) {
                    is SelectTab.All -> "全部"
                    is SelectTab.Pro -> "Pro"
                    is SelectTab.Classify -> item.classify.classifyName
                }
                val selected = index == uiState.selectTab
                Text(label, fontSize = if (selected) 16.sp else 14.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                    color = if (selected) Color(0xFF252366) else Color(0xFF848BAB), modifier = Modifier.noRippleClickable { vm.changeTab(index) })
            }
        }
        // The same tab value decides both which list is drawn here and whether listByTab runs.
        if (tab is SelectTab.Pro) {
            val isUnlockAll = userInfo.value?.isUnlockAllCourse() ?: false
            val items: List<Any> = uiState.proClassifyList
            // Remembered on items and vm, so a new proClassifyList or view model builds new row
            // content, while userInfo changes alone reuse it because the State object is passed,
            // not its value.
            val content = remember(items, vm) { ProCourseListItemContent(items, vm, userInfo) }
            LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The pass cards form one leading lazy item that is left out when all courses are
                // unlocked, so the classify rows then start at the top.
                if (!isUnlockAll) {
                    item {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Each pass card opens its own navigator; a price that is still null
                            // reads ¥-- on the card.
                            PassCard("3个月通行证", uiState.allCoursePrice3Month, Modifier.weight(1f)) { ProCourseUnlockNavigator0(controller).navigate() }
                            PassCard("永久通行证", uiState.allCoursePrice, Modifier.weight(1f)) { ProCourseUnlockNavigator1(controller).navigate() }
                            PassCard("3天通行证", uiState.allCoursePrice3Day, Modifier.weight(1f)) { ProCourseUnlockNavigator2(controller).navigate() }
                        }
                    }
                }
                // Keys come from each item's courseClassifyId, so every entry of proClassifyList
                // must be a ProClassifyListItem for the cast to hold; the count comes from the
                // same list the content was remembered with.
                items(items.size, key = ProCourseListKeyFunction({ _, item -> (item as ProClassifyListItem).classify.courseClassifyId }, items),
                    contentType = ProCourseListContentTypeFunction(items)) { index ->
                    content(this, index)
                }
            }
        } else {
            LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Keyed by courseId so rows keep their identity when the list is replaced;
                // LazyColumn requires these keys to be unique within the list.
                items(tabCourses.value, key = { it.courseId }) { course -> CourseCard(course, controller) }
            }
        }
    }
}

@Composable
private fun PassCard(title: String, price: String?, modifier: Modifier, onClick: () -> Unit) {
    Column(
        modifier = modifier.background(Color.White, RoundedCornerShape(8.dp)).noRippleClickable(onClick = onClick).padding(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(title, color = Color(0xFF252366), fontSize = 13.sp, fontWeight = FontWeight.Bold)
        // A null price is shown as ¥-- rather than being left blank.
        Text("¥${price ?: "--"}", color = Color(0xFF8879FF), fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}

/** A course with its cover, length, heat and how far it was watched; locked ones lead to unlocking. */
@Composable
fun CourseCard(course: Course, controller: NavHostController) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(8.dp))
            .noRippleClickable {
                // Unlocked courses go straight to the detail route with their courseId; locked
                // ones open the unlock flow instead, so a locked course never reaches the detail
                // page from this card.
                if (course.currentUnlockState) controller.navigate("CourseDetail/${course.courseId}")
                else CourseItemUnlockNavigator(controller).navigate()
            }
            .padding(10.dp),
    ) {
        Box(Modifier.size(120.dp, 68.dp).clip(RoundedCornerShape(6.dp))) {
            NetworkImage(model = course.cover?.url, modifier = Modifier.fillMaxSize())
            Text(course.videoLen.toTimeFormat(), color = Color.White, fontSize = 9.sp,
                modifier = Modifier.align(Alignment.BottomEnd).background(Color(0x5E000000)).padding(horizontal = 4.dp))
            // The bar overlays the bottom 4dp of the cover, inside the clipped rounded box.
            ViewProgressBar(Modifier.fillMaxWidth().height(4.dp).align(Alignment.BottomCenter), course.viewPercentage())
        }
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Only proCourse equal to 1 shows the Pro badge; any other value shows the title
                // alone.
                if (course.proCourse == 1) {
                    Image(painterResource(R.drawable.ic_course_pro), contentDescription = "Pro", modifier = Modifier.size(24.dp, 14.dp))
                    Spacer(Modifier.width(4.dp))
                }
                Text(course.title, color = Color(0xFF252366), fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            }
            Text(course.classifyLabel, color = Color(0xFF848BAB), fontSize = 12.sp)
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Image(painterResource(R.drawable.ic_view_num), contentDescription = null, modifier = Modifier.size(12.dp))
                Text(" ${course.hot}", color = Color(0xFF848BAB), fontSize = 11.sp)
                // The lock icon follows the tap rule above: it appears exactly when a tap leads to
                // unlocking.
                if (!course.currentUnlockState) {
                    Spacer(Modifier.width(8.dp))
                    Image(painterResource(R.drawable.ic_course_lock), contentDescription = "未解锁", modifier = Modifier.size(12.dp))
                }
            }
        }
    }
}

/** A pro classify that opens to show its courses; its price unlocks the whole series. */
@Composable
fun ProCourseClassItem(item: ProClassifyListItem, isUnlockAll: Boolean, onOpenChange: (Boolean) -> Unit) {
    val controller = LocalNavHostController.current
    val classify = item.classify
    Column(Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(8.dp)).padding(12.dp)) {
        // The header does not change item.opened itself; it reports the flipped value through
        // onOpenChange, so the caller owns the open state and must pass back an updated item for
        // the section to open or close.
        Row(Modifier.fillMaxWidth().noRippleClickable { onOpenChange(!item.opened) }, verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(classify.classifyName, color = Color(0xFF252366), fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Text(classify.descr, color = Color(0xFF848BAB), fontSize = 12.sp)
            }
            // The price block shows only while neither the all-course unlock nor this classify's
            // own unlock is in place.
            if (!isUnlockAll && !classify.currentUnlockState) {
                Column(horizontalAlignment = Alignment.End) {
                    Text("¥${classify.price}", color = Color(0xFF8879FF), fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    // The struck-through old price appears only when oldPrice is not null.
                    classify.oldPrice?.let { Text("¥$it", color = Color(0xFFACAEB7), fontSize = 11.sp, textDecoration = TextDecoration.LineThrough) }
                    // The route carries course_classify and the classify id; course_classify is
                    // the same courseType string UnlockCourseContent checks to draw its series
                    // layout.
                    Text("解锁系列", color = Color.White, fontSize = 12.sp, modifier = Modifier
                        .background(Color(0xFF8879FF), RoundedCornerShape(50))
                        .noRippleClickable { controller.navigate("UnlockCourse/course_classify/${classify.courseClassifyId}") }
                        .padding(horizontal = 10.dp, vertical = 3.dp))
                }
            }
            Spacer(Modifier.width(8.dp))
            Text(if (item.opened) "收起" else "展开", color = Color(0xFF8879FF), fontSize = 12.sp)
        }
        // Courses render only while the item is opened, each through the same CourseCard as the
        // plain list, so lock and navigation rules match.
        if (item.opened) {
            item.courseList.forEach { course ->
                Spacer(Modifier.height(8.dp))
                CourseCard(course, controller)
            }
        }
    }
}

/** How much of a course was watched, along the bottom of its cover. */
@Composable
fun ViewProgressBar(modifier: Modifier, percent: Int) {
    Box(modifier.background(Color(0x33FFFFFF))) {
        // The percent is clamped before it becomes a width fraction: 45 fills 0.45 of the bar, 150
        // fills it fully and -10 leaves it empty.
        Box(Modifier.fillMaxWidth(percent.coerceIn(0, 100) / 100f).height(4.dp).background(Color(0xFF8879FF)))
    }
}
