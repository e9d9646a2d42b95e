/*
 * Holds the two base URLs for the coach backend, which are currently identical.
 */
package com.telravio.deepattract.lovecoach

/**
 * LoveCoachConfig.kt — 恋爱教练独立配置
 */
object LoveCoachConfig {

    val bffBaseUrl: String = "https://api.example:443/v2/prod-api/"

    val pushBaseUrl: String = "https://api.example:443/v2/prod-api/"

}
