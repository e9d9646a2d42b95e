/*
 * Builds the HTTP clients the app uses to reach one backend base URL: a Retrofit service for push
 * calls, a multipart upload of compressed JPEG bytes, and a chat turn streamed as server-sent
 * events. The upload and stream calls run blocking OkHttp calls inside
 * withContext(Dispatchers.IO), so they must be called from a coroutine. The stream call passes
 * partial text to the caller's callbacks as events arrive and returns only the final done payload.
 * HTTP failures, empty bodies, error events and a missing done event all surface as
 * StreamTurnException.
 */
package com.telravio.deepattract.lovecoach.network

import android.content.Context
import android.net.Uri
import com.google.gson.Gson
import com.telravio.deepattract.lovecoach.data.AgentResponse
import com.telravio.deepattract.lovecoach.data.EngagementRequest
import com.telravio.deepattract.lovecoach.util.ImageUploadHelper
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    /** 连接 / 写超时统一 60s */
    private const val CONNECT_TIMEOUT_SEC = 60L
    /** 流式请求读超时（5 分钟） */
    private const val STREAM_READ_TIMEOUT_SEC = 300L

    private val gson = Gson()
    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()
    private val streamHttpClient = client(STREAM_READ_TIMEOUT_SEC)
    /**
     * Uploads get a 180 s read timeout, between the 30 s push client and the 300 s stream client.
     */
    private val uploadHttpClient = client(180)

    /**
     * Retrofit rejects a base URL without a trailing slash, and the request URLs below append
     * "v1/..." directly, so ".../v2" must become ".../v2/".
     */
    private fun ensureTrailingSlash(url: String): String =
        if (url.endsWith("/")) url else "$url/"

    /**
     * Each call builds a separate OkHttpClient. Connect and write share the 60 s limit, and only
     * the read timeout differs.
     */
    private fun client(readTimeoutSec: Long): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(CONNECT_TIMEOUT_SEC, TimeUnit.SECONDS)
        .readTimeout(readTimeoutSec, TimeUnit.SECONDS)
        .writeTimeout(CONNECT_TIMEOUT_SEC, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    /** 推送相关接口（Retrofit，读超时 30s） */
    val push: PushApiService = Retrofit.Builder()
        .baseUrl(ensureTrailingSlash("https://app.example:443/v2/prod-api/"))
        .client(client(30))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(PushApiService::class.java)

    suspend fun uploadMedia(context: Context, localUri: String): MediaUploadResponse = withContext(Dispatchers.IO) {
        val uri = Uri.parse(localUri)
        // The part is always sent with the fixed name upload.jpg and type image/jpeg, matching the
        // JPEG bytes the helper returns.
        val bytes = ImageUploadHelper.readCompressedJpeg(context, uri)
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(
                "file",
                "upload.jpg",
                bytes.toRequestBody("image/jpeg".toMediaType())
            )
            .build()
        val request = Request.Builder()
            .url("${ensureTrailingSlash("https://app.example:443/v2/prod-api/")}v1/media/upload")
            .post(body)
            .build()
        // use closes the response even when an exception is thrown. Any non-2xx status becomes
        // StreamTurnException carrying the code.
        uploadHttpClient.newCall(request).execute().use { resp ->
            if (!resp.isSuccessful) throw StreamTurnException("上传失败 HTTP ${resp.code}")
            val raw = resp.body?.string() ?: throw StreamTurnException("上传响应为空")
            gson.fromJson(raw, MediaUploadResponse::class.java)
        }
    }

    /**
     * 单端点流式会话轮次：SSE `started` / `thought_chunk` / `chunk` / `done` 或 `error`。
     * 回调在 **IO 线程** 上执行。
     */
    suspend fun chatTurnStream(
        userId: String,
        message: String,
        mediaIds: List<String> = emptyList(),
        mode: String,
        targetId: String,
        profileSnapshot: Map<String, Any>? = null,
        profileVersion: Int? = null,
        recentTranscript: String? = null,
        proxyUserLog: List<Map<String, String>>? = null,
        onStarted: () -> Unit = {},
        onThoughtChunk: (String) -> Unit = {},
        onChunk: (String) -> Unit = {},
    ): AgentResponse = withContext(Dispatchers.IO) {
        // The four required fields are always sent. Optional ones are added only when present and
        // non-empty, so the server never receives empty lists or blank strings.
        val payload = mutableMapOf<String, Any>(
            "user_id" to userId,
            "message" to message,
            "mode" to mode,
            "target_id" to targetId
        )
        if (mediaIds.isNotEmpty()) payload["media_ids"] = mediaIds
        if (!profileSnapshot.isNullOrEmpty()) payload["profile_snapshot"] = profileSnapshot
        // Unlike the other optional fields, profileVersion is sent whenever it is non-null,
        // including 0.
        profileVersion?.let { payload["profile_version"] = it }
        if (!recentTranscript.isNullOrBlank()) payload["recent_transcript"] = recentTranscript
        if (!proxyUserLog.isNullOrEmpty()) payload["proxy_user_log"] = proxyUserLog
        val jsonBody = gson.toJson(payload)
        val request = Request.Builder()
            .url("${ensureTrailingSlash("https://app.example:443/v2/prod-api/")}v1/chat/turn/stream")
            .post(jsonBody.toRequestBody(jsonMediaType))
            .header("Accept", "text/event-stream")
            .build()
        // execute blocks this IO thread until the server closes the stream, which is why the
        // callbacks run on that thread.
        streamHttpClient.newCall(request).execute().use { resp ->
            if (!resp.isSuccessful) {
                throw StreamTurnException("HTTP ${resp.code}")
            }
            val reader = resp.body?.charStream()?.buffered()
                ?: throw StreamTurnException("空响应体")
            // Data lines accumulate until a blank line ends the event, and event holds the name
            // from the latest event: line.
            val dataBuf = ArrayList<String>()
            var event = ""
            var donePayload: AgentResponse? = null
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                when {
                    // trim drops the optional space after the colon. Lines with other prefixes,
                    // such as id: or comments starting with ':', match no branch and are ignored.
                    line!!.startsWith("event:") -> event = line!!.removePrefix("event:").trim()
                    line!!.startsWith("data:") -> dataBuf.add(line!!.removePrefix("data:").trim())
                    line!!.isBlank() -> {
                        // 空行结束一个事件，合并其 data 行后分发
                        if (dataBuf.isNotEmpty()) {
                            // Several data lines in one event join with newlines, so lines "a" and
                            // "b" become "a\nb" before parsing.
                            val combined = dataBuf.joinToString("\n")
                            dataBuf.clear()
                            // Unknown event names and data sent with no event: line, which leaves
                            // event as "", are dropped without error.
                            when (event) {
                                "started" -> onStarted()
                                "thought_chunk" -> {
                                    val m = gson.fromJson(combined, Map::class.java)!!
                                    // A missing or non-string text field yields "", so empty text
                                    // never reaches the callback.
                                    val t = m["text"] as? String ?: ""
                                    if (t.isNotEmpty()) onThoughtChunk(t)
                                }
                                "chunk" -> {
                                    val m = gson.fromJson(combined, Map::class.java)!!
                                    val t = m["text"] as? String ?: ""
                                    if (t.isNotEmpty()) onChunk(t)
                                }
                                "done" -> donePayload = gson.fromJson(combined, AgentResponse::class.java)
                                "error" -> {
                                    val m = gson.fromJson(combined, Map::class.java)!!
                                    val code = m["code"] as? String ?: "UNKNOWN"
                                    val msg = m["message"] as? String ?: combined
                                    // Throwing here aborts the stream and discards any done
                                    // payload already received.
                                    throw StreamTurnException("[$code] $msg")
                                }
                            }
                            event = ""
                        }
                    }
                }
            }
            // A stream that ends without a done event fails instead of returning partial text.
            donePayload ?: throw StreamTurnException("未收到 done 事件")
        }
    }

    suspend fun reportEngagement(body: EngagementRequest): Map<String, Any> = withContext(Dispatchers.IO) {
        // Entries with null values are dropped so the result can be typed Map<String, Any>, e.g.
        // {"ok": true, "id": null} becomes {"ok": true}.
        push.reportEngagement(body).entries.mapNotNull { (k, v) -> v?.let { k to it } }.toMap()
    }

}
