/*
 * Reply to a media upload; only mediaId is required, and mime and url may be null.
 */
package com.telravio.deepattract.data.cloud.model

import com.google.gson.annotations.SerializedName

data class MediaUploadResponse(
    @SerializedName("media_id") val mediaId: String,
    val mime: String? = null,
    val url: String? = null,
)
