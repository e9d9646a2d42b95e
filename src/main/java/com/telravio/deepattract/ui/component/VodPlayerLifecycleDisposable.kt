/*
 * Removes the given observer from the lifecycle when its Compose effect leaves composition, so the
 * observer gets no further lifecycle events.
 */
package com.telravio.deepattract.ui.component

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/** DisposableEffect that removes a LifecycleObserver on dispose. */
private class VodPlayerLifecycleDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycle.removeObserver(observer)
    }
}
