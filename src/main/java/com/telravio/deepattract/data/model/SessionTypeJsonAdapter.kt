/*
 * Gson deserializer that turns a session type, sent as a JSON number or a string, into a mode
 * index through ChatModeResolver; null and other input yield 0.
 */
package com.telravio.deepattract.data.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.telravio.deepattract.data.cloud.orchestration.ChatModeResolver
import java.lang.reflect.Type

/**
 * 聊天 session type 反序列化统一为当前会话模式索引。
 * 数字和字符串两种形式都兼容，其余情况返回 0。
 */
class SessionTypeJsonAdapter : JsonDeserializer<Int> {
 override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Int {
  if (json == null || json.isJsonNull) return 0
  // Arrays and objects also fall back to 0 instead of throwing.
  if (!json.isJsonPrimitive) return 0
  val prim = json.asJsonPrimitive
  return when {
   prim.isNumber -> ChatModeResolver.normalizeIndex(prim.asInt)
   prim.isString -> ChatModeResolver.fromProdApiType(prim.asString)
   else -> 0
  }
 }
}
