/*
 * Carries a user's submitted form answers, with height, counts and ranges kept as text and
 * attachments kept as lists.
 */
package com.telravio.deepattract.data.model

/**
 * Every field has an empty default, so SubmitSICData() builds a blank instance.
 */
data class SubmitSICData(
    val stuckProblems: List<String> = emptyList(),
    val scenario: String = "",
    val emotionalState: String = "",
    val ageRange: String = "",
    val city: String = "",
    val occupation: String = "",
    val incomeRange: String = "",
    val heightCm: String = "",
    val relationshipCount: String = "",
    val selfDescription: String = "",
    val datingExperience: String = "",
    val photos: List<DaAttachment> = emptyList(),
    val momentsScreenshots: List<DaAttachment> = emptyList()
)
