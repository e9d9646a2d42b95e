package com.telravio.deepattract.ui.component

import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import com.aliyun.player.AliPlayer

/** TextureView SurfaceTextureListener for Aliyun player. */
private class VodPlayerSurfaceListener(private val player: AliPlayer) : TextureView.SurfaceTextureListener {
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        player.setSurface(Surface(surface))
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        // Lets the player adjust its output to the new view size.
        player.surfaceChanged()
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // Detach so the player stops rendering into a texture that is going away.
        player.setSurface(null)
        // false tells TextureView not to release the SurfaceTexture itself.
        return false
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
}
