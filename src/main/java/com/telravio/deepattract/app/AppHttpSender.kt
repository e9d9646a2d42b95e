/*
 * Launches a backend call in the owning view model's scope and routes its outcome to callbacks: a
 * success reply goes to okFun, and a non-success reply or any thrown exception goes to failedFun.
 * finalFun runs in every case, and handleError turns a failure into the text a screen shows.
 */
package com.telravio.deepattract.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telravio.deepattract.data.model.ApiResult
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import retrofit2.HttpException

/** Runs a view model's backend calls in its scope and turns their failures into text for the screens. */
class AppHttpSender(private val vm: ViewModel) {

    fun <T> requestHttp(
        apiFun: suspend () -> ApiResult<T>,
        finalFun: () -> Unit,
        failedFun: (Exception) -> Unit,
        okFun: (T) -> Unit,
    ) {
        vm.viewModelScope.launch {
            try {
                val result = apiFun()
                @Suppress("UNCHECKED_CAST")
                if (result.isSuccess) okFun(result.data as T) else failedFun(ServerException(result))
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the view model's scope stops the call instead of
                // being reported as a failure.
                throw e
            } catch (e: Exception) {
                failedFun(e)
            } finally {
                finalFun()
            }
        }
    }

    fun handleError(e: Exception): String = when (e) {
        is ServerException -> e.message ?: "请求失败"
        is HttpException -> if (e.code() == 401) "登录已过期，请重新登录" else "服务器错误（${e.code()}）"
        is IOException -> "网络连接失败，请检查网络"
        else -> e.message ?: "请求失败"
    }
}
