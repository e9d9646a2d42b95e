/*
 * Animates the pager to page index 0, the same as ScrollToFirstPage.
 */
package com.telravio.deepattract.ui.screen.home

import androidx.compose.foundation.pager.PagerState

import kotlinx.coroutines.CoroutineScope

/**
 * Suspends until the scroll animation ends; the CoroutineScope argument is unused.
 */
class ScrollToFirstPageAlt(private val pagerState: PagerState) : suspend (CoroutineScope) -> Unit by { pagerState.animateScrollToPage(0) }
