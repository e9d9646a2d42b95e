/*
 * A flow collector that writes each emitted boolean into a shared state, so the state always holds
 * the latest value.
 */
package com.telravio.deepattract.ui.screen.chat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

class WasAtBottomCollector(private val wasAtBottom: MutableState<Boolean>) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        wasAtBottom.value = value
    }
}
