/*
 * Generic wrapper for one page of items, mapping the JSON keys records, total, size, current and
 * pages onto typed fields.
 */
package com.telravio.deepattract.data.model

import com.google.gson.annotations.SerializedName

data class PageResult<T>(
    @SerializedName("records") val records: List<T>? = null,
    @SerializedName("total") val total: Long = 0,
    @SerializedName("size") val size: Long = 0,
    @SerializedName("current") val current: Long = 0,
    @SerializedName("pages") val pages: Long = 0
)
