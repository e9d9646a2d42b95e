/*
 * Immutable pairing of a name with a float value; as a data class it gets value equality.
 */
package com.telravio.deepattract.ui.component

data class RadarData(val name: String, val value: Float)
