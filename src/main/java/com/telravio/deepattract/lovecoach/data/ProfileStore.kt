/*
 * Keeps a per-user profile snapshot as JSON in MMKV, with an integer version under a separate key.
 * ensureInitialized seeds it once, buildSnapshotForRequest reads both values, and applyPatch
 * deep-merges a patch and keeps the higher version.
 */
package com.telravio.deepattract.lovecoach.data

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV

class ProfileStore(
    private val userId: String,
    private val targetId: String,
    private val mmkv: MMKV = MMKV.defaultMMKV()
) {
    private val gson = Gson()
    /**
     * Both keys depend only on userId, so targetId matters only when the snapshot is first seeded.
     */
    private val snapshotKey = "profile_snapshot_$userId"
    private val versionKey = "profile_version_$userId"

    fun ensureInitialized(mode: String) {
        if (mmkv.containsKey(snapshotKey)) return
        val snapshot = mapOf(
            "interaction_mode" to mode,
            "active_target_id" to targetId
        )
        mmkv.encode(snapshotKey, gson.toJson(snapshot))
        mmkv.encode(versionKey, 0)
    }

    fun buildSnapshotForRequest(): Pair<Map<String, Any>, Int> {
        val snapshot = loadSnapshot()
        val version = mmkv.decodeInt(versionKey, 0)
        return snapshot to version
    }

    fun applyPatch(meta: Map<String, Any>) {
        @Suppress("UNCHECKED_CAST")
        val patch = meta["profile_patch"] as? Map<String, Any>
        if (patch.isNullOrEmpty()) return
        // A missing or unparsable version counts as 0; for example, "7" gives 7 and "x" gives 0.
        val version = when (val raw = meta["profile_version"]) {
            is Number -> raw.toInt()
            is String -> raw.toIntOrNull() ?: 0
            else -> 0
        }
        val current = mmkv.decodeInt(versionKey, 0)
        val merged = deepMerge(loadSnapshot(), patch)
        mmkv.encode(snapshotKey, gson.toJson(merged))
        // The stored version never decreases: a stored 5 with patch version 3 stays 5, but the
        // patch is still merged.
        mmkv.encode(versionKey, maxOf(current, version))
    }

    private fun loadSnapshot(): Map<String, Any> {
        val raw = mmkv.decodeString(snapshotKey) ?: return emptyMap()
        val type = object : TypeToken<Map<String, Any>>() {}.type
        // Gson reads JSON numbers into a Map<String, Any> as Double, so a stored 1 comes back as
        // 1.0.
        return gson.fromJson(raw, type) ?: emptyMap()
    }

    /**
     * Nested maps merge key by key, and any other value replaces the old one; for example,
     * {a:{x:1}} patched with {a:{y:2}} gives {a:{x:1,y:2}}.
     */
    private fun deepMerge(base: Map<String, Any>, patch: Map<String, Any>): Map<String, Any> {
        val result = base.toMutableMap()
        for ((key, value) in patch) {
            val existing = result[key]
            @Suppress("UNCHECKED_CAST")
            if (existing is Map<*, *> && value is Map<*, *>) {
                result[key] = deepMerge(existing as Map<String, Any>, value as Map<String, Any>)
            } else {
                result[key] = value
            }
        }
        return result
    }
}
