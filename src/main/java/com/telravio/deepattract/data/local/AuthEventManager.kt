/*
 * Publishes auth events app-wide through one shared flow; collectors post Consumed after handling
 * an expiry so replay does not redeliver it.
 */
package com.telravio.deepattract.data.local

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object AuthEventManager {
    /**
     * Replay 1 gives late collectors the latest event; tryEmit can drop an event once all six
     * slots are full.
     */
    private val _authEvents = MutableSharedFlow<AuthEvent>(replay = 1, extraBufferCapacity = 5)
    val authEvents: SharedFlow<AuthEvent> = _authEvents.asSharedFlow()

    fun emitTokenExpired() {
        _authEvents.tryEmit(AuthEvent.TokenExpired)
    }

    fun consumeEvent() {
        _authEvents.tryEmit(AuthEvent.Consumed)
    }
}
