/*
 * Draws one row of the pro course list. It looks up the item at index i and reads whether the
 * current user has every course unlocked. It then hands both to ProCourseClassItem, along with a
 * remembered listener that reports open or closed changes back to the view model.
 */
package com.telravio.deepattract.ui.screen.course

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.telravio.deepattract.data.model.LoginUserInfo
import com.telravio.deepattract.ui.viewmodel.CourseListViewModel
import com.telravio.deepattract.ui.viewmodel.ProClassifyListItem

class ProCourseListItemContent(
    private val items: List<Any>,
    private val vm: CourseListViewModel,
    private val userInfo: State<LoginUserInfo?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // The cast throws if the entry at i is not a ProClassifyListItem.
        val item = items[i] as ProClassifyListItem
        val info = userInfo.value
        // With no user info, the row counts as not unlocked.
        val isUnlockAll = info?.isUnlockAllCourse() ?: false
        // Keyed on vm, item and i, so a new listener is made when any of them changes.
        val openStateListener = remember(vm, item, i) { ProCourseOpenStateListener(vm = vm, item = item, idx = i) }
        ProCourseClassItem(item, isUnlockAll, openStateListener)
    }
}
