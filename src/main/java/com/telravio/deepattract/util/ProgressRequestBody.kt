/*
 * Wraps another OkHttp RequestBody to report upload progress. contentType and contentLength come
 * from the delegate, and the length is cached. writeTo places a counting ForwardingSink between
 * the delegate and the real sink, so onProgress runs after each chunk, on whatever thread writes
 * the body.
 */
package com.telravio.deepattract.util

import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer

/**
 * 带进度回调的 RequestBody
 * @param delegate 原始 request body
 * @param onProgress 进度回调 (上传字节, 总字节, 进度百分比 0~1)
 */
class ProgressRequestBody(
    private val delegate: RequestBody,
    private val onProgress: (Long, Long, Float) -> Unit
) : RequestBody() {

    /**
     * -1 marks "not fetched yet". A delegate that itself reports -1 (unknown length) is therefore
     * asked again on every call.
     */
    private var cachedContentLength: Long = -1

    override fun contentType(): MediaType? {
        return delegate.contentType()
    }

    override fun contentLength(): Long {
        if (cachedContentLength == -1L) {
            cachedContentLength = delegate.contentLength()
        }
        return cachedContentLength
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        val contentLength = contentLength()
        var bytesWritten = 0L

        val forwardingSink = object : ForwardingSink(sink) {
            @Throws(IOException::class)
            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                bytesWritten += byteCount
                // A zero or unknown length gives 0 instead of dividing by it. With a known length,
                // 512 of 2048 bytes gives 0.25.
                val progress = if (contentLength > 0) {
                    bytesWritten.toFloat() / contentLength
                } else {
                    0f
                }
                onProgress(bytesWritten, contentLength, progress)
            }
        }

        val bufferedSink = forwardingSink.buffer()
        delegate.writeTo(bufferedSink)
        // The buffered wrapper holds bytes until it is flushed. Without flush, the last chunk
        // would not reach the counting sink, and the final progress call would not fire.
        bufferedSink.flush()
    }
}
