package com.telravio.deepattract.ui.viewmodel

// Ignores the result and runs the given action.
fun delUserDevicesCallback(load:()->Unit): (result: Any) -> Unit = {
    load()
}
