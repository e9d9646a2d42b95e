/*
 * Combines a nullable header, an action and sections s01 through s07, so any part may be absent.
 */
package com.telravio.deepattract.data.model

data class RCRapport(
    val action: RCAction?,
    val header: RCHeader?,
    val s01: RCS01?,
    val s02: RCS02?,
    val s03: RCS03?,
    val s04: RCS04?,
    val s05: RCS05?,
    val s06: RCS06?,
    val s07: RCS07?
)
