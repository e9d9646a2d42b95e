/*
 * Carries a topic intent that a PushRequest can nest, with Gson mapping the snake_case JSON keys
 * onto these properties.
 */
package com.telravio.deepattract.data.cloud.model

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so PushIntent() needs no arguments.
 */
data class PushIntent(
    @SerializedName("primary_topic") val primaryTopic: String? = null,
    @SerializedName("intent_query") val intentQuery: String? = null,
    @SerializedName("exclude_topics") val excludeTopics: List<String>? = null,
    @SerializedName("is_meta_request") val isMetaRequest: Boolean = false,
    @SerializedName("content_need") val contentNeed: String? = null,
    val confidence: Float = 0f,
)
