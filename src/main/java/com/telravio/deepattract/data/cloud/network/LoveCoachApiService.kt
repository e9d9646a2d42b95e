/*
 * Declares Retrofit suspend calls to upload one media file as a multipart part, fetch a stored
 * media item's raw body by id, and check service health.
 */
package com.telravio.deepattract.data.cloud.network

import com.telravio.deepattract.data.cloud.model.MediaUploadResponse
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface LoveCoachApiService {
    @Multipart
    @POST("v1/media/upload")
    suspend fun uploadMedia(@Part file: MultipartBody.Part): MediaUploadResponse

    @GET("v1/media/{mediaId}")
    suspend fun getMedia(@Path("mediaId") mediaId: String): ResponseBody

    @GET("health")
    suspend fun health(): Map<String, Any>
}
