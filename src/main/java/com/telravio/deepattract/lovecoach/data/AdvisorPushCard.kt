/*
 * Immutable card record of four required strings, with no default values.
 */
package com.telravio.deepattract.lovecoach.data

data class AdvisorPushCard(
    val title: String,
    val subtitle: String,
    val link: String,
    val trigger: String
)
