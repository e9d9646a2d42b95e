package com.telravio.deepattract.ui.screen.home

import com.telravio.deepattract.data.model.ChatSession

class DrawerSessionContentType(private val items: List<ChatSession>) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        // the item is only looked up; sessions have no content type
        items[index]
        // A null content type puts every session row in one shared type.
        return null
    }
}
