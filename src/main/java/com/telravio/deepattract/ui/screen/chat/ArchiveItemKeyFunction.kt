/*
 * Turns a two-argument key lambda into an index-only key function by looking up the item at each
 * index.
 */
package com.telravio.deepattract.ui.screen.chat

import com.telravio.deepattract.data.model.ArchiveVO

internal class ArchiveItemKeyFunction(
    private val key: (index: Int, item: ArchiveVO) -> Any,
    private val items: List<ArchiveVO>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
