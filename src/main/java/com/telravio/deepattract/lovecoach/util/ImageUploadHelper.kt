/*
 * Reads an image from a content Uri on the IO dispatcher, decodes it at a power-of-two sample size
 * chosen from its bounds, scales it to fit the width, height and pixel limits, and returns JPEG
 * bytes. Each intermediate bitmap is recycled once it is no longer needed.
 */
package com.telravio.deepattract.lovecoach.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ImageUploadHelper {

    private const val MAX_WIDTH = 1280
    private const val MAX_HEIGHT = 4096
    private const val JPEG_QUALITY = 85
    private const val MAX_PIXELS = 36_000_000L

    /**
     * 读取并压缩图片，输出 JPEG 字节流。
     * 使用 inSampleSize 先降采样省内存，再精确缩放。
     */
    suspend fun readCompressedJpeg(context: Context, uri: Uri): ByteArray = withContext(Dispatchers.IO) {
        val inputStream = context.contentResolver.openInputStream(uri)
            ?: throw IllegalArgumentException("无法读取图片")
        inputStream.use { input ->
            val bitmap = decodeSampledBitmap(BufferedInputStream(input))
                ?: throw IllegalArgumentException("无法解码图片")
            val scaled = scaleDown(bitmap, MAX_WIDTH)
            // scaleDown returns the same instance when no scaling is needed, so recycling it then
            // would free the bitmap that is about to be compressed.
            if (scaled !== bitmap) bitmap.recycle()
            ByteArrayOutputStream().use { out ->
                scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)
                scaled.recycle()
                out.toByteArray()
            }
        }
    }

    private fun decodeSampledBitmap(input: BufferedInputStream): Bitmap? {
        // The mark lets reset rewind after the bounds-only pass, so the second decode reads from
        // the first byte.
        input.mark(8 * 1024 * 1024)
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeStream(input, null, opts)
        input.reset()
        if (opts.outWidth <= 0 || opts.outHeight <= 0) return null
        var sampleSize = 1
        // The sample size doubles until the sampled image is within twice the size limits and
        // under MAX_PIXELS; for example, 6000x8000 is still 3000 wide at 2, which is over 2560,
        // but at 4 it is 1500x2000, so sampleSize is 4.
        while (opts.outWidth / sampleSize > MAX_WIDTH * 2 ||
            opts.outHeight / sampleSize > MAX_HEIGHT * 2 ||
            (opts.outWidth / sampleSize).toLong() * (opts.outHeight / sampleSize) > MAX_PIXELS
        ) {
            sampleSize *= 2
        }
        val decodeOpts = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        return BitmapFactory.decodeStream(input, null, decodeOpts)
    }

    private fun scaleDown(bitmap: Bitmap, maxWidth: Int): Bitmap {
        val w = bitmap.width
        val h = bitmap.height
        if (w <= 0 || h <= 0) return bitmap
        // The smallest of the width, height and area ratios wins; for example, 1500x2000 gives
        // 1280/1500 ≈ 0.853, which is about 1280x1706.
        var ratio = if (w > maxWidth) minOf(1f, maxWidth.toFloat() / w) else 1f
        if (h > MAX_HEIGHT) {
            ratio = minOf(ratio, MAX_HEIGHT.toFloat() / h)
        }
        if (w.toLong() * h > MAX_PIXELS) {
            val pixelRatio = kotlin.math.sqrt(MAX_PIXELS.toDouble() / (w.toLong() * h).toDouble()).toFloat()
            ratio = minOf(ratio, pixelRatio)
        }
        if (ratio >= 0.999f) return bitmap
        // Keeps each side at least one pixel wide when a very thin image is shrunk.
        val targetW = maxOf(1, (w * ratio).toInt())
        val targetH = maxOf(1, (h * ratio).toInt())
        return Bitmap.createScaledBitmap(bitmap, targetW, targetH, true)
    }
}
