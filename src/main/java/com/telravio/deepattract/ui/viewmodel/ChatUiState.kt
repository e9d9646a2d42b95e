/*
 * Holds one snapshot of the chat screen's state. Messages, history sessions, edit-mode selections
 * and images live in Compose snapshot lists, so they can change in place and trigger
 * recomposition. The helper methods read those lists and currentChat to answer selection and
 * current-session checks, and they resolve the API mode string.
 */
package com.telravio.deepattract.ui.viewmodel

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import com.telravio.deepattract.data.cloud.orchestration.ChatModeResolver
import com.telravio.deepattract.data.model.ArchiveVO
import com.telravio.deepattract.data.model.ChatMessage
import com.telravio.deepattract.data.model.ChatSession
import com.telravio.deepattract.data.model.DaAttachment
import com.telravio.deepattract.data.model.DictData

data class ChatUiState(
    val chatType: Int = 2,
    val records: SnapshotStateList<ChatMessage> = mutableStateListOf(), // 当前聊天记录列表
    val inputText: String = "",
    val editMsgFlag: Int = 0, // 0 add 1 edit
    val inputMode: Int = 0, // 0 text 1 voice
    val mode: Int = 0, // 当前模式 0 normal 1 deep
    val archiveList: List<ArchiveVO>? = null,
    val historySessionLoading: Boolean = false,// 历史会话获取loading
    val historySessionList: SnapshotStateList<ChatSession> = mutableStateListOf(), // 历史会话列表
    val selectedSession: SnapshotStateList<Long> = mutableStateListOf(), // 编辑状态下选中的会话id列表
    val historySessionMode: Int = 0, // 0 normal 1 edit
    val currentChat: ChatSession? = null, // 当前是哪个会话
    val delLoading: Boolean = false, // 删除loading
    val msgListLoading: Boolean = false, // 消息列表loading
    val msgSending: ChatViewModel.StreamController? = null, // 是否正在发送消息
    val inAudio: Boolean = false, // 按住说话
    val audioText: String = "",
    val tempText: String = "",
    val touchOffset: Offset? = null, // 触摸点位置  null 表示未激活气泡
    val curActiveAction: Int = 0, // 当前是点击了哪个按钮 0 未选中 1 cancel 2 text
    val defaultChatTopics: List<DictData> = emptyList(), // 默认聊天话题列表
    val chatImg: SnapshotStateList<DaAttachment> = mutableStateListOf(), // 当前聊天的图片
    val scrollToBottomVersion: Int = 0,
    val forceScrollVersion: Int = 0,
    val scrollToBottomOnCompleteVersion: Int = 0,
) {
    /**
     * An empty history returns false, so "all selected" is never reported when there is nothing to
     * select. Otherwise it checks that every listed session id is in selectedSession. For example,
     * sessions 1 and 2 with a selection of 1, 2 and 5 give true, because extra selected ids are
     * ignored.
     */
    fun allSessionSelected() = if (historySessionList.isEmpty()) {
        false
    } else {
        historySessionList.all { selectedSession.contains(it.id) }
    }


    /**
     * A null id is never counted as selected.
     */
    fun isEditSelected(id: Long?) = if (id == null) {
        false
    } else {
        selectedSession.contains(id)
    }

    /**
     * Returns true only when id is non-null, currentChat is non-null and their ids are equal.
     */
    fun isCurrentChat(id: Long?): Boolean {
        if (id == null) {
            return false
        }
        return if (currentChat == null) {
            false
        } else {
            id == currentChat.id
        }
    }

    /**
     * effectiveMode combines the current session with the mode field, then bind maps that result
     * to an object whose prodApiType string is returned.
     */
    fun getModeStr(): String {
        return ChatModeResolver.bind(
            ChatModeResolver.effectiveMode(
                currentChat,
                mode,
            ),
        ).prodApiType
    }

}
