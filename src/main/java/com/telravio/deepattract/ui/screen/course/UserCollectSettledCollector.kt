/*
 * A flow collector that logs every settled value and fires onOpen when the value equals 1.
 */
package com.telravio.deepattract.ui.screen.course

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector

internal class UserCollectSettledCollector(
    private val onOpen: () -> Unit,
) : FlowCollector<Int> {
    override suspend fun emit(settledValue: Int) {
        Log.i("settledValue", "UserCollectCourseItem: $settledValue")
        // A repeated 1 calls onOpen again, and any other value is only logged.
        if (settledValue == 1) {
            onOpen()
        }
    }
}
