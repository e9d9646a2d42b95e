/*
 * Streams a URL into the app's external downloads folder, or the cache folder when that is
 * unavailable, as a cold flow of DownloadState. The flow emits Progress from 0 in whole
 * percentages, then either Failed with the partial file deleted or Success with the absolute path.
 * Each collection starts a new blocking download in the collector's context.
 */
package com.telravio.deepattract.data.network

import android.app.Application
import android.os.Environment
import java.io.File
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.OkHttpClient
import okhttp3.Request

/** Downloads an installation package into the app's download folder, which file_paths.xml shares with the installer. */
class ApkDownloader(private val application: Application) {

    private val client = OkHttpClient()

    fun downloadApk(url: String, fileName: String): Flow<DownloadState> = flow {
        emit(DownloadState.Progress(0))
        val dir = application.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: application.cacheDir
        val file = File(dir, fileName)
        try {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                val total = body.contentLength()
                var written = 0L
                var percent = 0
                body.byteStream().use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            written += n
                            // Emits only when the whole percentage changes, and never for an
                            // unknown length of -1; for example, 5,000 of 200,000 bytes gives 2.
                            if (total > 0 && (written * 100 / total).toInt() != percent) {
                                percent = (written * 100 / total).toInt()
                                emit(DownloadState.Progress(percent))
                            }
                        }
                    }
                }
            }
        } catch (e: IOException) {
            // Only IOException is caught here, and returning skips the Success emit.
            file.delete()
            emit(DownloadState.Failed(e.message ?: "下载失败"))
            return@flow
        }
        emit(DownloadState.Success(file.absolutePath))
    }
}
