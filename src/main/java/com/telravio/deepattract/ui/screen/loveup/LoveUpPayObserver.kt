/*
 * Wraps a Kotlin function as a LiveData Observer that passes each value to it. Equality and
 * hashing use the wrapped function, so two wrappers around the same function are equal.
 */
package com.telravio.deepattract.ui.screen.loveup

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class LoveUpPayObserver(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {

    override fun equals(other: Any?): Boolean {
        // Only an object that is both an Observer and a FunctionAdapter can be equal to this one.
        if (other is Observer<*> && other is FunctionAdapter) {
            return getFunctionDelegate() == other.getFunctionDelegate()
        }
        return false
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }

    override fun onChanged(value: Any?) {
        function(value)
    }
}
