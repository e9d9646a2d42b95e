package com.telravio.deepattract.app

import android.app.Application
import cn.jiguang.verifysdk.api.JVerificationInterface
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class DeepAttractApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        JVerificationInterface.init(this)
        // The application context is not an Activity: the wrapper starts WeChat in a new task, through a chooser.
        wxApi = WXAPIFactory.createWXAPI(WxChooserContextWrapper(this), WX_APP_ID, true).also { it.registerApp(WX_APP_ID) }
    }

    companion object {
        const val WX_APP_ID = "YOUR_WECHAT_APP_ID"
        private const val WX_CORP_ID = "YOUR_WX_CORP_ID"
        private const val WX_ADVISOR_KF_ID = "YOUR_ADVISOR_KF_ID"

        var wxApi: IWXAPI? = null

        /** Opens the customer service chat of [kfWxId] in WeChat. */
        fun toWxKf(kfWxId: String) {
            wxApi?.sendReq(WXOpenCustomerServiceChat.Req().apply {
                corpId = WX_CORP_ID
                url = "https://work.weixin.qq.com/kfid/$kfWxId"
            })
        }

        /** Opens the chat with a love advisor in WeChat. */
        fun toWxDs() = toWxKf(WX_ADVISOR_KF_ID)
    }
}
