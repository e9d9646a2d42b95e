/*
 * Gson type token that captures List<AiChatVideoVO> so generic lists can be deserialized.
 */
package com.telravio.deepattract.ui.viewmodel

import com.google.gson.reflect.TypeToken
import com.telravio.deepattract.data.model.AiChatVideoVO

internal class AiChatVideoListTypeToken : TypeToken<List<AiChatVideoVO>>()
