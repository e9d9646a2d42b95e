/*
 * Shows a swipeable horizontal pager with one page per list element and lays a centered row of
 * page indicators over its bottom edge. The pager and the indicator row read the same pager state,
 * so the highlighted indicator follows the current page. Each page is drawn by itemContent, which
 * gets the page index and its element.
 */
package com.telravio.deepattract.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

@Composable
fun <T> BasicBanner(
    modifier: Modifier = Modifier,
    list: List<T>,
    indicatorPadding: Dp = 17.dp,
    indicatorOffset: DpOffset = DpOffset.Zero,
    itemContent: @Composable PagerScope.(page: Int, item: T) -> Unit,
) {
    // The page count comes from list.size, so an empty list shows no pages and no indicators.
    val pagerState = rememberPagerState { list.size }

    Box(modifier) {
        HorizontalPager(state = pagerState) {
            itemContent(it, list[it])
        }

        // The row is placed after the pager inside the Box, so it draws on top of the pages.
        // indicatorOffset shifts it, and indicatorPadding lifts it off the bottom edge.
        Row(
            Modifier
                .wrapContentHeight()
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .offset(indicatorOffset.x, indicatorOffset.y)
                .padding(bottom = indicatorPadding),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            for (page in 0 until pagerState.pageCount) {
                // The current page shows a white 12 dp pill and the other pages show 6 dp grey
                // dots, each with 2 dp padding on every side. For example, with three pages the
                // row is 6 + 12 + 6 plus 12 of padding, which is 36 dp wide.
                val color = if (pagerState.currentPage == page) {
                    Color.White
                } else {
                    Color(0xFF576778)
                }
                val width = if (pagerState.currentPage == page) 12.dp else 6.dp
                Box(
                    Modifier
                        .padding(2.dp)
                        .clip(RoundedCornerShape(3.dp))
                        .background(color)
                        .width(width)
                        .height(6.dp)
                )
            }
        }
    }
}
