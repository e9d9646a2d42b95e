/*
 * Animates the pager back to page index 0 and gives no haptic feedback.
 */
package com.telravio.deepattract.ui.screen.home

import androidx.compose.foundation.pager.PagerState

import kotlinx.coroutines.CoroutineScope

/**
 * Suspends until the scroll animation ends; the CoroutineScope argument is unused.
 */
class ScrollToFirstPage(private val pagerState: PagerState) : suspend (CoroutineScope) -> Unit by { pagerState.animateScrollToPage(0) }
