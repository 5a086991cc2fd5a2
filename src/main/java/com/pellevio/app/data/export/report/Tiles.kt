/*
 * Draws tiles in a grid filled left to right, then top to bottom, each tile a rounded card with a
 * value, an uppercase caption and an optional icon on its right. Both height and draw use the same
 * 60-unit rows and 9-unit gaps.
 */
package com.pellevio.app.data.export.report

class Tiles(
    private val tiles: List<Tile>,
    private val columns: Int = 3,
) : Block() {

    data class Tile(
        val value: String,
        val label: String,
        val icon: Icon? = null,
        val accent: Boolean = false,
    )

    private val rowH = 60f
    private val gap = 9f

    override fun height(s: Surface, w: Float): Float {
        val rows = (tiles.size + columns - 1) / columns
        // Rows round up, so 7 tiles in 3 columns give 3 × 60 + 2 × 9 + 4 = 202; with no tiles the
        // clamp drops the gap term, leaving 4.
        return rows * rowH + (rows - 1).coerceAtLeast(0) * gap + 4f
    }

    override fun draw(s: Surface, x: Float, y: Float, w: Float) {
        // Subtracting the gaps first keeps all columns equal: w = 300 and 3 columns give (300 −
        // 18) / 3 = 94.
        val cellW = (w - gap * (columns - 1)) / columns
        tiles.forEachIndexed { i, t ->
            val col = i % columns
            val row = i / columns
            val left = x + col * (cellW + gap)
            val top = y + row * (rowH + gap)
            s.rect(left, top, left + cellW, top + rowH, if (t.accent) Ink.SOFT_TEAL else Ink.SOFT, 11f)
            // An icon takes 34 units from the text width, on top of the 13-unit padding on each
            // side.
            val iconDim = if (t.icon != null) 34f else 0f
            t.icon?.let { s.icon(it, left + cellW - 38f, top + 13f, 30f) }
            // value + caption
            val tx = left + 13f
            s.text(s.fit(t.value, Type.figure, cellW - 26f - iconDim), tx, top + 30f, Type.figure)
            s.text(s.fit(t.label.uppercase(), Type.label, cellW - 26f - iconDim), tx, top + 47f, Type.label)
        }
    }
}
