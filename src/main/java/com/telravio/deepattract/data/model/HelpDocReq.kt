/*
 * Request holding one optional classify value, which defaults to null when omitted.
 */
package com.telravio.deepattract.data.model

data class HelpDocReq(
  val classify: String? = null
)
