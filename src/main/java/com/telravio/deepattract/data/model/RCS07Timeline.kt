/*
 * One timeline entry with stage label, time label and description, all nullable strings.
 */
package com.telravio.deepattract.data.model

data class RCS07Timeline(
    val stage_label: String?,
    val time_label: String?,
    val description: String?,
)
