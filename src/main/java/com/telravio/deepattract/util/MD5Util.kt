/*
 * Hashes a string with MD5 and returns the 32-character lowercase hex digest.
 */
package com.telravio.deepattract.util

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object MD5Util {

    @Throws(NoSuchAlgorithmException::class)
    fun md5(input: String): String {
        val md = MessageDigest.getInstance("MD5")
        // Kotlin's toByteArray encodes as UTF-8.
        val digest = md.digest(input.toByteArray())
        return digest.joinToString("") { "%02x".format(it) }
    }
}
