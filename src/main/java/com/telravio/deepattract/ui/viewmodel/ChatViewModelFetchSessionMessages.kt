/*
 * Loads one session's messages from the API service by its id; a null id throws at the !! before
 * any request is sent.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.ApiResult
import com.telravio.deepattract.data.model.ChatMessage
import com.telravio.deepattract.data.model.ChatSession
import com.telravio.deepattract.data.network.RetrofitClient

suspend fun ChatViewModel.fetchSessionMessages(item: ChatSession): ApiResult<List<ChatMessage>> = RetrofitClient.apiService.listSessionMessages(item.id!!)
