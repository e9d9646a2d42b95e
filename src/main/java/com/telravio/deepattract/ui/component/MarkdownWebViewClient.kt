/*
 * Sets the page-ready flag when a load finishes and resets the shared rendered-markdown reference
 * to null, since the freshly loaded page holds none of the earlier rendered content.
 */
package com.telravio.deepattract.ui.component

import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.runtime.MutableState

import kotlin.jvm.internal.Ref

class MarkdownWebViewClient(
    private val pageReady: MutableState<Boolean>,
    private val renderedMarkdown: Ref.ObjectRef<String?>
) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        pageReady.value = true
        renderedMarkdown.element = null
    }
}
