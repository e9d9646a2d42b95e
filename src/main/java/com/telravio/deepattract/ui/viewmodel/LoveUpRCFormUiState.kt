/*
 * State for the card form: the fetched archives and the one currently picked.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.ArchiveVO

data class LoveUpRCFormUiState(
    val archiveList: List<ArchiveVO>? = null,
    val curArchive: ArchiveVO? = null,
)
