/*
 * Draws one row of a selectable archive list. It reads the item at the index and highlights it
 * when its archiveId matches the shared selection state. Clicking the row stores that item back
 * into the same state.
 */
package com.telravio.deepattract.ui.screen.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.telravio.deepattract.data.model.ArchiveVO

internal class ChooseArchiveItemContent(
    private val items: List<ArchiveVO>,
    private val selectArchive: MutableState<ArchiveVO?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val archiveVO = items[index]
        // A null selection yields false, so no row is highlighted.
        val selected = selectArchive.value?.archiveId?.equals(archiveVO.archiveId) ?: false
        // The click lambda is rebuilt only when the archive item changes.
        val onClick = remember(archiveVO) {
            {
                selectArchive.value = archiveVO
            }
        }
        ArchiveItem(
            archiveVO = archiveVO,
            isSelectedState = selected,
            onClick = onClick
        )
    }
}
