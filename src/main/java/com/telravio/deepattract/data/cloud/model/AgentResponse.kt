package com.telravio.deepattract.data.cloud.model

import com.google.gson.annotations.SerializedName

/**
 * Agent 返回的数据结构。
 */
data class AgentResponse(
    val reply: String = "",
    @SerializedName("follow_up_suggestions")
    val followUpSuggestions: List<String>? = null,
    val mode: String? = null,
    val thought: String? = null,
    @SerializedName("thought_chain")
    val thoughtChain: List<String>? = null,
    val meta: AgentMeta? = null,
)
