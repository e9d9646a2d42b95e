/*
 * Animates the scroll state to its current maximum offset, which is the end of the content.
 */
package com.telravio.deepattract.ui.screen.chat

import androidx.compose.foundation.ScrollState

suspend fun scrollToEnd(scrollState: ScrollState) {
    scrollState.animateScrollTo(scrollState.maxValue)
}
