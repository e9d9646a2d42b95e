/*
 * Shares one date-only formatter that uses the device's default locale.
 */
package com.telravio.deepattract.data.model

import java.text.SimpleDateFormat
import java.util.Locale

val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
