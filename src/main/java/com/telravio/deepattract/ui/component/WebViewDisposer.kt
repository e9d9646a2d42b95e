/*
 * Tears down a WebView when its Compose effect leaves: removes the AndroidBridge interface, stops
 * loading, clears history, then destroys the view.
 */
package com.telravio.deepattract.ui.component

import android.webkit.WebView

import androidx.compose.runtime.DisposableEffectResult

class WebViewDisposer(private val webView: WebView) : DisposableEffectResult {
    override fun dispose() {
        webView.removeJavascriptInterface("AndroidBridge")
        webView.stopLoading()
        webView.clearHistory()
        webView.destroy()
    }
}
