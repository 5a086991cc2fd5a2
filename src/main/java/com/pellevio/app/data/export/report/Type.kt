/*
 * The report's text styles.
 */
package com.pellevio.app.data.export.report

/** Named report text styles. */
object Type {
    /**
     * HEAD serves title, heading and figure and BODY the four smaller styles; of all seven, only
     * label passes a tracking value.
     */
    val title = TextStyle(Face.HEAD, 20f, Ink.NIGHT, 700)
    val heading = TextStyle(Face.HEAD, 12f, Ink.NIGHT, 700)
    val figure = TextStyle(Face.HEAD, 16f, Ink.NIGHT, 700)
    val label = TextStyle(Face.BODY, 7f, Ink.MUTED, 700, tracking = 0.06f)
    val small = TextStyle(Face.BODY, 9f, Ink.MUTED)
    val smallStrong = TextStyle(Face.BODY, 9f, Ink.NIGHT, 700)
    val tiny = TextStyle(Face.BODY, 7f, Ink.MUTED)
}
