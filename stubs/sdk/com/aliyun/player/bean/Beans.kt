/*
 * Stand-in for the Aliyun video player SDK (a video renderer, not served by a registry this build reaches):
 * the callback payloads.
 */
package com.aliyun.player.bean

enum class InfoCode { CurrentPosition, BufferedPosition, AutoPlayStart, LoopingStart }

class InfoBean(val code: InfoCode, val extraValue: Long)

class ErrorInfo(val code: Int, val msg: String)
