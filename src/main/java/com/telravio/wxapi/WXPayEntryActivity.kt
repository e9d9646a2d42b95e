/*
 * Relays WeChat Pay results: each intent reaching the activity, at creation or on reuse, goes to
 * the WeChat API, which calls onResp back; pay responses are stored in a companion LiveData for
 * observers, and the activity then closes.
 */
package com.telravio.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付回调
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private val wxapi: IWXAPI by lazy { WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false) }

    companion object {
        /**
         * Starts as null and keeps only the latest pay response, which new observers receive on
         * subscribing.
         */
        val wxPayResultLiveData = MutableLiveData<BaseResp?>(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wxapi.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls return this result, not the first
        // one.
        setIntent(intent)
        wxapi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp?) {
        Log.i("onResp", "onResp: ${resp?.type}  ${resp?.errCode}  ${resp?.errStr}")
        //支付 (type 5 is the pay response)
        if (resp?.type == 5) {
            wxPayResultLiveData.value = resp
        }
        // Closes after every response, including null and non-pay types.
        finish()
    }
}
