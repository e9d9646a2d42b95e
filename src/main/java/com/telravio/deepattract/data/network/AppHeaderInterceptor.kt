package com.telravio.deepattract.data.network

import com.telravio.deepattract.data.local.TokenHolder
import okhttp3.Interceptor
import okhttp3.Response

/** Adds the login token and the device headers that the backend keeps per login device. */
class AppHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        TokenHolder.token?.let { builder.header("Authorization", "Bearer $it") }
        TokenHolder.getDeviceId()?.let { builder.header("deviceId", it) }
        builder.header("devicePlat", "Android")
        TokenHolder.getDeviceInfo()?.let { builder.header("deviceModel", it) }
        TokenHolder.getOsVersion()?.let { builder.header("deviceVersion", it) }
        return chain.proceed(builder.build())
    }
}
