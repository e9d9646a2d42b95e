package com.telravio.deepattract.ui.screen.chat

import com.telravio.deepattract.data.model.ArchiveVO

// Content type lookup: touches the item at the index, but no content type is used.
private class ArchiveItemNullFunction(
    private val items: List<ArchiveVO>
) : (Int) -> Any? {
    /**
     * Reading items[index] still throws for an out-of-range index.
     */
    override fun invoke(index: Int): Any? = null.also { items[index] }
}
