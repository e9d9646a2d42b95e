/*
 * Builds one shared Gson, OkHttp client and Retrofit instance for the ordinary JSON endpoints, and
 * exposes the generated ApiService. Each request passes the header interceptor and then the silent
 * logging interceptor, and gson converts the bodies. When writing JSON, gson drops fields that
 * start with _state_. BASE_URL and gson are public so other clients can reuse them.
 */
package com.telravio.deepattract.data.network

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    val BASE_URL = serverBaseUrl("https://api.example/v2/prod-api/")

    /**
     * 日志拦截器：普通接口用 Level.NONE（大数据不打印）
     */
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.NONE
    }

    /**
     * 全局请求头拦截器
     */
    private val appHeaderInterceptor = AppHeaderInterceptor()

    /**
     * 普通接口 OkHttpClient
     * connectTimeout 30s / readTimeout 60s / writeTimeout 60s
     */
    private val apiOkHttpClient = OkHttpClient.Builder()
        .addInterceptor(appHeaderInterceptor)
        .addInterceptor(loggingInterceptor)     // Level.NONE
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * 创建 Gson 实例，序列化时自动跳过 _state_ 前缀的字段
     */
    val gson: Gson = GsonBuilder()
        .setDateFormat("yyyy-MM-dd HH:mm:ss")
        .addSerializationExclusionStrategy(object : ExclusionStrategy {
            override fun shouldSkipField(f: FieldAttributes): Boolean {
                // Only serialization is affected: a field such as _state_loading is left out of
                // request JSON but still filled in when responses are parsed.
                return f.name.startsWith("_state_")
            }
            override fun shouldSkipClass(clazz: Class<*>): Boolean = false
        })
        .create()

    /**
     * Properties of an object initialize top to bottom, so this must stay below apiOkHttpClient
     * and gson.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(apiOkHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()

    val apiService: ApiService = retrofit.create(ApiService::class.java)
}
