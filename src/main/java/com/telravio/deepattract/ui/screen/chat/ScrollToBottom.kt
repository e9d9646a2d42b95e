/*
 * Animates the scroll to the current maximum offset, which is the bottom.
 */
package com.telravio.deepattract.ui.screen.chat

import androidx.compose.foundation.ScrollState

suspend fun scrollToBottom(scrollState: ScrollState) {
    scrollState.animateScrollTo(scrollState.maxValue)
}
