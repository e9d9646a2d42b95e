/*
 * Stand-in for the WeChat Open SDK (billing and customer service through the WeChat app, which isn't on
 * this device): the request and response types that the app uses.
 */
package com.tencent.mm.opensdk.modelbase

abstract class BaseReq {
    abstract val type: Int
}

open class BaseResp(val type: Int) {
    @JvmField var errCode: Int = 0
    @JvmField var errStr: String? = null

    object ErrCode {
        const val ERR_OK = 0
        const val ERR_USER_CANCEL = -2
    }
}
