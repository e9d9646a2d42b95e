/*
 * Persists a JSON profile snapshot and an integer version per scope in the app's preferences
 * DataStore, with each scope's keys built from a sanitized scope name. Reads take the first
 * emitted preferences value. Writes run inside one edit transaction that deep-merges a patch into
 * the stored object. migrateScope copies one scope into another by chaining getSnapshot,
 * getVersion and mergePatch.
 */
package com.telravio.deepattract.data.cloud.profile

import android.content.Context

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.telravio.deepattract.data.local.dataStore

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class ProfileStore(
    private val context: Context
) {
    // The legacy scope also falls back to the unscoped keys written before scopes existed.
    suspend fun getSnapshot(scope: String = LEGACY_SCOPE): JsonObject? = readSnapshot(scope) ?: run {
        if (scope == LEGACY_SCOPE) {
            readLegacySnapshot()
        } else {
            null
        }
    }

    /**
     * Returns 0 when no version is stored, which migrateScope treats as "no version".
     */
    suspend fun getVersion(scope: String = LEGACY_SCOPE): Int = context.dataStore.data
        .map { prefs -> prefs[versionKey(scope)] }
        .first() ?: run {
            if (scope == LEGACY_SCOPE) {
                context.dataStore.data
                    .map { prefs -> prefs[KEY_VERSION_LEGACY] ?: 0 }
                    .first()
            } else {
                0
            }
        }

    suspend fun mergePatch(
        scope: String,
        patch: JsonObject?,
        newVersion: Int?
    ) {
        if (patch == null && newVersion == null) return
        context.dataStore.edit { prefs ->
            val existing = prefs[snapshotKey(scope)]?.let { parseJson(it) ?: JsonObject() } ?: if (scope == LEGACY_SCOPE) {
                prefs[KEY_SNAPSHOT_LEGACY]?.let { parseJson(it) }
            } else {
                null
            } ?: JsonObject()
            if (patch != null) {
                deepMerge(existing, patch)
                // The merged result always goes under the scoped key, leaving the legacy entry as
                // it was.
                prefs[snapshotKey(scope)] = existing.toString()
            }
            if (newVersion != null) {
                prefs[versionKey(scope)] = newVersion
            }
        }
    }

    suspend fun migrateScope(fromScope: String, toScope: String) {
        if (fromScope == toScope) return
        val sourceSnapshot = getSnapshot(fromScope) ?: return
        val sourceVersion = getVersion(fromScope)
        mergePatch(
            scope = toScope,
            patch = sourceSnapshot,
            newVersion = sourceVersion.takeIf { it > 0 }
        )
    }

    private suspend fun readSnapshot(scope: String): JsonObject? = context.dataStore.data
        .map { prefs -> prefs[snapshotKey(scope)] }
        .first()
        ?.let { parseJson(it) }

    private suspend fun readLegacySnapshot(): JsonObject? = context.dataStore.data
        .map { prefs -> prefs[KEY_SNAPSHOT_LEGACY] }
        .first()
        ?.let { parseJson(it) }

    /**
     * Text that is not JSON, or is JSON but not an object such as an array, yields null.
     */
    private fun parseJson(json: String): JsonObject? = try {
        JsonParser.parseString(json).asJsonObject
    } catch (_: Exception) {
        null
    }

    /**
     * Mutates target in place: nested objects merge recursively, and any other value replaces. For
     * example, {"a":{"x":1,"y":2}} patched with {"a":{"y":3},"b":[1]} becomes
     * {"a":{"x":1,"y":3},"b":[1]}.
     */
    private fun deepMerge(target: JsonObject, patch: JsonObject) {
        patch.entrySet().forEach { (key, patchValue) ->
            val targetValue = target.get(key)
            if (patchValue.isJsonObject &&
                targetValue?.isJsonObject == true
            ) {
                deepMerge(
                    target = targetValue.asJsonObject,
                    patch = patchValue.asJsonObject
                )
            } else {
                target.add(key, patchValue)
            }
        }
    }

    companion object {
        private const val LEGACY_SCOPE = "legacy"

        private fun snapshotKey(scope: String) = stringPreferencesKey(
            "lovecoach_profile_snapshot_${scope.safeScope()}"
        )

        private fun versionKey(scope: String) = intPreferencesKey(
            "lovecoach_profile_version_${scope.safeScope()}"
        )

        /**
         * Each character outside letters, digits, underscore and hyphen becomes an underscore, so
         * "user@1" and "user#1" share the key suffix "user_1".
         */
        private fun String.safeScope(): String = replace(Regex("[^a-zA-Z0-9_-]"), "_")

        private val KEY_SNAPSHOT_LEGACY = stringPreferencesKey("lovecoach_profile_snapshot")
        private val KEY_VERSION_LEGACY = intPreferencesKey("lovecoach_profile_version")
    }
}
