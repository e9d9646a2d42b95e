/*
 * Gson model of a media upload reply, with the JSON key media_id bound to mediaId.
 */
package com.telravio.deepattract.lovecoach.network

import com.google.gson.annotations.SerializedName

data class MediaUploadResponse(
    @SerializedName("media_id") val mediaId: String,
    val mime: String,
    val url: String,
)
