package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.ApiResult
import com.telravio.deepattract.data.model.Course
import com.telravio.deepattract.data.network.RetrofitClient

/**
 * Loads the courses matching the given ids, with id_empty passed as true.
 */
internal suspend fun fetchChatPushCourses(ids: List<Long>): ApiResult<List<Course>> =
        RetrofitClient.apiService.listCourse(id_empty = true, ids = ids)
