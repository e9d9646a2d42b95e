/*
 * Provides two stateless composables for the member center screen: a title bar drawn over a
 * transparent background, and a small bold heading above the benefit comparison area.
 */
package com.telravio.deepattract.ui.screen.vip

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.telravio.deepattract.ui.component.TitleBar

// ============================================================================
// 会员详情 页面 UI 拆分
// ============================================================================

/**
 * 顶部栏：会员中心
 */
@Composable
fun MemberCenterTitleBar() {
    // The background is transparent, so whatever the screen draws behind the bar stays visible.
    TitleBar(
        title = "会员中心",
        backgroundColor = Color.Transparent
    )
}

/**
 * 权益对比区域标题
 */
@Composable
fun BenefitCompareLabel() {
    Text(
        text = "权益对比",
        color = Color(0xFF252366),
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold
    )
}
