/*
 * Stand-in for the WeChat Open SDK (see modelbase/Base.kt): a request to open a customer service chat.
 */
package com.tencent.mm.opensdk.modelbiz

import com.tencent.mm.opensdk.modelbase.BaseReq

object WXOpenCustomerServiceChat {
    class Req : BaseReq() {
        @JvmField var corpId: String? = null
        @JvmField var url: String? = null

        override val type: Int = 37
    }
}
