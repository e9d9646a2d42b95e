/*
 * Stand-in for the Aliyun video player SDK (see AliPlayer.kt): a video given by id and play token.
 */
package com.aliyun.player.source

class VidAuth {
    var vid: String? = null
        private set
    var playAuth: String? = null
        private set

    fun setVid(vid: String?) {
        this.vid = vid
    }

    fun setPlayAuth(playAuth: String?) {
        this.playAuth = playAuth
    }
}
