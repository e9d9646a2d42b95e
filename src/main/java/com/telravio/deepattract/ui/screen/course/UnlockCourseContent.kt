/*
 * Lays out the scrolling body of the unlock screen from UnlockCourseUiState, choosing one of three
 * layouts by courseType. Each layout stacks a top card, a course list card and a price card with
 * its rights, and the pass layout adds a row of three pass choices. The single and series layouts
 * draw nothing until their course or classify has arrived, while the pass layout always draws,
 * with fallbacks to empty strings, zeros or empty lists. Each pass card calls changeBuyType on the
 * view model with its own code, and the selected card is the one whose code equals allBuyType.
 */
package com.telravio.deepattract.ui.screen.course

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telravio.R
import com.telravio.deepattract.ui.viewmodel.UnlockCourseUiState
import com.telravio.deepattract.ui.viewmodel.UnlockCourseViewModel
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * Reads state.value on every call, so each field below is taken from the current state during
 * composition, and a change to that state recomposes this body.
 */
private fun unlockCourseUiState(state: State<UnlockCourseUiState>) = state.value

// Scrolling body of the unlock screen: single-course, series or all-access pass layout.
@Composable
internal fun UnlockCourseContent(
    courseType: String,
    state: State<UnlockCourseUiState>,
    model: UnlockCourseViewModel,
    paddingValues: PaddingValues
) {
    // Only the top inset of paddingValues is applied; the bottom inset is not used here.
    // verticalScroll lets the stacked cards run past the screen height.
    Column(
        Modifier
            .fillMaxHeight()
            .fillMaxWidth()
            .padding(top = paddingValues.calculateTopPadding())
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Any courseType other than "course_single" or "course_classify" falls through to the
        // all-access pass layout.
        val isSingle = courseType == "course_single"
        if (isSingle) {
            // While singleCourse is null, this branch draws nothing but the trailing spacer.
            if (unlockCourseUiState(state).singleCourse != null) {
                // Drawn only after singleCourse is loaded; the descr slot shows the course
                // description, or an empty line when that is null.
                UnlockTopCard(
                    typeLabel = "pro课程",
                    title = "解锁单节课程",
                    subtitle = "永久观看·支持反复回看",
                    drawImage = R.drawable.ic_unlock_single,
                    content = { UnlockTopCardDescr(state) }
                )

                Spacer(Modifier.height(16.dp))
                // The single course is wrapped in a one-element list so the list card shared with
                // the other two layouts can show it; the !! relies on the not-null check that
                // guards this branch.
                UnlockCourseListCard(
                    title = "课程信息",
                    courseList = listOf(unlockCourseUiState(state).singleCourse!!)
                )

                Spacer(Modifier.height(16.dp))
                // This is the only price card with free set to false; the series and pass layouts
                // pass true.
                UnlockCoursePriceCard(
                    title = "解锁本节课程",
                    price = unlockCourseUiState(state).singleCourse?.price ?: "--",
                    rights = listOf(
                        UnlockCourseRights(R.drawable.ic_uncr_1, "解锁当前课程，永久观看"),
                        UnlockCourseRights(R.drawable.ic_uncr_2, "支持反复回看，随时学习"),
                        UnlockCourseRights(R.drawable.ic_uncr_3, "高清内容，支持倍速播放")
                    ),
                    free = false
                )
            }
        } else if (courseType == "course_classify") {
            // While classify is null, only the trailing spacer is drawn; the orEmpty and "--"
            // fallbacks below cover its fields.
            if (unlockCourseUiState(state).classify != null) {
                // With a null classifyName the name becomes empty, so the title reads with empty
                // brackets, 解锁「」系列.
                val classifyName = unlockCourseUiState(state).classify?.classifyName.orEmpty()
                UnlockTopCard(
                    typeLabel = "pro系列课程",
                    title = "解锁「$classifyName」系列",
                    subtitle = "永久观看·支持反复回看·同系列新课持续更新",
                    drawImage = R.drawable.ic_unlock_classify,
                    content = { UnlockTopCardClassify(state) }
                )

                Spacer(Modifier.height(16.dp))
                // An absent proCourseList gives an empty list card rather than a null.
                UnlockCourseListCard(
                    title = "你将解锁该系列全部课程",
                    courseList = unlockCourseUiState(state).classify?.proCourseList.orEmpty()
                )

                Spacer(Modifier.height(16.dp))
                // The first right repeats the classify name, so it uses the same empty-name
                // fallback as the title.
                UnlockCoursePriceCard(
                    title = "解锁本节课程",
                    price = unlockCourseUiState(state).classify?.price ?: "--",
                    rights = listOf(
                        UnlockCourseRights(R.drawable.ic_uncr_1, "解锁「${unlockCourseUiState(state).classify?.classifyName.orEmpty()}」系列全部课程"),
                        UnlockCourseRights(R.drawable.ic_uncr_2, "永久观看，支持反复学习"),
                        UnlockCourseRights(R.drawable.ic_uncr_4, "同系列新课持续更新"),
                        UnlockCourseRights(R.drawable.ic_uncr_5, "比单节购买更划算")
                    ),
                    free = true
                )
            }
        } else {
            // The pass layout draws without waiting for data, since each field it reads has a
            // fallback.
            UnlockTopCard(
                typeLabel = "pro课程通行证",
                title = "畅看全部 VIP课程",
                subtitle = "系统学习关系判断能力，不再靠感觉\n所有VIP课程任你学，持续更新",
                drawImage = R.drawable.ic_unlock_all,
                content = UnlockCourseLambdas.allDescrContent
            )

            Spacer(Modifier.height(16.dp))
            // The 3-day card's monthly figure is its price times 10, because three days times ten
            // make about a month, then floored and rounded. A price of 6 gives 约 ¥60 / 月. A null
            // price leaves the price empty but gives a monthly figure of 0.
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(7.dp),
                verticalAlignment = Alignment.Top
            ) {
                // allBuyType codes: 2 is the 3-day pass, 0 is the 3-month pass and 1 is the
                // lifetime pass.
                CourseSelectTimeCard(
                    selected = unlockCourseUiState(state).allBuyType == 2,
                    title = "3天通行证",
                    subtitle = "3天体验畅学",
                    price = unlockCourseUiState(state).allCoursePrice3Day ?: "",
                    time = "3天",
                    descr = "约 ¥${floor((unlockCourseUiState(state).allCoursePrice3Day ?: "0").toFloat() * 10).roundToInt()} / 月",
                    icon = R.drawable.ic_course_buy3,
                    rem = false,
                    click = { onBuyTypeTwoSelected(model) }
                )

                // The 3-month card divides its price by 3 and floors the result: 100 gives 33.33,
                // shown as 约 ¥33 / 月, and 90 gives 30.
                CourseSelectTimeCard(
                    selected = unlockCourseUiState(state).allBuyType == 0,
                    title = "3个月通行证",
                    subtitle = "3个月畅学",
                    price = unlockCourseUiState(state).allCoursePrice3Month ?: "",
                    time = "3月",
                    descr = "约 ¥${floor((unlockCourseUiState(state).allCoursePrice3Month ?: "0").toFloat() / 3).roundToInt()} / 月",
                    icon = R.drawable.ic_course_buy3,
                    rem = false,
                    click = { onBuyTypeZeroSelected(model) }
                )

                // The lifetime card shows no monthly figure and is the only one with rem set to
                // true.
                CourseSelectTimeCard(
                    selected = unlockCourseUiState(state).allBuyType == 1,
                    title = "永久通行证",
                    subtitle = "永久观看全部pro课程",
                    price = unlockCourseUiState(state).allCoursePrice ?: "",
                    time = "永久",
                    descr = "一次解锁 长期有效",
                    icon = R.drawable.ic_course_buy_yj,
                    rem = true,
                    click = { onBuyTypeOneSelected(model) }
                )
            }
            // A null allProCourse shows an empty list card.
            Spacer(Modifier.height(16.dp))
            UnlockCourseListCard(
                title = "你将解锁全部pro课程",
                courseList = unlockCourseUiState(state).allProCourse.orEmpty()
            )

            Spacer(Modifier.height(16.dp))
            // Unlike the other two layouts, this price card gets a null price; the prices of this
            // layout appear only on the pass cards above.
            UnlockCoursePriceCard(
                title = "开通通行证",
                price = null,
                rights = listOf(
                    UnlockCourseRights(R.drawable.ic_uncr_5, "可观看全部 pro课程"),
                    UnlockCourseRights(R.drawable.ic_uncr_2, "支持反复观看和复盘"),
                    UnlockCourseRights(R.drawable.ic_uncr_4, "新课上线自动解锁"),
                    UnlockCourseRights(R.drawable.ic_uncr_1, "覆盖关系判断、降温识别、推进节奏等模块")
                ),
                free = true
            )
        }
        // This bottom gap follows every layout, including the empty single and series cases.
        Spacer(Modifier.height(10.dp))
    }
}
