/*
 * Drives the form that requests a new relationship card. On creation it fetches the current user's
 * archives into uiState, and the user picks one. submit then sends that archive's id to
 * generateRelationship and hands the returned card id to the caller. changeCurrentArchive
 * refetches the list and preselects the archive with a given id.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.ArchiveVO
import com.telravio.deepattract.data.model.SubmitRCData
import com.telravio.deepattract.data.network.RetrofitClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class LoveUpRCFormViewModel : BaseViewModel() {

    private val _uiState = MutableStateFlow(LoveUpRCFormUiState())
    val uiState = _uiState.asStateFlow()

    init {
        listCurUserArchive()
    }

    fun listCurUserArchive(
        onResult: ((List<ArchiveVO>?) -> Unit)? = null
    ) {
        requestHttp({
            RetrofitClient.apiService.listCurUserArchive(true)
        }) { rs ->
            _uiState.update { currentState ->
                currentState.copy( archiveList = rs ?: listOf() )
            }
            // Runs after the list is stored in uiState. A null response is stored as an empty
            // list, but the callback still receives the raw value, which may be null.
            onResult?.invoke(rs)
        }
    }

    fun selectArchive(
        item: ArchiveVO
    ) {
        _uiState.update { currentState ->
            currentState.copy(curArchive = item)
        }
    }

    /**
     * Submits the selected archive and passes the created card id to [function].
     */
    fun submit(function: (Long?) -> Unit) {
        // With no archive picked, the user gets an alert and no request is sent.
        if (uiState.value.curArchive == null) {
            alertMessage("请选择要分析的女生")
            return
        }
        requestHttp({
            RetrofitClient.apiService.generateRelationship(
                SubmitRCData(
                    uiState.value.curArchive!!.archiveId!!
                )
            )
        }) { rs ->
            if (rs != null) {
                function(rs.cardId)
            }
        }
    }

    fun changeCurrentArchive(archiveId: Long) {
        listCurUserArchive { rs ->
            val d = rs?.find { item ->
                item.archiveId == archiveId
            }
            // If the id is not in the fetched list, the current selection stays unchanged.
            if (d != null) {
                selectArchive(d)
            }
        }
    }
}
