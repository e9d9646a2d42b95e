/*
 * Retrofit interface whose suspend calls POST a push request and an engagement report as JSON
 * bodies; the engagement call returns an untyped map.
 */
package com.telravio.deepattract.lovecoach.network

import com.telravio.deepattract.lovecoach.data.EngagementRequest
import com.telravio.deepattract.lovecoach.data.PushRequest
import com.telravio.deepattract.lovecoach.data.PushResponse

import retrofit2.http.Body
import retrofit2.http.POST

interface PushApiService {
    @POST("api/v1/push")
    suspend fun push(@Body body: PushRequest): PushResponse

    @POST("api/v1/engagement")
    suspend fun reportEngagement(@Body body: EngagementRequest): Map<String, Any?>
}
