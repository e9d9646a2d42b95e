/*
 * Connects a TextureView to an AliPlayer. Each available texture is wrapped in a Surface and
 * handed to the player, size changes are passed on, and the Surface is detached and released when
 * the texture is destroyed.
 */
package com.telravio.deepattract.ui.component

import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import com.aliyun.player.AliPlayer

/** TextureView SurfaceTextureListener for Aliyun player. */
private class VodPlayerSurfaceListener(private val player: AliPlayer) : TextureView.SurfaceTextureListener {
    /**
     * Kept here so this listener can release the Surface it created.
     */
    private var playerSurface: Surface? = null

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // If the texture becomes available again, the previous Surface is released first rather
        // than left behind.
        playerSurface?.release()
        playerSurface = Surface(surface)
        player.setSurface(playerSurface)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        player.surfaceChanged()
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // Detached before release, so the player never holds a released Surface.
        player.setSurface(null)
        playerSurface?.release()
        playerSurface = null
        // true tells TextureView to release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
}
