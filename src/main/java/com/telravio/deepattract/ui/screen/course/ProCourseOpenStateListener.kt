/*
 * Passes each open or closed toggle to the view model's changeOpenState, along with the item and
 * index fixed at construction.
 */
package com.telravio.deepattract.ui.screen.course

import com.telravio.deepattract.ui.viewmodel.CourseListViewModel
import com.telravio.deepattract.ui.viewmodel.ProClassifyListItem

class ProCourseOpenStateListener(
    private val vm: CourseListViewModel,
    private val item: ProClassifyListItem,
    private val idx: Int
) : (Boolean) -> Unit {
    override fun invoke(open: Boolean) = vm.changeOpenState(item, idx, open)
}
