package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.ApiResult
import com.telravio.deepattract.data.model.Course
import com.telravio.deepattract.data.network.RetrofitClient

/**
 * Loads the courses matching the given ids, through courseIds.
 */
internal suspend fun fetchChatPushCourses(ids: List<Long>): ApiResult<List<Course>> =
        RetrofitClient.apiService.listCourse(courseIds = ids)
