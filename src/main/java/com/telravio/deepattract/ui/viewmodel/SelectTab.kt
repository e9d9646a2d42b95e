/*
 * Tab selection: All, Pro, or Classify, which carries one specific CourseClassify.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.CourseClassify

sealed class SelectTab {
    object All : SelectTab()
    data class Classify(
        val classify: CourseClassify,
    ) : SelectTab()

    object Pro: SelectTab()
}
