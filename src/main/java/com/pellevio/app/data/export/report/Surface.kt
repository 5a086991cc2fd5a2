package com.pellevio.app.data.export.report

// The minimal set of primitives the report layout can draw with.
interface Surface {

    fun measure(text: String, style: TextStyle): Float

    /** Draw one line of text at (x, baseline). */
    fun text(text: String, x: Float, baseline: Float, style: TextStyle)

    fun rect(l: Float, t: Float, r: Float, b: Float, color: Int, radius: Float = 0f)

    fun strokeRect(l: Float, t: Float, r: Float, b: Float, color: Int, width: Float, radius: Float = 0f)

    fun circle(cx: Float, cy: Float, r: Float, color: Int)

    /** Stroked circle outline. */
    fun strokeCircle(cx: Float, cy: Float, r: Float, color: Int, width: Float)

    /** Stroked circular arc starting at [startDeg] and spanning [sweepDeg]. */
    fun arc(cx: Float, cy: Float, r: Float, startDeg: Float, sweepDeg: Float, color: Int, width: Float)

    fun line(x1: Float, y1: Float, x2: Float, y2: Float, color: Int, width: Float, dash: Float = 0f)

    fun polyline(pts: FloatArray, color: Int, width: Float)

    fun polygon(pts: FloatArray, color: Int)

    /** Draw a raster asset by name. */
    fun picture(
        name: String,
        l: Float,
        t: Float,
        w: Float,
        h: Float,
        mirrored: Boolean = false,
    ): Boolean

    /** Draw the brand mark. */
    fun mark(l: Float, t: Float, size: Float, alpha: Float = 1f): Boolean

    /** Draw the user avatar. */
    fun avatar(cx: Float, cy: Float, r: Float): Boolean

    /** Draw a raster image into a rounded rect; unsupported unless overridden. */
    fun image(image: Any, l: Float, t: Float, w: Float, h: Float, radius: Float): Boolean = false
}
