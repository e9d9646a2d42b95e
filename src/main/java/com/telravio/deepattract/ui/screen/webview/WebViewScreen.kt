/*
 * Shows a full-screen page with a title bar above a WebView that loads the given path appended to
 * the result of serverBaseUrl. The factory creates the WebView once, applies the zoom and layout
 * settings, then loads the page. The update block loads the same address into that existing view.
 */
package com.telravio.deepattract.ui.screen.webview

import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.telravio.deepattract.data.network.serverBaseUrl
import com.telravio.deepattract.ui.component.TitleBar

@Composable
fun WebViewScreen(title: String, url: String? = null) {
    // innerPadding keeps the WebView below the top bar instead of under it.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = { TitleBar(title = title) }
    ) { innerPadding ->
        AndroidView(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            factory = { context ->
                WebView(context).apply {
                    // Settings are applied before loadUrl so the first page is laid out with them.
                    setupAutoFitWebView()
                    // With a plain WebViewClient, clicked links open inside this WebView rather
                    // than in an external browser.
                    webViewClient = WebViewClient()
                    // A null url is treated as empty, so the request path is the base path itself.
                    loadUrl(serverBaseUrl("https://app.vendor.example/v2/prod-api/") + url.orEmpty())
                }
            },
            update = { webView ->
                // 处理可能的URL更新
                webView.apply {
                    loadUrl(serverBaseUrl("https://app.vendor.example/v2/prod-api/") + url.orEmpty())
                }
            }
        )
    }
}

// 扩展函数：设置WebView自适应
private fun WebView.setupAutoFitWebView() {
    // 1. 启用自适应布局
    settings.loadWithOverviewMode = true // 使网页适应WebView大小
    // Together with loadWithOverviewMode, a page is laid out at its own viewport width and then
    // zoomed out to fit the screen.
    settings.useWideViewPort = true      // 使用网页的宽视口

    // 2. 缩放设置
    settings.setSupportZoom(true) // 支持缩放
    settings.builtInZoomControls = true // 显示内置缩放控件（最终显示由displayZoomControls控制）
    // Pinch zoom stays active through builtInZoomControls; only the on-screen buttons are hidden.
    settings.displayZoomControls = false // 严格隐藏缩放按钮

    // 3. 布局算法（根据文字自适应）
    settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING

    // 4. 其他优化
    this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
    this.setHorizontalScrollBarEnabled(false) // 隐藏横向滚动条
    this.setOverScrollMode(View.OVER_SCROLL_NEVER) // 禁用过度滚动
}
