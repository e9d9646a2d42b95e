/*
 * Pairs video and advisor urge scores, each defaulting to zero.
 */
package com.telravio.deepattract.data.cloud.model

data class PushUrgeScores(
    val video: Float = 0f,
    val advisor: Float = 0f,
)
