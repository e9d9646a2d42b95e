package com.telravio.deepattract.data.model

/** 课程分析详情 VO */
data class DaCourseAnalyzeDetailVO(
    val type: String?,
    val idx: Int?,
    val cardTitle: String?,
    val title: String?,
    val content: String?
)
