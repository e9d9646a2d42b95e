/*
 * Holds a profile with type, impression, tags, interaction style, advance advice and pace, all of
 * them optional.
 */
package com.telravio.deepattract.data.model

data class GirlProfile(
    val type: String?,
    val impression: String?,
    val tags: List<String>?,
    val interaction_style: String?,
    val advance_advice: String?,
    val pace: String?
)
