/*
 * Describes one named dimension, with every field nullable and score and trend kept as strings.
 */
package com.telravio.deepattract.data.model

data class RCDim(
    val description:String?,
    val example:String?,
    val name:String?,
    val score:String?,
    val trend:String?
)
