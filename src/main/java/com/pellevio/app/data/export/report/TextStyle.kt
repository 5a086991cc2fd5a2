package com.pellevio.app.data.export.report

data class TextStyle(
    val face: Face,
    val size: Float,
    val color: Int,
    val weight: Int = 400,
    val tracking: Float = 0f,
) {
    fun with(color: Int) = copy(color = color)
    // Headline text containing currency symbols or arrows switches to the body face.
    fun forText(text: String): TextStyle =
        if (face == Face.HEAD && text.any { it in '\u20a0' until '\u20d0' || it in '\u2190' until '\u2200' }) copy(face = Face.BODY) else this
    val leading: Float get() = size * if (face == Face.HEAD) 1.25f else 1.45f
}
