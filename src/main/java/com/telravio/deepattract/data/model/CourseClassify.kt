/*
 * Describes a course category with its prices, its banner, recommended and pro course lists, and
 * its description items, plus whether the current user has unlocked it.
 */
package com.telravio.deepattract.data.model

data class CourseClassify(
    val courseClassifyId: Long,
    val classifyName: String,
    val descr: String,
    val proClassify: Int,
    val price: String,
    val oldPrice: String?,
    val createAt: String?,
    val bannerList: List<Course>? = emptyList(),
    val recommended: Course?,
    val proCourseList: List<Course>? = emptyList(),
    val unlock: Int?,
    val describes: List<CourseClassifyDescrItem>?,
    val currentUnlockState: Boolean // Indicates if the current user has unlocked this course
)
