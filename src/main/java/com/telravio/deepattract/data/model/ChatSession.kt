/*
 * Models a chat session read through Gson: the type field is converted by SessionTypeJsonAdapter,
 * and showTitle builds a display title from the nested archive's name.
 */
package com.telravio.deepattract.data.model

import com.google.gson.annotations.JsonAdapter
import java.util.Date

data class ChatSession(
    val id: Long?,
    val userId: Long?,
    val archiveId: Long?,
    val title: String? = null,
    val time: Date? = null,
    val sex: String? = null,
    val age: String? = null,
    val relation: String? = null,
    val status: Int? = null,

    @JsonAdapter(SessionTypeJsonAdapter::class)
    val type: Int = 0,
    val archive: ArchiveVO? = null, // Nested ArchiveVO object
    val timeFormat: String?
) {
    // Chat title, prefixed with the archive name when it has one
    val showTitle: String
        get() {
            val archiveName = archive?.name
            // A null, empty or whitespace archive name drops the prefix, so archive name "Team"
            // with a null title gives "Team - 新对话".
            return if (!archiveName.isNullOrBlank()) {
                "$archiveName - ${title ?: "新对话"}"
            } else {
                title ?: "新对话"
            }
        }
}
