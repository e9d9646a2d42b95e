/*
 * Builds the OkHttp clients and Retrofit services for BFF and push calls, all created once when
 * the object is first accessed. Both Retrofit instances share apiClient, the same configured base
 * URL and the shared Gson instance. sseClient stands apart and has no logging interceptor.
 */
package com.telravio.deepattract.data.cloud.network

import com.telravio.deepattract.data.network.RetrofitClient
import com.telravio.deepattract.data.network.serverBaseUrl
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit clients for the BFF and push APIs.
 */
object CloudRetrofitClient {
    /**
     * With level NONE the interceptor logs nothing; raising the level affects every call made
     * through apiClient.
     */
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.NONE
    }

    /**
     * The 180-second write timeout is longer than the other timeouts and bounds each write of a
     * request body, such as a multipart upload.
     */
    private val apiClient = OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .connectTimeout(60L, TimeUnit.SECONDS)
        .readTimeout(60L, TimeUnit.SECONDS)
        .writeTimeout(180L, TimeUnit.SECONDS)
        .build()

    /** Client for SSE streams, with a long read timeout. */
    val sseClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(60L, TimeUnit.SECONDS)
        .readTimeout(300L, TimeUnit.SECONDS)
        .writeTimeout(60L, TimeUnit.SECONDS)
        .build()

    private val bffRetrofit: Retrofit = Retrofit.Builder()
        .baseUrl(serverBaseUrl("https://api.service.example:443/v2/prod-api/"))
        .client(apiClient)
        .addConverterFactory(GsonConverterFactory.create(RetrofitClient.gson))
        .build()

    private val pushRetrofit: Retrofit = Retrofit.Builder()
        .baseUrl(serverBaseUrl("https://api.service.example:443/v2/prod-api/"))
        .client(apiClient)
        .addConverterFactory(GsonConverterFactory.create(RetrofitClient.gson))
        .build()

    val loveCoachApi: LoveCoachApiService = bffRetrofit.create(LoveCoachApiService::class.java)
    val pushApi: PushApiService = pushRetrofit.create(PushApiService::class.java)
}
