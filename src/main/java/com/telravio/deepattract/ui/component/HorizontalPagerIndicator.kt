package com.telravio.deepattract.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun HorizontalPagerIndicator(
    modifier: Modifier = Modifier,
    pagerState: PagerState,
    count: Int = pagerState.pageCount,
) {
    // Bars sit 12 dp apart. A LazyRow scrolls instead of clipping when there are too many bars for
    // the width.
    LazyRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // One 11x5 dp bar for each of count pages. Only the bar whose index equals currentPage gets the accent
        // colour, so the highlight moves when currentPage changes. RoundedCornerShape(50) is 50
        // percent, giving a 2.5 dp radius on a 5 dp bar, so the ends are fully rounded.
        items(count) { idx ->
            Box(
                modifier = Modifier
                    .width(11.dp)
                    .height(5.dp)
                    .background(
                        color = if (pagerState.currentPage == idx) Color(0XFF8879FF) else Color(
                            0XFFE0E0F6
                        ),
                        shape = RoundedCornerShape(50)
                    )
            )
        }
    }
}
