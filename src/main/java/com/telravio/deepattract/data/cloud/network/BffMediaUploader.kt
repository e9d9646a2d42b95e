/*
 * Uploads a local file as one multipart part named "file" through the BFF API and can report send
 * progress. The call suspends until loveCoachApi.uploadMedia returns the parsed
 * MediaUploadResponse.
 */
package com.telravio.deepattract.data.cloud.network

import com.telravio.deepattract.data.cloud.model.MediaUploadResponse
import com.telravio.deepattract.util.ProgressRequestBody
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

object BffMediaUploader {
    suspend fun upload(
        file: File,
        mimeType: String = "image/jpeg",
        onProgress: ((Float) -> Unit)? = null
    ): MediaUploadResponse {
        val base: RequestBody = file.asRequestBody(mimeType.toMediaTypeOrNull())
        val body = if (onProgress != null) {
            // Only the fraction from ProgressRequestBody is forwarded. Without a callback, the
            // plain file body is sent unwrapped.
            ProgressRequestBody(base) { _, _, fraction -> onProgress(fraction) }
        } else {
            base
        }
        val part = MultipartBody.Part.createFormData("file", file.name, body)
        return CloudRetrofitClient.loveCoachApi.uploadMedia(part)
    }
}
