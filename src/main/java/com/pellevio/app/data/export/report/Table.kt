/*
 * Lays out a table as a header row, striped body rows and an optional emphasised total row, with
 * column widths split by weight. height reserves one fixed 20-unit band per row plus 6 units of
 * slack, and draw walks the same bands top to bottom, so the two must change together.
 */
package com.pellevio.app.data.export.report

class Table(
    private val columns: List<Column>,
    private val rows: List<List<String>>,
    private val totalRow: List<String>? = null,
) : Block() {

    data class Column(
        val title: String,
        val weight: Float,
        val right: Boolean = false,
    )

    private val rowH = 20f

    /**
     * For example, 3 body rows plus a total row give 20 × (1 + 3 + 1) + 6 = 106.
     */
    override fun height(s: Surface, w: Float) =
        rowH * (1 + rows.size + (if (totalRow != null) 1 else 0)) + 6f

    override fun draw(s: Surface, x: Float, y: Float, w: Float) {
        val total = columns.sumOf { it.weight.toDouble() }.toFloat()
        // Column left edges, weight-distributed across the width.
        val lefts = mutableListOf<Float>()
        var cx = x
        // Each column's share is its weight over the summed weights: with w = 400 and weights 3
        // and 1, the lefts are x and x + 300.
        for (c in columns) { lefts.add(cx); cx += w * c.weight / total }

        fun cell(i: Int, text: String, yy: Float, style: TextStyle) {
            // The 8-unit inset keeps text off the next column, so the cells above are 292 and 92
            // wide.
            val cellW = w * columns[i].weight / total - 8f
            val t = s.fit(text, style, cellW)
            // Right-aligned text ends at the inset edge, 8 units short of the column boundary,
            // rather than at the boundary itself.
            val tx = if (columns[i].right) lefts[i] + cellW - s.measure(t, style) else lefts[i]
            s.text(t, tx, yy, style)
        }

        // Header band
        var ry = y
        columns.forEachIndexed { i, c -> cell(i, c.title.uppercase(), ry + 13f, Type.label) }
        ry += rowH
        s.line(x, ry - 1f, x + w, ry - 1f, Ink.RULE, 0.8f)

        // Body
        rows.forEachIndexed { idx, row ->
            if (idx % 2 == 1) s.rect(x - 4f, ry, x + w + 4f, ry + rowH, Ink.alpha(Ink.SOFT, 0.7f), 4f)
            // The first cell of each row is set in the strong style, and the others in the small
            // style recoloured to the body text colour.
            row.forEachIndexed { i, v ->
                cell(i, v, ry + 13.5f, if (i == 0) Type.smallStrong else Type.small.with(Ink.TEXT))
            }
            ry += rowH
        }

        // The dark rule sits on the top edge of the total band, separating it from the last body
        // row.
        totalRow?.let { tr ->
            s.line(x, ry, x + w, ry, Ink.NIGHT, 0.9f)
            tr.forEachIndexed { i, v -> cell(i, v, ry + 14f, Type.smallStrong.with(Ink.NIGHT)) }
        }
    }
}
