/*
 * Stand-in for the real-time speech recogniser behind the chat's voice input (a speech service that can't
 * be had here). It recognises no words: the text it gives is worked out from the audio it was written, 16-bit
 * mono PCM at 16 kHz: how long it is and how loud. Partial results come every half second of audio, the
 * final one when it stops.
 */
package com.telravio.stubs.asr

import kotlin.math.sqrt

class RTASR(private val listener: Listener) {
    fun interface Listener {
        fun onResult(text: String, isFinal: Boolean)
    }

    private var bytes = 0L
    private var sumSquares = 0.0
    private var lastPartial = 0L
    private var running = false

    fun start() {
        bytes = 0
        sumSquares = 0.0
        lastPartial = 0
        running = true
    }

    fun write(pcm: ByteArray) {
        if (!running) return
        for (i in 0 until pcm.size - 1 step 2) {
            val sample = (pcm[i].toInt() and 0xFF) or (pcm[i + 1].toInt() shl 8)
            sumSquares += sample.toDouble() * sample
        }
        bytes += pcm.size
        if (bytes - lastPartial >= BYTES_PER_SECOND / 2) {
            lastPartial = bytes
            listener.onResult(text(), false)
        }
    }

    fun stop() {
        if (!running) return
        running = false
        listener.onResult(text(), true)
    }

    private fun text(): String {
        val seconds = bytes.toDouble() / BYTES_PER_SECOND
        val level = if (bytes < 2) 0.0 else sqrt(sumSquares / (bytes / 2))
        val loudness = when {
            level < 100 -> "很轻"
            level < 3000 -> "正常"
            else -> "很响"
        }
        return "语音输入%.1f秒（音量%s）".format(seconds, loudness)
    }

    private companion object {
        const val BYTES_PER_SECOND = 16000 * 2
    }
}
