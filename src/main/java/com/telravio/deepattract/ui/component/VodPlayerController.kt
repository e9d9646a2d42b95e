/*
 * Declares player actions for speed, seeking, play or pause, and full screen.
 */
package com.telravio.deepattract.ui.component

interface VodPlayerController {

    fun clickSpeed()

    /**
     * 进度条seekTo
     */
    fun seekTo(progress: Float)

    /**
     * 播放暂停
     */
    fun playStateChange(state: Boolean)

    fun fullScreen()

}
