/*
 * Pairs a local image URI with an optional media id.
 */
package com.telravio.deepattract.lovecoach.data

data class ImageAttachment(
    val localUri: String,
    val mediaId: String? = null
)
