/*
 * Asks the API service for the user's chat session list and returns its ApiResult unchanged, with
 * no caching or error handling.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.ApiResult
import com.telravio.deepattract.data.model.ChatSession
import com.telravio.deepattract.data.network.RetrofitClient

suspend fun ChatViewModel.fetchHistorySessions(): ApiResult<List<ChatSession>> = RetrofitClient.apiService.listUserChatSession()
