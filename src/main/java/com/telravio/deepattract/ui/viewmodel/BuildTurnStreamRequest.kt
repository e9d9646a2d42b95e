/*
 * Builds the request for one streamed chat turn. It first stores the chosen interaction mode for
 * the profile scope and target, then loads that scope's profile snapshot and version. It applies
 * the mode binding to the snapshot and packs everything with the controller's message and media
 * into a TurnStreamRequest.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.cloud.CloudUserIdResolver
import com.telravio.deepattract.data.cloud.model.TurnStreamRequest
import com.telravio.deepattract.data.cloud.orchestration.ChatModeResolver
import com.telravio.deepattract.data.cloud.orchestration.TranscriptBuilder
import com.telravio.deepattract.data.model.ChatMessage

internal suspend fun ChatViewModel.buildTurnStreamRequest(
        profileScope: String,
        targetId: String,
        modeIndex: Int,
        binding: ChatModeResolver.Binding,
        controller: ChatViewModel.LoveCoachMsgController,
        historyRecords: List<ChatMessage>
    ): TurnStreamRequest {
        turnOrchestrator.updateInteractionMode(profileScope, targetId, modeIndex)
        // The snapshot is passed through the binding before it is sent, but the version read next
        // is used as loaded.
        val profileSnapshot = ChatModeResolver.applyToProfileSnapshot(
            turnOrchestrator.loadProfileSnapshot(profileScope),
            binding
        )
        val profileVersion = turnOrchestrator.loadProfileVersion(profileScope)
        // A transcript that builds to blank text is sent as null rather than as an empty string.
        return TurnStreamRequest(
            userId = CloudUserIdResolver.resolve(),
            message = controller.userMessageText,
            mediaIds = controller.mediaIds,
            mode = binding.bffMode,
            targetId = targetId,
            profileSnapshot = profileSnapshot,
            profileVersion = profileVersion,
            recentTranscript = TranscriptBuilder.build(historyRecords).ifBlank { null }
        )
    }
