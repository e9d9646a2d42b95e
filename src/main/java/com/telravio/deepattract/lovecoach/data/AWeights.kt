/*
 * Holds five float weights whose defaults add up to exactly 1.0.
 */
package com.telravio.deepattract.lovecoach.data

data class AWeights(
    val I: Float = 0.18f,
    val L: Float = 0.22f,
    val F: Float = 0.32f,
    val S: Float = 0.10f,
    val U: Float = 0.18f
)
