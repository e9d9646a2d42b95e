package com.telravio.deepattract.ui.screen.archive

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

/**
 * Supplies the pause-or-dispose result for a resume/pause effect. Its callback only casts the
 * scope to LifecycleOwner, which throws ClassCastException otherwise.
 */
class ArchiveListPauseOrDisposeResult(
    private val scope: LifecycleResumePauseEffectScope,
) : LifecyclePauseOrDisposeEffectResult {
    override fun runPauseOrOnDisposeEffect() {
        scope as LifecycleOwner
    }
}
