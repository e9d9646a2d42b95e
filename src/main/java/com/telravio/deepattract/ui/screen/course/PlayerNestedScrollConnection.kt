/*
 * Lets vertical nested scrolling resize the player before the content moves. Each scroll delta
 * shrinks or grows a shared height state, clamped between minHeightPx and originalHeightPx. Only
 * the part actually applied is returned as consumed, so the scrolling content receives the rest.
 */
package com.telravio.deepattract.ui.screen.course

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import com.telravio.deepattract.ui.viewmodel.CourseDetailUiState
import kotlin.math.max
import kotlin.math.min

internal class PlayerNestedScrollConnection(
    private val minHeightPx: Float,
    private val originalHeightPx: Float,
    private val uiState: State<CourseDetailUiState>,
    private val playerHeightState: MutableFloatState
) : NestedScrollConnection {
    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        // While playing, the player keeps its height and consumes no scroll
        if (uiState.value.playing) return Offset.Zero
        val delta = available.y

        val target = if (delta < 0f) {
            max(playerHeightState.floatValue + delta, minHeightPx)  // 上滑收缩
        } else {
            min(playerHeightState.floatValue + delta, originalHeightPx)  // 下滑放大
        }

        // Example: with height 300, minimum 200 and delta -150, the target is 200 and consumed is
        // -100, so -50 is left for the content.
        val consumed = target - playerHeightState.floatValue
        if (consumed != 0f) {
            playerHeightState.floatValue = target
            return Offset(0f, consumed)
        }

        return Offset.Zero
    }
}
