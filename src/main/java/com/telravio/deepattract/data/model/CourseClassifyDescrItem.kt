/*
 * Holds one description entry for a course category: title, subtitle and icon.
 */
package com.telravio.deepattract.data.model

data class CourseClassifyDescrItem(
    val courseClassifyId: Long?,
    val describesTitle: String?,
    val describesSubtitle: String?,
    val icon: String?
)
