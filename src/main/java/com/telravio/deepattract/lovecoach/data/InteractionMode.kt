/*
 * Lists interaction modes, each with a wire value and a display label.
 */
package com.telravio.deepattract.lovecoach.data

enum class InteractionMode(val value: String, val label: String) {
    AUTO("auto", "Auto"),
    MENTOR("mentor", "Mentor"),
    PROXY_CHAT("proxy_chat", "\u4ee3\u804a");
}
