/*
 * Declares the streaming chat call whose raw body is handed to toSseFlow.
 */
package com.telravio.deepattract.data.network

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Streaming

/**
 * SSE 流式接口，使用独立 OkHttpClient（无读超时）。
 * 不使用 GsonConverterFactory，返回 ResponseBody 手动读流。
 */
interface StreamService {

    @Streaming
    @POST("business/session/postMessage")
    suspend fun postMessage(@Body data: RequestBody): ResponseBody
}
