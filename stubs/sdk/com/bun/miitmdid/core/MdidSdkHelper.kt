/*
 * Stand-in for the MSA OAID SDK (a device identifier service from the phone's vendor): this device has no
 * OAID support, so the SDK reports an unsupported identifier and grants no permission.
 */
package com.bun.miitmdid.core

import android.content.Context
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IPermissionCallbackListener
import com.bun.miitmdid.interfaces.IdSupplier

object MdidSdkHelper {
    /** The answer code that means the listener has been called. */
    const val INIT_INFO_RESULT_OK = 1008610

    private var cert: String? = null

    fun InitCert(context: Context, certContent: String): Boolean {
        cert = certContent
        return certContent.isNotEmpty()
    }

    fun InitSdk(
        context: Context,
        isLogOn: Boolean,
        isGetOAID: Boolean,
        isGetVAID: Boolean,
        isGetAAID: Boolean,
        listener: IIdentifierListener,
    ): Int {
        listener.onSupport(object : IdSupplier {
            override val isSupported = false
            override val isLimited = false
            override val oaid: String? = null
        })
        return INIT_INFO_RESULT_OK
    }

    fun requestOAIDPermission(context: Context, listener: IPermissionCallbackListener) {
        listener.onDenied(emptyList())
    }
}
