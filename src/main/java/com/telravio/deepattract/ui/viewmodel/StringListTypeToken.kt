/*
 * Gson type token that captures List<String> for deserializing string lists.
 */
package com.telravio.deepattract.ui.viewmodel

import com.google.gson.reflect.TypeToken

internal class StringListTypeToken : TypeToken<List<String>>()
