/*
 * Pairs an optional title with a possibly null list of course analysis detail items.
 */
package com.telravio.deepattract.data.model

data class AnalyzeCardGroup(
    val title: String?,
    val items: List<DaCourseAnalyzeDetailVO>?
)
