/*
 * Takes page content heights from WebView JavaScript and stores them in Compose state, clamped
 * between the minimum and maximum pixel heights.
 */
package com.telravio.deepattract.ui.component

import android.webkit.JavascriptInterface

import androidx.compose.runtime.MutableState

class ContentHeightBridge(
    private val minHeightPx: Int,
    private val maxHeightPx: Int,
    private val contentHeightPx: MutableState<Int>
) {
    @JavascriptInterface
    fun onContentHeightChanged(height: Int) {
        // Zero or negative heights are ignored, so the last stored height stays.
        if (height <= 0) return
        contentHeightPx.value = height.coerceIn(minHeightPx, maxHeightPx)
    }
}
