/*
 * Drives the archive list screen by publishing ArchiveListUiState through a StateFlow and calling
 * the API through BaseViewModel's requestHttp. Loading fills the list, while set-default and
 * delete reload it after success and run the caller's callback. Selection is kept as archive ids:
 * whole-list changes swap in a new state list, and single toggles edit the current one in place.
 */
package com.telravio.deepattract.ui.viewmodel

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.toMutableStateList
import com.telravio.deepattract.data.network.RetrofitClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class ArchiveListViewModel  : BaseViewModel(){

    private val _uiState = MutableStateFlow(ArchiveListUiState())

    val uiState: StateFlow<ArchiveListUiState> = _uiState.asStateFlow()

    fun loadList(){
        // A null response becomes an empty list, so the list is non-null once loaded.
        requestHttp({RetrofitClient.apiService.listCurUserArchive(true,true)}, false){ list ->
            _uiState.update { it.copy(list = list ?: listOf()) }
        }
    }

    //切换编辑/选择
    fun changeModel(){
        // Every mode switch also clears the selection.
        _uiState.update { it.copy(editModel = !it.editModel, selectedList =  mutableStateListOf() ) }
    }

    /**
     * 全选/取消全选操作
     */
    fun allSelectChange(check: Boolean){
        _uiState.value.list ?: return
        if (check){
            // Assumes each loaded archive has an archiveId; a null one throws.
            _uiState.update { it.copy(selectedList =  it.list!!.map{it.archiveId!!}.toMutableStateList() ) }
        }else{
            _uiState.update { it.copy(selectedList =  mutableStateListOf() ) }
        }
    }

    fun setDefArchive(archiveId: Long?, suc: () -> Unit){
        if (archiveId == null){
            return
        }
        requestHttp({RetrofitClient.apiService.setDefArchive(archiveId)}){
            suc()
            loadList()
        }
    }

    fun selectChange(archiveId: Long?, check: Boolean){
        if (archiveId == null){
            return
        }
        if (check){
            // Edits the current state's list in place rather than copying the state.
            _uiState.value.selectedList.add(archiveId)
        }else{
            _uiState.value.selectedList.remove(archiveId)
        }
    }

    /**
     * 删除处理
     */
    fun delArchive(suc: () -> Unit){
        if (_uiState.value.selectedList.isEmpty()){
            alertMessage("请选择要删除的档案")
            return
        }
        requestHttp({RetrofitClient.apiService.delUserArchive(_uiState.value.selectedList)}){
            // Clears the selection and leaves edit mode before the reload.
            _uiState.update { it.copy(selectedList = mutableStateListOf(), editModel = false ) }
            loadList()
            suc()
        }
    }
}
