/*
 * Holds what the course detail screen shows; curProgress and maxProgress are in milliseconds, and
 * maxProgress stays 60000 until the player reports a duration.
 */
package com.telravio.deepattract.ui.viewmodel

import com.aliyun.player.AliPlayer
import com.telravio.deepattract.data.model.Course

data class CourseDetailUiState(
    val course: Course? = null,
    val traceId: String = "",
    val playing: Boolean = false,
    val curProgress: Long = 0,
    val speed: Float = 1f,
    val maxProgress: Long = 60000L,
    val tabIndex: Int = 0,
    val otherCourseList: List<Course> = emptyList(),
    val player: AliPlayer? = null
)
