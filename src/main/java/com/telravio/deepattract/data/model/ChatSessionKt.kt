/*
 * Sets the JVM class name and holds the message role string constants.
 */
@file:JvmName("ChatSessionKt")

package com.telravio.deepattract.data.model

val ROLE_USER = "user"

val ROLE_AI = "assistant"

val ROLE_SUGGESTIONS = "suggestions"
