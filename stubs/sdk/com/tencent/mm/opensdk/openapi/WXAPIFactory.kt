/*
 * Stand-in for the WeChat Open SDK (see modelbase/Base.kt). WeChat isn't installed on this device: a
 * payment comes back to the app's pay entry as cancelled, and other requests open nothing.
 */
package com.tencent.mm.opensdk.openapi

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.telravio.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq

interface IWXAPIEventHandler {
    fun onReq(req: BaseReq)
    fun onResp(resp: BaseResp?)
}

interface IWXAPI {
    fun registerApp(appId: String): Boolean
    fun isWXAppInstalled(): Boolean
    fun sendReq(req: BaseReq): Boolean
    fun handleIntent(intent: Intent, handler: IWXAPIEventHandler): Boolean
}

object WXAPIFactory {
    fun createWXAPI(context: Context, appId: String, checkSignature: Boolean): IWXAPI = object : IWXAPI {
        override fun registerApp(appId: String) = true

        override fun isWXAppInstalled() = false

        override fun sendReq(req: BaseReq): Boolean {
            if (req !is PayReq) return false
            val resp = BaseResp(PayReq.TYPE).apply {
                errCode = BaseResp.ErrCode.ERR_USER_CANCEL
                errStr = "用户取消"
            }
            Handler(Looper.getMainLooper()).post { WXPayEntryActivity.wxPayResultLiveData.value = resp }
            return true
        }

        override fun handleIntent(intent: Intent, handler: IWXAPIEventHandler) = false
    }
}
