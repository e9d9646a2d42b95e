/*
 * Only reply is required; other fields default to empty, except mode, which defaults to "auto".
 */
package com.telravio.deepattract.lovecoach.data

data class AgentResponse(
    val reply: String,
    val follow_up_suggestions: List<String> = emptyList(),
    val mode: String = "auto",
    val meta: Map<String, Any> = emptyMap(),
    val thought: String = "",
    val thought_chain: List<String> = emptyList()
)
