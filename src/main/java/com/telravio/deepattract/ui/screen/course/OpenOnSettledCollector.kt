/*
 * Collects settled integer values, logs each one, and calls onOpen only when the value equals 1.
 */
package com.telravio.deepattract.ui.screen.course

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector

class OpenOnSettledCollector(private val onOpen: () -> Unit) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        Log.i("settledValue", "UserCollectCourseItem: $value")
        if (value == 1)
            onOpen()
    }
}
