/*
 * A small picture beside a figure or a legend row: an illustration named as domain.Pictures names
 * them, drawn square; a plain soft dot stands in when the surface has no such picture.
 */
package com.pellevio.app.data.export.report

/** An illustration by its picture name ("car", "fuel" ...). */
data class Icon(val picture: String, val mirrored: Boolean = false)

/** Draws [icon] in the [size]-point square whose top-left corner is ([x], [y]). */
fun Surface.icon(icon: Icon, x: Float, y: Float, size: Float) {
    if (!picture(icon.picture, x, y, size, size, icon.mirrored)) circle(x + size / 2, y + size / 2, size / 3, Ink.RULE)
}
