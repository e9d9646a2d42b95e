/*
 * Stand-in for the JVerification SDK (carrier one-click login, a sign-in service that needs a phone with a
 * carrier SIM): the members that the app calls. This device "has" the SIM number below; the login token
 * that loginAuth hands back names it, and the backend replacement's quick login reads it from there.
 */
package cn.jiguang.verifysdk.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

fun interface PreLoginListener {
    fun onResult(code: Int, content: String?, extras: JSONObject?)
}

fun interface VerifyListener {
    fun onResult(code: Int, content: String?, operator: String?, extras: JSONObject?)
}

object JVerificationInterface {
    /** The SIM number of this stand-in device. */
    const val SIM_PHONE = "13800138000"
    const val TOKEN_PREFIX = "jverify-token:"

    private var initSuccess = false
    private var preLoginDone = false
    private var uiConfig: JVerifyUIConfig? = null
    private val main get() = Handler(Looper.getMainLooper())

    fun init(context: Context) {
        initSuccess = true
    }

    fun isInitSuccess(): Boolean = initSuccess

    /** Fetches the number from the carrier: 7000 on success, as the SDK answers. */
    fun preLogin(context: Context, timeout: Int, listener: PreLoginListener) {
        main.post {
            if (!initSuccess) {
                listener.onResult(7001, "sdk not initialized", null)
            } else {
                preLoginDone = true
                listener.onResult(7000, "pre-login ok", null)
            }
        }
    }

    /** The user confirms the authorization page at once: 6000 and a login token, or 6001 without a pre-login. */
    fun loginAuth(context: Context, settings: LoginSettings, listener: VerifyListener) {
        main.post {
            if (preLoginDone) {
                listener.onResult(6000, TOKEN_PREFIX + SIM_PHONE, "CM", null)
            } else {
                listener.onResult(6001, "fetch token failed", null, null)
            }
        }
    }

    fun dismissLoginAuthActivity() {}

    fun setCustomUIWithConfig(config: JVerifyUIConfig) {
        uiConfig = config
    }
}

class LoginSettings {
    var autoFinish = true
        private set
    var timeout = 10000
        private set

    fun setAutoFinish(autoFinish: Boolean) {
        this.autoFinish = autoFinish
    }

    fun setTimeout(timeout: Int) {
        this.timeout = timeout
    }
}

data class PrivacyBean(val name: String, val url: String, val separator: String)
