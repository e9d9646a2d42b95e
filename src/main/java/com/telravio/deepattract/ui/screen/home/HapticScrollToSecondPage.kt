/*
 * Plays the default haptic feedback and then animates the pager to its second page.
 */
package com.telravio.deepattract.ui.screen.home

import androidx.compose.foundation.pager.PagerState
import androidx.compose.ui.hapticfeedback.HapticFeedback

import com.telravio.deepattract.util.DEFAULT_HapticFeedbackType

import kotlinx.coroutines.CoroutineScope

class HapticScrollToSecondPage(
    private val hapticFeedback: HapticFeedback,
    private val pagerState: PagerState
) : suspend (CoroutineScope) -> Unit by {
    hapticFeedback.performHapticFeedback(DEFAULT_HapticFeedbackType)
    /**
     * Index 1 is the second page; suspends until the scroll animation ends, and the CoroutineScope
     * argument is unused.
     */
    pagerState.animateScrollToPage(1)
}
