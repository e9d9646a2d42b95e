package com.telravio.deepattract.data.network

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

/**
 * SSEClient.kt —— SSE 流式网络层（独立 OkHttpClient）
 *
 * - writeTimeout 30s（请求发送超时，写入 request body 时触发）
 * - readTimeout  0（无限等待，SSE 是服务器推送长连接，连接后服务器可能长时间不发数据）
 * - connectTimeout 30s（建立连接）
 *
 * 注意：普通接口用 RetrofitClient（readTimeout 60s）
 *       SSE 流式接口用这里（readTimeout 0）
 */
object SSEClient {

    /**
     * Level.BODY 日志拦截器（未加入 sseOkHttpClient）
     */
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BODY
    }

    /**
     * 全局请求头拦截器
     */
    private val appHeaderInterceptor = AppHeaderInterceptor()

    /**
     * SSE 专用 OkHttpClient
     *
     * - connectTimeout 30s：建立连接（握手）超时
     * - readTimeout    0：SSE 长连接，永不因读超时中断（服务器可能静默等待）
     * - writeTimeout  30s：发送请求体超时
     */
    private val sseOkHttpClient = OkHttpClient.Builder()
        .addInterceptor(appHeaderInterceptor)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.SECONDS)           // 0 = 无超时，SSE 必须不设读超时
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * SSE 专用 Retrofit 实例，不使用 GsonConverterFactory
     * （StreamService.postMessage 返回 ResponseBody，手动读取 SSE 流）
     */
    private val streamRetrofit = Retrofit.Builder()
        .baseUrl(RetrofitClient.BASE_URL)
        .client(sseOkHttpClient)
        .build()

    /**
     * With no converter factory, StreamService methods must return ResponseBody or another
     * built-in type. A data-class return type would fail when that method is first used.
     */
    val streamService: StreamService = streamRetrofit.create(StreamService::class.java)
}
