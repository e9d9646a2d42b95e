/*
 * Turns a key function of index and item into an index-only lookup over items.
 */
package com.telravio.deepattract.ui.screen.course

class ProCourseListKeyFunction(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(i: Int) = key(i, items[i])
}
