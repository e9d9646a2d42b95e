/*
 * Holds one help document; only subTitle, classifyLabel, content and createAt may be null.
 */
package com.telravio.deepattract.data.model

data class HelpDocVO(
  val helpDocId: Long,
  val title: String,
  val subTitle: String?,
  val classify: String,
  val classifyLabel: String?,
  val content: String?,
  val state: Int,
  val sort: Int,
  val createAt: String?
)
