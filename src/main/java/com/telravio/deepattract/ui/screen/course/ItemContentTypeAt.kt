/*
 * Adapts an item-based content-type function so it can be looked up by index over a fixed list.
 */
package com.telravio.deepattract.ui.screen.course

internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside the list throws here.
        return contentType(items[index])
    }
}
