/*
 * Turns a streamed response body into a cold Flow of trimmed data: payloads, reading line by line
 * only while it is collected.
 */
@file:JvmName("SSEClientKt")

package com.telravio.deepattract.data.network

import android.util.Log
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.ResponseBody

/**
 * SSE 流式响应解析工具（顶层扩展函数，不存储状态）
 *
 * 逐行读取响应，每收到一行 "data: xxx"，就把去掉首尾空白的 xxx 作为一块内容输出
 * （空内容和 [DONE] 除外）。不做行的聚合/拼装。
 */
fun ResponseBody.toSseFlow(): Flow<String> = flow {
    byteStream()
    val buffer = source()
    try {
        Log.i("toSseFlow", "start: ${buffer.exhausted()}")
        while (!buffer.exhausted()) {
            // A null line means the stream ended mid-read, so the loop stops.
            val rawLine = buffer.readUtf8Line() ?: break
            Log.i("toSseFlow", "收到原始行: $rawLine")
            if (rawLine.startsWith("data:")) {
                val content = rawLine.substring(5).trim()
                if (content.isNotEmpty() && content != "[DONE]") {
                    emit(content)
                }
            }
        }
    } finally {
        // Runs on completion, on error or when the collector cancels, releasing the connection.
        buffer.close()
    }
}
