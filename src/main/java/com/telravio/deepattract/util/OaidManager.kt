/*
 * Reads the device's OAID through MdidSdkHelper and turns every outcome into a plain Boolean,
 * String or null, never an exception. initCert passes a certificate string to the SDK. getOaid
 * switches to the IO dispatcher and converts the listener-based InitSdk call into one suspending
 * call. requestOaidPermission first checks by reflection whether in-app permission requests are
 * available, then reports the user's choice through a callback. openOaidSettings sends the user to
 * system settings. The object holds no mutable state, so its methods share nothing but the log
 * tag.
 */
package com.telravio.deepattract.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IPermissionCallbackListener
import com.bun.miitmdid.interfaces.IdSupplier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/**
 * OAID 管理工具类
 * 通过 MSA SDK 获取匿名设备标识符 (OAID)
 */
object OaidManager {
    private const val TAG = "OaidManager"

    /**
     * 初始化证书
     *
     * @param context 上下文
     * @param certContent 证书内容
     * @return 是否初始化成功
     */
    fun initCert(context: Context, certContent: String): Boolean {
        return try {
            // Any exception thrown while loading the certificate is logged and reported as false,
            // so callers only ever see a Boolean.
            MdidSdkHelper.InitCert(context, certContent)
            Log.d(TAG, "MSA 证书初始化成功")
            true
        } catch (e: Exception) {
            Log.e(TAG, "MSA 证书初始化失败", e)
            false
        }
    }

    /**
     * 获取 OAID
     * 在 IO 线程中执行
     *
     * @param context 上下文
     * @return OAID 字符串，如果获取失败返回 null
     */
    suspend fun getOaid(context: Context): String? = withContext(Dispatchers.IO) {
        try {
            // Any exception from the SDK path becomes null, so callers only see an identifier or
            // null.
            fetchOaidFromSdk(context)
        } catch (e: Exception) {
            Log.e(TAG, "获取 OAID 异常", e)
            null
        }
    }

    /**
     * 调用 MSA SDK 并等待标识符回调
     */
    @Suppress("DEPRECATION")
    private suspend fun fetchOaidFromSdk(context: Context): String? =
        suspendCancellableCoroutine<String?> { continuation ->
            try {
                // The coroutine stays suspended after InitSdk returns. It ends only when onSupport
                // resumes it, when the return-code check below resumes it, or when the caller
                // cancels.
                val result = MdidSdkHelper.InitSdk(context, true, true, false, false, object : IIdentifierListener {
                    override fun onSupport(idSupplier: IdSupplier?) {
                        // Every branch resumes exactly once. The identifier is returned only when
                        // the supplier exists, is supported, is not limited and has a non-empty
                        // oaid; limited, empty or unsupported cases give null.
                        if (idSupplier != null && idSupplier.isSupported) {
                            if (idSupplier.isLimited) {
                                Log.w(TAG, "OAID 获取受限，需要用户授权")
                                // Both the listener and the return-code check can try to resume,
                                // and resuming a continuation twice throws, so every resume is
                                // guarded by isCompleted.
                                if (!continuation.isCompleted) {
                                    continuation.resume(null)
                                }
                                return
                            }
                            val oaid = idSupplier.oaid
                            if (!oaid.isNullOrEmpty()) {
                                Log.d(TAG, "成功获取 OAID: $oaid")
                                if (!continuation.isCompleted) {
                                    continuation.resume(oaid)
                                }
                            } else {
                                Log.w(TAG, "OAID 为空，设备可能不支持")
                                if (!continuation.isCompleted) {
                                    continuation.resume(null)
                                }
                            }
                        } else {
                            Log.w(TAG, "设备不支持 OAID")
                            if (!continuation.isCompleted) {
                                continuation.resume(null)
                            }
                        }
                    }
                })

                Log.d(TAG, "InitSdk 返回码: $result")

                // 只有这两个返回码会继续等待回调，其余视为失败
                if (result != 1008610 && result != 1008614) {
                    Log.w(TAG, "SDK 初始化失败，返回码: $result")
                    if (!continuation.isCompleted) {
                        continuation.resume(null)
                    }
                }
            } catch (e: Exception) {
                // If InitSdk throws before the listener is registered, nothing else would resume
                // the coroutine, so it is resumed with null here.
                Log.e(TAG, "调用 MSA SDK 失败", e)
                if (!continuation.isCompleted) {
                    continuation.resume(null)
                }
            }
        }

    /**
     * 请求 OAID 权限
     * 某些设备需要动态请求权限才能获取 OAID
     *
     * @param context 上下文
     * @param callback 权限请求结果回调
     */
    fun requestOaidPermission(context: Context, callback: (Boolean) -> Unit) {
        try {
            // 检查是否支持应用内请求 OAID 权限
            val isSupported = try {
                // The method is looked up by reflection, so an SDK without it gives false rather
                // than a failure. invoke(null) works only because the method is static.
                val method = MdidSdkHelper::class.java.getMethod("isSupportRequestOAIDPermission")
                method.invoke(null) as Boolean
            } catch (e: Exception) {
                false
            }

            if (isSupported) {
                try {
                    // Only onGranted reports true. Both denial and ask-again report false, so the
                    // callback cannot tell those two apart.
                    MdidSdkHelper.requestOAIDPermission(context, object : IPermissionCallbackListener {
                        override fun onGranted(permissions: Array<out String>?) {
                            Log.d(TAG, "OAID 权限已授予")
                            callback(true)
                        }

                        override fun onDenied(permissions: List<String>?) {
                            Log.w(TAG, "OAID 权限被拒绝")
                            callback(false)
                        }

                        override fun onAskAgain(permissions: List<String>?) {
                            Log.d(TAG, "用户选择询问后再决定")
                            callback(false)
                        }
                    })
                } catch (e: Exception) {
                    Log.e(TAG, "调用 requestOAIDPermission 失败", e)
                    callback(false)
                }
            } else {
                Log.w(TAG, "不支持应用内请求 OAID 权限")
                callback(false)
            }
        } catch (e: Exception) {
            Log.e(TAG, "请求 OAID 权限失败", e)
            callback(false)
        }
    }

    /**
     * 打开系统设置页面
     * 当用户拒绝权限时，引导用户去系统设置开启权限
     *
     * @param activity Activity 实例
     */
    fun openOaidSettings(activity: Activity) {
        try {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.fromParts("package", activity.packageName, null)
            // NEW_TASK is added so the settings screen opens as its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "打开设置页面失败", e)
            // 备选方案：打开系统应用管理页面
            try {
                // This fallback runs only if the app-details screen could not be started. If it
                // fails too, the error is only logged and the user sees nothing.
                val intent = Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
            } catch (e2: Exception) {
                Log.e(TAG, "打开应用管理页面失败", e2)
            }
        }
    }
}
