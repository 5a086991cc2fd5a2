/*
 * One piece of a report page: it says how tall it is at a width, then draws itself there.
 */
package com.pellevio.app.data.export.report

/** A report block, laid out top to bottom by the page writer. */
abstract class Block {
    /** Height in points at width [w], margin below included. */
    abstract fun height(s: Surface, w: Float): Float

    /** Draws the block with its top-left corner at ([x], [y]). */
    abstract fun draw(s: Surface, x: Float, y: Float, w: Float)
}
