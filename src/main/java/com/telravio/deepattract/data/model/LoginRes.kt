/*
 * Login result with all fields non-null, including a token and a java.util.Date expireDate.
 */
package com.telravio.deepattract.data.model

import java.util.Date

data class LoginRes(
  val userId: Long,
  val nickname: String,
  val phone: String,
  val token: String,
  val expireDate: Date
)
