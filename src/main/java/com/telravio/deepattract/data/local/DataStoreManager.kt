/*
 * Stores app settings in a Preferences DataStore reached through context.dataStore: the login
 * token, a first-launch marker, an OAID, privacy-agreement consent and search history. Each read
 * takes the first snapshot of the data flow and returns it; each write goes through edit. Token
 * writes and clears also update the in-memory TokenHolder first.
 */
package com.telravio.deepattract.data.local

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class DataStoreManager(private val context: Context) {

    companion object {
        private val KEY_TOKEN = stringPreferencesKey("token")
        /**
         * This is a string key, but isFirstFirstLaunch only checks whether it is present, not what
         * it holds.
         */
        private val KEY_FIRST_LAUNCH = stringPreferencesKey("key_first_launch")
        private val KEY_OAID = stringPreferencesKey("oaid")

        private val KEY_SEARCH_HISTORY = stringPreferencesKey("search_history")
        private val KEY_AGREEMENT_ACCEPTED = booleanPreferencesKey("agreement_accepted")
    }

    /** 判断是否首次启动 */
    suspend fun isFirstFirstLaunch(): Boolean {
        val value = context.dataStore.data.map { preferences ->
            preferences[KEY_FIRST_LAUNCH]
        }.first()
        // Any stored value counts as already launched; only a missing key gives true.
        return value == null
    }

    /** 保存首次启动标志 */
    suspend fun setFirstLaunch(value: String = "1") {
        context.dataStore.edit { preferences ->
            preferences[KEY_FIRST_LAUNCH] = value
        }
    }

    /** 保存Token */
    suspend fun saveToken(token: String) {
        // TokenHolder is updated before the disk write, so it holds the new token even while edit
        // is still running.
        TokenHolder.token = token
        context.dataStore.edit { preferences ->
            preferences[KEY_TOKEN] = token
        }
    }

    /** 清除Token */
    suspend fun clearToken() {
        TokenHolder.clearToken()
        context.dataStore.edit { preferences ->
            preferences.remove(KEY_TOKEN)
        }
    }

    /** 获取Token */
    suspend fun getToken(): String? {
        return context.dataStore.data.map { preferences ->
            preferences[KEY_TOKEN]
        }.first()
    }

    /** 判断是否已登录 */
    suspend fun isLoggedIn(): Boolean = getToken() != null

    /** 清除所有数据 */
    suspend fun clearAll() {
        TokenHolder.clearToken()
        // Clearing every key also drops the agreement and first-launch flags, so both report their
        // fresh-install values afterwards.
        context.dataStore.edit { it.clear() }
    }

    /** 存储 OAID */
    suspend fun saveOaid(oaid: String) {
        context.dataStore.edit { preferences ->
            preferences[KEY_OAID] = oaid
        }
    }

    /** 获取 OAID */
    suspend fun getOaid(): String? {
        return context.dataStore.data.map { preferences ->
            preferences[KEY_OAID]
        }.first()
    }

    /** 隐私协议是否已同意 */
    suspend fun isAgreementAccepted(): Boolean {
        // A missing key reads as false, so consent counts as not given until setAgreementAccepted
        // runs.
        return context.dataStore.data.map { it[KEY_AGREEMENT_ACCEPTED] ?: false }.first()
    }

    /** 标记隐私协议已同意 */
    suspend fun setAgreementAccepted() {
        context.dataStore.edit { it[KEY_AGREEMENT_ACCEPTED] = true }
    }

    /** 保存搜索历史（JSON 数组字符串） */
    suspend fun saveSearchHistory(history: List<String>) {
        // The whole list is written as one JSON array string under a single key, replacing any
        // earlier history.
        val json = Gson().toJson(history)
        context.dataStore.edit { it[KEY_SEARCH_HISTORY] = json }
    }

    /** 获取搜索历史 */
    suspend fun getSearchHistory(): List<String> {
        val json = context.dataStore.data.map { it[KEY_SEARCH_HISTORY] }.first()
        return if (json != null) {
            try {
                val type = object : TypeToken<List<String>>() {}.type
                // If the stored JSON is the literal null, !! throws, and the catch turns that into
                // an empty list as well.
                Gson().fromJson<List<String>>(json, type)!!
            } catch (e: Exception) {
                emptyList()
            }
        } else {
            emptyList()
        }
    }
}
