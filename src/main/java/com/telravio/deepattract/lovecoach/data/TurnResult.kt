/*
 * Holds one turn's outcome: the user message, agent reply, suggestions, and video and advisor
 * cards.
 */
package com.telravio.deepattract.lovecoach.data

data class TurnResult(
    val userMessage: String,
    val agentResponse: AgentResponse,
    val suggestions: List<String>,
    val videoCards: List<VideoPushCard>,
    val advisorCards: List<AdvisorPushCard>
)
