/*
 * A key function that returns null for any item passed in.
 */
package com.telravio.deepattract.ui.screen.course

internal object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
