/*
 * Suspends on the shared Retrofit service to list dictionary entries of type "chat_topics",
 * returning the ApiResult as received.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.ApiResult
import com.telravio.deepattract.data.model.DictData
import com.telravio.deepattract.data.network.RetrofitClient

internal suspend fun fetchDefaultChatTopic(): ApiResult<List<DictData>> =
        RetrofitClient.apiService.listDictByType("chat_topics")
