/*
 * Adapts an item-based key function so items are looked up by list index.
 */
package com.telravio.deepattract.ui.screen.course

internal class ItemKeyAt(private val key: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
