@file:JvmName("SurfaceKt")

package com.pellevio.app.data.export.report

// Pack the words of [text] into lines no wider than [width]; every line is
// then passed through [fit] so nothing overflows.
fun Surface.wrap(text: String, style: TextStyle, width: Float): List<String> {
    val out = mutableListOf<String>()
    for (rawLine in text.split(*charArrayOf())) {
        val words = rawLine.split(*charArrayOf()).filter { it.isNotEmpty() }
        var line = ""
        for (word in words) {
            val candidate = if (line.isEmpty()) word else "$line $word"
            if (measure(candidate, style) <= width || line.isEmpty()) {
                line = candidate
            } else {
                out.add(line)
                line = word
            }
        }
        out.add(line)
    }
    return out.map { fit(it, style, width) }
}

// Truncate a single line to fit [width].
fun Surface.fit(text: String, style: TextStyle, width: Float): String {
    if (measure(text, style) <= width) return text
    var t = text
    while (t.length > 1 && measure(t + "", style) > width) t = t.dropLast(1)
    return t.trimEnd() + ""
}
