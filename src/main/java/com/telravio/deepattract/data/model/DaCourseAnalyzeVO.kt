/*
 * Holds a course analysis result with its highlight and note card groups, and derives completion
 * state and total note count from them.
 */
package com.telravio.deepattract.data.model

data class DaCourseAnalyzeVO(
    val status: String?,
    val summary: String?,
    val videoId: String?,
    val createAt: String?,
    val finishedAt: String?,
    val aiHighlightsTitle: String?,
    val noteCardsTitle: String?,
    val aiHighlights: AnalyzeCardGroup?,
    val noteCards: List<AnalyzeCardGroup>?
) {
    /**
     * Finished only when status is exactly the lowercase "done"; a null or other status counts as
     * unfinished.
     */
    fun isFinished(): Boolean {
        return status == "done"
    }

    fun noteSize(): Int {
        // Adds up item counts across all note groups, skipping groups whose items are null. For
        // example, groups with 2, null and 3 items give 5, and null noteCards gives 0.
        return noteCards?.mapNotNull { it.items }?.sumOf { it.size } ?: 0
    }
}
