/*
 * Turns a per-archive content-type lambda into an index lookup over the given list.
 */
package com.telravio.deepattract.ui.screen.archive

import com.telravio.deepattract.data.model.ArchiveVO

internal class ArchiveItemContentType(
    private val contentType: (ArchiveVO) -> Any?,
    private val items: List<ArchiveVO>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
