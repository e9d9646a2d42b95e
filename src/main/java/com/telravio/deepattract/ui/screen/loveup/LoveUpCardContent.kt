/*
 * Renders a white rounded card with a drop shadow, holding a row of two tabs above a two-page
 * horizontal pager, plus three small helpers that forward to callbacks. The selected index lives
 * in saveable state, so it survives configuration changes and process recreation. Two effects keep
 * that index and the pager's current page equal in both directions. Each pager page shows one card
 * composable with its enable flag and the bottom content the caller passes in.
 */
package com.telravio.deepattract.ui.screen.loveup

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.unit.dp
import com.telravio.R
import com.telravio.deepattract.ui.viewmodel.BuyLoveUpCardInfo

/**
 * 爱情提升卡片选择组件
 * @param gxtjEnable 关系推进卡是否开启
 * @param zwtsEnable 自我提升卡是否开启
 * @param gxtjBottom 关系推进卡底部内容
 * @param zwtsBottom 自我提升卡底部内容
 */
@Composable
fun LoveUpCardContent(
    gxtjEnable: Boolean,
    zwtsEnable: Boolean,
    gxtjBottom: @Composable ColumnScope.() -> Unit,
    zwtsBottom: @Composable ColumnScope.() -> Unit
) {
    // 当前选中的卡片项（0=关系推进卡，1=自我提升卡）
    val curSelected = rememberSaveable { mutableIntStateOf(0) }
    // 分页器状态
    val pagerState = rememberPagerState(
        initialPage = 0,
    ) {
        // 总页数恒为2（两个卡片）
        2
    }
    
    // 联动：选中项改变时，分页器滚动到对应页
    LaunchedEffect(curSelected.intValue) {
        // A tab click restarts this effect, and the pager jumps to the page without animation. For
        // example, tapping the second tab sets the index to 1, and the pager moves to page 1. Its
        // current page then becomes 1, and the effect below writes 1 back. Because the value is
        // unchanged, the state does not change again, so the two effects settle instead of
        // looping.
        pagerState.scrollToPage(curSelected.intValue)
    }
    
    // 联动：分页器滚动时，更新选中项
    LaunchedEffect(pagerState.currentPage) {
        // This runs when a swipe changes the current page, so the tab highlight follows the pager.
        // The effect above is then asked to scroll to the page the pager already shows.
        curSelected.intValue = pagerState.currentPage
    }
    
    // 外层容器（白色圆角卡片背景 + 阴影）
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .dropShadow(
                RoundedCornerShape(8.dp),
                Shadow(radius = 4.dp, color = Color(0x2D5F4AFF), alpha = 1f)
            )
            .background(Color.White, RoundedCornerShape(8.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 标签切换组件（关系推进卡 + 自我提升卡）
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // 关系推进卡标签
            LoveUpTab(
                mainColor = Color(0xFFF862BB), // 标签颜色
                isSelected = curSelected.intValue == 0, // 当前是否选中
                icon = R.drawable.ic_lu_gxtj_tab, // 关系推进卡背景图
                title = "关系推进卡", // 卡片标题
                click = {
                        curSelected.intValue = 0
                } // 点击切换
            )
            // 自我提升卡标签
            LoveUpTab(
                mainColor = Color(0xFF8879FF), // 标签颜色
                isSelected = curSelected.intValue == 1, // 当前是否选中
                icon = R.drawable.ic_lu_zwts_tab, // 自我提升卡背景图
                title = "自我提升卡", // 卡片标题
                click = {
                    curSelected.intValue = 1
                } // 点击切换
            )
        }
        
        // This gap separates the tab row from the pager content.
        Spacer(modifier = Modifier.height(12.dp))
        
        // 卡片滑动区域（HorizontalPager，两个卡片页）
        HorizontalPager(
            state = pagerState, // 绑定分页器状态（联动切换）
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
        ) { page ->
            when (page) {
                // 第一页：关系推进卡
                0 -> RelationPushCard(
                    this, // 绑定PagerScope
                    gxtjEnable = gxtjEnable, // 开启/关闭控制
                    onBottomClick = gxtjBottom // 底部内容
                )
                // 第二页：自我提升卡
                1 -> SelfImproveCard(
                    this, // 绑定PagerScope
                    zwtsEnable = zwtsEnable, // 开启/关闭控制
                    onBottomClick = zwtsBottom // 底部内容
                )
            }
        }
    }
}

/**
 * Calls the given lambda directly and adds no behaviour of its own, so it works anywhere a named
 * function is wanted in place of a lambda.
 */
fun invokeCallback(callback: () -> Unit) {
    callback()
}

/**
 * Reports the inverse of the current checkAgreement value: true becomes false, and false becomes
 * true. The info object is not modified here, so the caller's handler must store the new value.
 */
fun toggleAgreement(onAgreementChange: (Boolean) -> Unit, info: BuyLoveUpCardInfo) {
    onAgreementChange(!info.checkAgreement)
}

/**
 * The link annotation argument is ignored, so every link routed through here triggers the same
 * onClick.
 */
fun onLinkClicked(onClick: () -> Unit, it: LinkAnnotation) {
    onClick()
}
