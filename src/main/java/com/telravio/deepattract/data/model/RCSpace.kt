/*
 * Holds four optional text values under chat, confess, flirt and invite.
 */
package com.telravio.deepattract.data.model

data class RCSpace(
    val chat: String?,
    val confess: String?,
    val flirt: String?,
    val invite: String?
)
