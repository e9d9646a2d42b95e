/*
 * Supplies the payment success screen's title bar by reusing the shared TitleBar with only a
 * title, so its default background applies.
 */
package com.telravio.deepattract.ui.screen.vip

import androidx.compose.runtime.Composable

import com.telravio.deepattract.ui.component.TitleBar

// ============================================================================
// 支付成功 页面 UI 拆分
// ============================================================================

/**
 * 顶部栏：支付成功
 */
@Composable
fun PaySuccessTitleBar() {
    TitleBar(
        title = "支付成功"
    )
}
