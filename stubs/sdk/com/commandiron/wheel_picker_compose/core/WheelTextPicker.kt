/*
 * Stand-in for the wheel picker library com.commandiron:WheelPickerCompose: a scrolling column of texts that
 * snaps to the row in its middle.
 */
package com.commandiron.wheel_picker_compose.core

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.DpSize
import kotlinx.coroutines.flow.filter

/**
 * Shows [texts] with [rowCount] rows visible; when a scroll ends, [onScrollFinished] gets the index of the
 * middle row and may answer another index to move to.
 */
@Composable
fun WheelTextPicker(
    size: DpSize,
    texts: List<String>,
    rowCount: Int,
    style: TextStyle,
    color: Color,
    selectorProperties: SelectorProperties,
    startIndex: Int = 0,
    onScrollFinished: (snappedIndex: Int) -> Int?,
) {
    val rowHeight = size.height / rowCount
    val state = rememberLazyListState(startIndex)
    LaunchedEffect(state, texts.size) {
        snapshotFlow { state.isScrollInProgress }
            .filter { !it }
            .collect {
                val index = (state.firstVisibleItemIndex + if (state.firstVisibleItemScrollOffset > 0) 1 else 0)
                    .coerceIn(0, (texts.size - 1).coerceAtLeast(0))
                val target = onScrollFinished(index) ?: index
                if (target != state.firstVisibleItemIndex || state.firstVisibleItemScrollOffset != 0) {
                    state.animateScrollToItem(target)
                }
            }
    }
    Box(modifier = Modifier.size(size), contentAlignment = Alignment.Center) {
        if (selectorProperties.enabled) {
            var band = Modifier
                .fillMaxWidth()
                .height(rowHeight)
                .background(selectorProperties.color, selectorProperties.shape)
            selectorProperties.border?.let { band = band.border(it, selectorProperties.shape) }
            Box(band)
        }
        LazyColumn(
            state = state,
            flingBehavior = rememberSnapFlingBehavior(state),
            contentPadding = PaddingValues(vertical = rowHeight * (rowCount / 2)),
            modifier = Modifier.size(size),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            itemsIndexed(texts) { _, text ->
                Box(Modifier.height(rowHeight), contentAlignment = Alignment.Center) {
                    // Every row is drawn fully opaque and upright in this stub, unlike the
                    // library's WheelTextPicker, which fades and tilts rows the farther they sit
                    // from the selected middle row.
                    Text(text = text, style = style, color = color)
                }
            }
        }
    }
}
