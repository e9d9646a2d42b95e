/*
 * Wraps a nullable payload of any type with a status code and a message, and all three have
 * defaults.
 */
package com.telravio.deepattract.data.model

data class ApiResult<T>(
    val code: Int = 0,
    val msg: String? = null,
    val data: T? = null
) {
    /**
     * Only a code of exactly 200 counts as success, so the default code 0 reads as failure.
     */
    val isSuccess: Boolean get() = code == 200
}
