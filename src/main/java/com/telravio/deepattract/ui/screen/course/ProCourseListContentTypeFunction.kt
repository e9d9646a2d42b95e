package com.telravio.deepattract.ui.screen.course

import com.telravio.deepattract.ui.viewmodel.ProClassifyListItem

class ProCourseListContentTypeFunction(
    private val items: List<Any>
) : (Int) -> Any {
    /**
     * The cast throws ClassCastException unless items[i] is a ProClassifyListItem, so every entry
     * must be one.
     */
    override fun invoke(i: Int): Any {
        // Every item shares the same content type
        val item = items[i] as ProClassifyListItem
        return "PRO_CLASSIFY"
    }
}
