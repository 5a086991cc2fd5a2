/*
 * Draws a ring chart of proportional slices beside a legend that lists each slice's colour swatch,
 * optional icon, label, right-aligned amount, percentage and optional sub-text. The height comes
 * from the taller of the ring or the legend rows. `draw` first lays a full soft track, then one
 * coloured arc per slice, then centred text inside the ring, then the legend. Both passes index
 * colours by slice position, so each legend swatch matches its arc.
 */
package com.pellevio.app.data.export.report

import java.util.Locale

/**
 * A proportional ring chart with a labelled legend beside it, each slice's
 * share and value printed too. The ring is drawn one arc per slice over a
 * track.
 */
class Donut(
    private val slices: List<Slice>,
    private val centreValue: String,
    private val centreLabel: String,
    private val valueText: (Double) -> String,
) : Block() {
    data class Slice(
        val label: String,
        val value: Double,
        val icon: Icon? = null,
        val sub: String? = null,
    )

    private val r = 52f

    /**
     * The ring needs r*2+16 = 120 and each legend row 26; five slices give 5*26+8 = 138, so the
     * block is 138+8 = 146 tall.
     */
    override fun height(s: Surface, w: Float) =
        maxOf(r * 2 + 16f, slices.size * 26f + 8f) + 8f

    override fun draw(s: Surface, x: Float, y: Float, w: Float) {
        // Floor the total so an all-zero chart doesn't divide by zero.
        val total = slices.sumOf { it.value }.coerceAtLeast(1e-9)

        val cx = x + r + 10f
        val cy = y + r + 8f
        s.arc(cx, cy, r, 0f, 360f, Ink.SOFT, width = 16f)

        var start = 0f
        slices.forEachIndexed { i, slice ->
            val sweep = (slice.value / total * 360f).toFloat()
            // Slices under half a degree get no arc, since subtracting the 1.2 gap would leave
            // nothing or a negative sweep.
            if (sweep > 0.5f) {
                // Each arc is drawn slightly short, leaving a small gap before the next slice.
                s.arc(
                    cx, cy, r, start, sweep - 1.2f,
                    ChartInk.series[i % ChartInk.series.size],
                    width = 16f,
                )
            }
            // The start always advances by the full sweep, even for a skipped slice, so later
            // slices keep their true angles; the second slice above starts at 270.
            start += sweep
        }
        val centreStyle = TextStyle(Face.HEAD, 14f, Ink.NIGHT, 700).forText(centreValue)
        s.text(centreValue, cx - s.measure(centreValue, centreStyle) / 2, cy + 2f, centreStyle)
        s.text(
            centreLabel.uppercase(Locale.ROOT),
            cx - s.measure(centreLabel.uppercase(Locale.ROOT), Type.label) / 2, cy + 14f, Type.label,
        )

        // ── Legend ──────────────────────────────────────────────────────
        val lx = x + r * 2 + 34f
        val right = x + w
        var ly = y + 8f
        slices.forEachIndexed { i, slice ->
            s.rect(lx, ly + 4f, lx + 10f, ly + 14f, ChartInk.series[i % ChartInk.series.size], radius = 3f)
            // Optional icon drawn beside the swatch.
            slice.icon?.let { s.icon(it, lx + 15f, ly, size = 18f) }
            val labelX = lx + if (slice.icon != null) 38f else 16f
            // Each share is rounded on its own, so the printed percentages can total slightly more
            // or less than 100.
            val pct = "${Math.round(slice.value / total * 100)}%"
            val amount = valueText(slice.value)
            s.text(amount, right - s.measure(amount, Type.smallStrong), ly + 12f, Type.smallStrong)
            // The label is trimmed to the space left of the amount plus a 10-point gap, so the two
            // never overlap.
            s.text(
                s.fit(slice.label, Type.smallStrong, right - labelX - s.measure(amount, Type.smallStrong) - 10f),
                labelX, ly + 12f, Type.smallStrong,
            )
            s.text(
                s.fit(listOfNotNull(pct, slice.sub).joinToString(" · "), Type.tiny, right - labelX),
                labelX, ly + 22f, Type.tiny,
            )
            ly += 26f
        }
    }
}
