/*
 * Turns a per-archive key lambda into an index lookup over the given list.
 */
package com.telravio.deepattract.ui.screen.archive

import com.telravio.deepattract.data.model.ArchiveVO

internal class ArchiveItemKey(
    private val key: (ArchiveVO) -> Any,
    private val items: List<ArchiveVO>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
