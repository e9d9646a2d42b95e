/*
 * Candidate video record; type defaults to "video" and duration_sec to 60 when omitted.
 */
package com.telravio.deepattract.lovecoach.data

data class CandidateVideo(
    val video_id: String,
    val type: String = "video",
    val similarity: Float,
    val prob_base: Float,
    val title: String,
    val cover_url: String,
    val duration_sec: Float = 60f
)
