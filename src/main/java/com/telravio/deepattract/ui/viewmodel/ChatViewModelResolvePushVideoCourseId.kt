/*
 * Finds a course id for a pushed video by searching courses by title, returning null on an
 * exception, an unsuccessful result or missing data.
 */
package com.telravio.deepattract.ui.viewmodel

import android.util.Log
import com.telravio.deepattract.data.network.RetrofitClient

suspend fun ChatViewModel.resolvePushVideoCourseId(title: String): Long? {
    return try {
        val result = RetrofitClient.apiService.listCourse(
            search = title,
        )
        // An unsuccessful result, missing data or an empty list all give null.
        if (!result.isSuccess) return null
        val list = result.data ?: return null
        // Prefer an exact title match, otherwise fall back to the first result
        list.find { it.title.trim() == title }?.courseId ?: list.firstOrNull()?.courseId
    } catch (e: Exception) {
        // The exception is only logged as a warning.
        Log.w("LoveCoach", "resolvePushVideoCourseId failed: ${e.message}")
        null
    }
}
