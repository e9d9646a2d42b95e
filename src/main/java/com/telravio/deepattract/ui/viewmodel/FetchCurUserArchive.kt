/*
 * Suspends on the shared Retrofit service calling listCurUserArchive with true, returning its
 * ApiResult of ArchiveVO lists unchanged to callers.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.ApiResult
import com.telravio.deepattract.data.model.ArchiveVO
import com.telravio.deepattract.data.network.RetrofitClient

internal suspend fun fetchCurUserArchive(): ApiResult<List<ArchiveVO>> =
        RetrofitClient.apiService.listCurUserArchive(true)
