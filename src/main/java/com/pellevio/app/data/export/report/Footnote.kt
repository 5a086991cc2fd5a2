/*
 * Draws wrapped small text, one leading per line, with 6 extra below.
 */
package com.pellevio.app.data.export.report

/** A small, wrapped note. */
class Footnote(private val text: String) : Block() {
    override fun height(s: Surface, w: Float): Float {
        return s.wrap(text, Type.small, w).size * Type.small.leading + 6f
    }

    override fun draw(s: Surface, x: Float, y: Float, w: Float) {
        var ty = y
        for (line in s.wrap(text, Type.small, w)) {
            // The baseline moves down before each line, so the first line's text sits inside the
            // block.
            ty += Type.small.leading
            s.text(line, x, ty, Type.small)
        }
    }
}
