/*
 * Turns a key function that takes an index and a session into one that needs only the index.
 */
package com.telravio.deepattract.ui.screen.home

import com.telravio.deepattract.data.model.ChatSession

class DrawerSessionKey(private val key: (Int, ChatSession) -> Any, private val items: List<ChatSession>) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any {
        return key.invoke(index, items[index])
    }
}
