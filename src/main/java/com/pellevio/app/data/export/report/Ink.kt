/*
 * The report's colours as ARGB ints, and the series colours of its charts.
 */
package com.pellevio.app.data.export.report

/** Named report colours. */
object Ink {
    const val NIGHT = 0xFF14213D.toInt()
    const val TEXT = 0xFF3A4254.toInt()
    const val MUTED = 0xFF7A8294.toInt()
    const val RULE = 0xFFD9DDE4.toInt()
    const val SOFT = 0xFFF2F4F7.toInt()
    const val SOFT_TEAL = 0xFFE0F3F1.toInt()
    const val TEAL = 0xFF12867A.toInt()
    const val CORAL = 0xFFE4572E.toInt()
    const val WHITE = 0xFFFFFFFF.toInt()

    /** [color] with its opacity set to [a] (0..1). */
    fun alpha(color: Int, a: Float): Int = (color and 0xFFFFFF) or ((a.coerceIn(0f, 1f) * 255).toInt() shl 24)
}

/** Chart colours. */
object ChartInk {
    /** Slice colours, taken in turn. */
    val series = listOf(Ink.TEAL, Ink.CORAL, 0xFFF2A541.toInt(), 0xFF3D5A80.toInt(), 0xFF8E6C8A.toInt(), 0xFF6BAA75.toInt())
}
