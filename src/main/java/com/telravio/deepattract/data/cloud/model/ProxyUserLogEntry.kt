/*
 * Pairs a text entry with its ts value, both required, non-null strings.
 */
package com.telravio.deepattract.data.cloud.model

data class ProxyUserLogEntry(
    val ts: String,
    val text: String,
)
