/*
 * Holds one chat message: its identity, role and type, plus mutable _state_ fields that are filled
 * in while a streamed reply arrives.
 */
package com.telravio.deepattract.data.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.telravio.deepattract.data.cloud.model.AdvisorCard
import com.telravio.deepattract.data.cloud.model.PushVideoCard

/**
 * Because this data class has var fields, its equals and hashCode results change when those fields
 * are reassigned. _state_reasoning starts as an empty observable state, but _state_msgReceiver
 * starts as null.
 */
data class ChatMessage(
    val id: Long? = null,
    var content: String?,
    val msg_type: String? = "txt",
    val role: String,
    val images: List<ChatImage>? = null,
    var _state_msgReceiver: MutableState<String>? = null,
    var _state_reasoning: MutableState<String>? = mutableStateOf(""),
    var _state_suggestions: List<String>? = null,
    /** 课程ID列表 */
    var _state_pushCourseIds: List<Long>? = null,
    /** 完整课程列表 */
    var _state_courses: List<Course>? = null,
    /** 推送视频列表 */
    var _state_pushVideos: List<PushVideoCard>? = null,
    /** 顾问推荐卡片 */
    var _state_advisorCard: AdvisorCard? = null,
    /** true 表示流式推送已结束 */
    var _state_streamDone: Boolean = false,
    /** 非 null 表示此消息对应的异常提示 */
    var _state_streamErrorContent: String? = null
)
