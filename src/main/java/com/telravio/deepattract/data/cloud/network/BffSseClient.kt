/*
 * Streams one chat turn from the BFF as server-sent events and turns each event into a callback on
 * the main thread. streamTurn serializes the request with the shared Gson instance and posts it to
 * the stream endpoint through CloudRetrofitClient's SSE client. It then returns the live
 * EventSource to the caller. The listener maps started, thought_chunk, chunk, done and error
 * events to their matching callbacks and ignores any other event type. A settled flag lets
 * onClosed tell a finished turn from a dropped connection, and every callback goes through onMain
 * so callers can touch UI directly.
 */
package com.telravio.deepattract.data.cloud.network

import android.os.Handler
import android.os.Looper
import com.telravio.deepattract.app.ServerException
import com.telravio.deepattract.data.cloud.debug.DebugTrace
import com.telravio.deepattract.data.cloud.model.AgentResponse
import com.telravio.deepattract.data.cloud.model.SseErrorPayload
import com.telravio.deepattract.data.cloud.model.TurnStreamRequest
import com.telravio.deepattract.data.model.ApiResult
import com.telravio.deepattract.data.network.RetrofitClient
import com.telravio.deepattract.data.network.serverBaseUrl
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources

object BffSseClient {
    private const val TAG = "LoveCoach"

    /**
     * Payload shape shared by thought_chunk and chunk events; a missing text field leaves text
     * null.
     */
    private data class ChunkPayload(
        val text: String? = null
    )

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Runs the block at once when already on the main looper, otherwise queues it on mainHandler,
     * so posts from the listener thread reach the main queue in the order the events arrived.
     */
    private inline fun onMain(crossinline block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post { block() }
        }
    }

    fun streamTurn(
        request: TurnStreamRequest,
        onStarted: () -> Unit = { },
        onThoughtChunk: (String) -> Unit,
        onChunk: (String) -> Unit,
        onDone: (AgentResponse) -> Unit,
        onError: (Throwable) -> Unit
    ): EventSource {
        val json = RetrofitClient.gson.toJson(request)
        DebugTrace.log(
            hypothesisId = "H9d",
            location = "BffSseClient.streamTurn",
            message = "bff_request_mode",
            data = mapOf(
                "requestMode" to request.mode,
                "profileInteractionMode" to request.profileSnapshot?.get("interaction_mode")?.asString,
                "targetId" to request.targetId
            )
        )
        // This absolute URL bypasses the Retrofit base URL, so it reads the same base-URL setting.
        val streamUrl = serverBaseUrl("https://api.service.example:443/v2/prod-api/") + "v1/chat/turn/stream"
        val httpRequest = Request.Builder()
            .url(streamUrl)
            .post(json.toRequestBody("application/json; charset=utf-8".toMediaType()))
            .addHeader("Accept", "text/event-stream")
            .build()

        // A new factory wraps sseClient on each call, so streams get its 300-second read timeout
        // rather than apiClient's 60 seconds.
        val factory = EventSources.createFactory(CloudRetrofitClient.sseClient)
        return factory.newEventSource(httpRequest, object : EventSourceListener() {
            // Set once done or error has arrived; a stream that closes without either is an error.
            private var settled = false

            override fun onClosed(eventSource: EventSource) {
                if (!settled) onMain { onError(IOException("连接已中断，请重试")) }
            }

            override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
                when (type) {
                    "started" -> onMain { onStarted() }
                    "thought_chunk" -> {
                        val payload = RetrofitClient.gson.fromJson(data, ChunkPayload::class.java)
                        val textChunk = payload?.text
                        // Empty or missing text is dropped, so onThoughtChunk never receives an
                        // empty string.
                        if (!textChunk.isNullOrEmpty()) {
                            onMain { onThoughtChunk(textChunk) }
                        }
                    }
                    "chunk" -> {
                        val payload = RetrofitClient.gson.fromJson(data, ChunkPayload::class.java)
                        val textChunk = payload?.text
                        // The same filter applies to answer text before onChunk.
                        if (!textChunk.isNullOrEmpty()) {
                            onMain { onChunk(textChunk) }
                        }
                    }
                    "done" -> {
                        // settled is set on the callback thread before the hop to main, so a close
                        // that follows is already treated as finished.
                        settled = true
                        val response = RetrofitClient.gson.fromJson(data, AgentResponse::class.java)
                        onMain { onDone(response!!) }
                    }
                    "error" -> {
                        settled = true
                        val payload = RetrofitClient.gson.fromJson(data, SseErrorPayload::class.java)
                        onMain {
                            // The message prefers payload.message, then payload.code; a payload
                            // carrying only a code yields an IOException whose message is that
                            // code, and a null payload gives "SSE error".
                            onError(
                                IOException(
                                    payload?.message ?: payload?.code ?: "SSE error"
                                )
                            )
                        }
                    }
                }
            }

            override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
                // The body is read on the callback thread, before the hop to main, so the network
                // read stays off the main thread. A failure mid-stream carries a 200 response whose
                // body okhttp-sse has stripped; only a refused request has a body to read.
                val bodyStr = response?.takeUnless { it.isSuccessful }?.body?.string()
                onMain {
                    // A non-empty server body takes precedence over the throwable and is wrapped with code
                    // 0.
                    val err = when {
                        !bodyStr.isNullOrEmpty() -> ServerException(ApiResult(0, bodyStr, null))
                        // Without a readable body, the throwable that okhttp-sse supplies is
                        // passed on as is.
                        t != null -> t
                        else -> IOException("Unknown SSE error")
                    }
                    onError(err)
                }
            }
        })
    }
}
