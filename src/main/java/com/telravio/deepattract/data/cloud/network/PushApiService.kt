/*
 * Declares two Retrofit suspend POST calls, one sending a push request and one sending an
 * engagement event, each returning the decoded response; EngagementReporter uses the engagement
 * call.
 */
package com.telravio.deepattract.data.cloud.network

import com.telravio.deepattract.data.cloud.model.EngagementRequest
import com.telravio.deepattract.data.cloud.model.EngagementResponse
import com.telravio.deepattract.data.cloud.model.PushRequest
import com.telravio.deepattract.data.cloud.model.PushResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface PushApiService {
    @POST("api/v1/push")
    suspend fun push(@Body request: PushRequest): PushResponse

    @POST("api/v1/engagement")
    suspend fun engagement(@Body request: EngagementRequest): EngagementResponse
}
