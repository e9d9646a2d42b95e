/*
 * Gives callers one entry point for coaching. Media uploads and engagement reports go straight to
 * ApiClient, while turns are routed to a TurnOrchestrator cached per user and target, so its
 * multi-turn context survives between calls.
 */
package com.telravio.deepattract.lovecoach

import android.content.Context
import com.telravio.deepattract.lovecoach.data.EngagementRequest
import com.telravio.deepattract.lovecoach.data.TurnResult
import com.telravio.deepattract.lovecoach.data.UserTurn
import com.telravio.deepattract.lovecoach.network.ApiClient
import com.telravio.deepattract.lovecoach.network.MediaUploadResponse
import com.telravio.deepattract.lovecoach.orchestration.TurnOrchestrator

/**
 * LoveCoachRepository.kt — 数据仓库
 *
 * 封装所有数据源，为 ViewModel 提供数据接口
 */

object LoveCoachRepository {

    /** userId_targetId → TurnOrchestrator 映射（同会话复用） */
    private val orchestrators = mutableMapOf<String, TurnOrchestrator>()

    /**
     * Keys join the ids with an underscore, so user u1 and target t2 give u1_t2. The first call
     * creates the orchestrator, and later calls return the same one.
     */
    fun orchestrator(userId: String, targetId: String): TurnOrchestrator {
        val key = "${userId}_${targetId}"
        return orchestrators.getOrPut(key) {
            TurnOrchestrator(userId, targetId)
        }
    }
    suspend fun uploadMedia(context: Context, localUri: String): MediaUploadResponse =
        ApiClient.uploadMedia(context, localUri)

    /**
     * Passes the body through unchanged and returns ApiClient's response map as given.
     */
    suspend fun reportEngagement(body: EngagementRequest): Map<String, Any> =
        ApiClient.reportEngagement(body)

    /**
     * 完整对话流程（委托给 TurnOrchestrator，多轮上下文自动管理）
     */
    suspend fun sendTurn(
        userId: String,
        targetId: String,
        turn: UserTurn,
        mode: String = "auto",
        onStreamStarted: (() -> Unit)? = null,
        onThoughtChunk: ((String) -> Unit)? = null,
        onStreamChunk: ((String) -> Unit)? = null,
    ): TurnResult = orchestrator(userId, targetId)
        .sendTurn(
            turn,
            mode,
            onStreamStarted = onStreamStarted,
            onThoughtChunk = onThoughtChunk,
            onStreamChunk = onStreamChunk,
        )
}
