/*
 * Holds a turn's reply plus optional suggestions, video cards, advisor card and agent response.
 */
package com.telravio.deepattract.data.cloud.model

data class TurnResult(
    val reply: String,
    val suggestions: List<String> = emptyList(),
    val pushVideos: List<PushVideoCard> = emptyList(),
    val advisorCard: AdvisorCard? = null,
    val agentResponse: AgentResponse? = null
)
