/*
 * Draws a rounded panel of label/value rows, with the value column starting labelWidth past the
 * left padding. The value wrap width is computed the same way in `height` and `draw`, so the
 * measured height matches the drawn rows. Each row is 13 per value line plus 6 spacing, and the
 * block adds 8 below the panel.
 */
package com.pellevio.app.data.export.report

import java.util.Locale

/**
 * Labelled facts as an aligned grid: each label sits in a fixed-width column,
 * so the values line up across rows. Long values wrap inside their column.
 */
class Facts(
    private val rows: List<Pair<String, String>>,
    private val title: String? = null,
    private val background: Int = Ink.SOFT,
    private val labelWidth: Float = 150f,
) : Block() {
    private val pad = 14f

    private fun valueLines(s: Surface, w: Float, v: String) = s.wrap(
        v, Type.smallStrong, w - pad * 2 - labelWidth,
    )

    /**
     * Two rows whose values wrap to 1 and 2 lines, with a title, give 28+18 + (19+32) + 8 = 105.
     */
    override fun height(s: Surface, w: Float): Float {
        val h = pad * 2 + if (title != null) 18f else 0f
        var rowsHeight = 0.0
        rows.forEach { (_, v) -> rowsHeight += valueLines(s, w, v).size * 13.0 + 6.0 }
        return h + rowsHeight.toFloat() + 8f
    }

    override fun draw(s: Surface, x: Float, y: Float, w: Float) {
        // The trailing 8 is margin outside the panel, so the background stops short of it.
        val h = height(s, w) - 8f
        s.rect(x, y, x + w, y + h, background, radius = 12f)
        var ry = y + pad
        title?.let {
            s.text(it.uppercase(Locale.ROOT), x + pad, ry + 10f, Type.label)
            ry += 18f
        }
        rows.forEachIndexed { i, (l, v) ->
            val lines = valueLines(s, w, v)
            s.text(s.fit(l, Type.small, labelWidth - 10f), x + pad, ry + 11f, Type.small)
            lines.forEachIndexed { n, line ->
                s.text(line, x + pad + labelWidth, ry + 11f + n * 13f, Type.smallStrong)
            }
            ry += lines.size * 13f + 6f
            // Rules go only between rows, never below the last one.
            if (i != rows.lastIndex) {
                s.line(x + pad, ry - 1f, x + w - pad, ry - 1f, Ink.alpha(Ink.RULE, 0.8f), 0.6f)
            }
        }
    }
}
