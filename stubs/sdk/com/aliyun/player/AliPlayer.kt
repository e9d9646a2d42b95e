/*
 * Stand-in for the Aliyun video player SDK (a video renderer, not served by a registry this build reaches).
 * It decodes and draws nothing: it keeps a playback clock. A prepared source reports its duration, the
 * position advances while playing (scaled by the speed) and is reported once a second, and playback ends in
 * completion. The source's length is read from the end of its video id ("vid-<course>-<seconds>").
 */
package com.aliyun.player

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Surface
import com.aliyun.player.bean.ErrorInfo
import com.aliyun.player.bean.InfoBean
import com.aliyun.player.bean.InfoCode
import com.aliyun.player.source.VidAuth
import com.aliyun.player.videoview.AliDisplayView

interface IPlayer {
    enum class SeekMode { Accurate, Inaccurate }

    fun interface OnStateChangedListener {
        fun onStateChanged(newState: Int)
    }

    fun interface OnInfoListener {
        fun onInfo(info: InfoBean)
    }

    fun interface OnErrorListener {
        fun onError(errorInfo: ErrorInfo)
    }

    companion object {
        const val idle = 0
        const val initalized = 1
        const val prepared = 2
        const val started = 3
        const val paused = 4
        const val stopped = 5
        const val completion = 6
        const val error = 7
    }
}

class AliPlayer internal constructor() : IPlayer {
    private val handler = Handler(Looper.getMainLooper())
    private var source: VidAuth? = null
    private var stateListener: IPlayer.OnStateChangedListener? = null
    private var infoListener: IPlayer.OnInfoListener? = null
    private var errorListener: IPlayer.OnErrorListener? = null
    private var duration = 0L
    private var position = 0L
    private var speed = 1f
    private var state = IPlayer.idle
    var traceId: String? = null
        private set
    var surface: Surface? = null
        private set

    private val tick = object : Runnable {
        override fun run() {
            if (state != IPlayer.started) return
            position = (position + (TICK_MS * speed).toLong()).coerceAtMost(duration)
            infoListener?.onInfo(InfoBean(InfoCode.CurrentPosition, position))
            if (position >= duration) changeState(IPlayer.completion) else handler.postDelayed(this, TICK_MS)
        }
    }

    private fun changeState(newState: Int) {
        state = newState
        stateListener?.onStateChanged(newState)
    }

    fun setTraceId(traceId: String) {
        this.traceId = traceId
    }

    fun setDataSource(source: VidAuth) {
        this.source = source
        changeState(IPlayer.initalized)
    }

    /**
     * The seek mode is ignored and the position is set directly; prepare later caps it at the
     * duration.
     */
    fun setStartTime(startMs: Long, mode: IPlayer.SeekMode) {
        position = startMs.coerceAtLeast(0)
    }

    fun setOnStateChangedListener(listener: IPlayer.OnStateChangedListener) {
        stateListener = listener
    }

    fun setOnInfoListener(listener: IPlayer.OnInfoListener) {
        infoListener = listener
    }

    fun setOnErrorListener(listener: IPlayer.OnErrorListener) {
        errorListener = listener
    }

    fun prepare() {
        val vid = source?.vid
        if (vid.isNullOrBlank() || source?.playAuth.isNullOrBlank()) {
            handler.post {
                changeState(IPlayer.error)
                errorListener?.onError(ErrorInfo(4001, "invalid source"))
            }
            return
        }
        duration = (vid.substringAfterLast('-').toLongOrNull() ?: DEFAULT_SECONDS) * 1000
        position = position.coerceAtMost(duration)
        handler.post { changeState(IPlayer.prepared) }
    }

    fun start() {
        if (state != IPlayer.prepared && state != IPlayer.paused && state != IPlayer.completion) return
        if (state == IPlayer.completion) position = 0
        changeState(IPlayer.started)
        handler.removeCallbacks(tick)
        handler.postDelayed(tick, TICK_MS)
    }

    fun pause() {
        if (state != IPlayer.started) return
        handler.removeCallbacks(tick)
        changeState(IPlayer.paused)
    }

    fun seekTo(positionMs: Long) {
        position = positionMs.coerceIn(0, duration)
        infoListener?.onInfo(InfoBean(InfoCode.CurrentPosition, position))
    }

    fun stop() {
        handler.removeCallbacks(tick)
        if (state != IPlayer.idle) changeState(IPlayer.stopped)
    }

    fun release() {
        handler.removeCallbacks(tick)
        stateListener = null
        infoListener = null
        errorListener = null
        state = IPlayer.idle
    }

    fun setSpeed(speed: Float) {
        this.speed = speed
    }

    fun getDuration(): Long = duration

    /**
     * The body is empty, so nothing is drawn; in the Aliyun SDK this view is where the video
     * renders.
     */
    fun setDisplayView(view: AliDisplayView) {}

    fun setSurface(surface: Surface?) {
        this.surface = surface
    }

    fun surfaceChanged() {}

    private companion object {
        const val TICK_MS = 1000L
        const val DEFAULT_SECONDS = 600L
    }
}

object AliPlayerFactory {
    fun createAliPlayer(context: Context): AliPlayer = AliPlayer()
}
