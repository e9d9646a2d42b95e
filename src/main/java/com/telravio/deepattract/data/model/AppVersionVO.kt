/*
 * Describes one app release for a device platform, pairing an Int version with a string version
 * code, and every field is required.
 */
package com.telravio.deepattract.data.model

data class AppVersionVO(
    val versionId: Long,
    val devicePlat: String,
    val versionInt: Int,
    val versionCode: String,
    val releaseAt: String,
    val content: String,
    val forceUpdate: Int,
    val createAt: String,
    val attachment: DaAttachment
)
