package com.telravio.deepattract.data.cloud

import com.telravio.deepattract.data.local.TokenHolder

/** The user id that the coach knows this user by: the logged-in user, else this device. */
object CloudUserIdResolver {
    fun resolve(): String =
        TokenHolder.getUserInfo()?.userId?.toString() ?: TokenHolder.getDeviceId() ?: "anonymous"
}
