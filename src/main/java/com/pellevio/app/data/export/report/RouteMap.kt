/*
 * Draws the route of a journey in a rounded frame: over a street-map backdrop when one was
 * rendered (MapSnapshots), else over a plain soft panel with the points fitted to the frame. The
 * start is a hollow ring, the end a filled dot.
 */
package com.pellevio.app.data.export.report

/** The route as (lat, lng) points, [height] points tall. */
class RouteMap(
    private val points: List<Pair<Double, Double>>,
    private val backdrop: Backdrop?,
    private val height: Float = 220f,
) : Block() {

    /** A map picture of [pixelWidth] by [pixelHeight] and where (lat, lng) falls on it, in pixels. */
    class Backdrop(
        val image: Any,
        val pixelWidth: Int,
        val pixelHeight: Int,
        val toPixel: (Double, Double) -> Pair<Float, Float>,
    )

    override fun height(s: Surface, w: Float) = height + 10f

    override fun draw(s: Surface, x: Float, y: Float, w: Float) {
        val shown = backdrop != null && s.image(backdrop.image, x, y, w, height, 12f)
        if (!shown) s.rect(x, y, x + w, y + height, Ink.SOFT, 12f)
        if (points.isEmpty()) return
        val xy = FloatArray(points.size * 2)
        if (shown) {
            val b = backdrop!!
            points.forEachIndexed { i, (lat, lng) ->
                val (px, py) = b.toPixel(lat, lng)
                xy[i * 2] = x + px / b.pixelWidth * w; xy[i * 2 + 1] = y + py / b.pixelHeight * height
            }
        } else {
            // Longitude is narrowed by the cosine of the latitude so the shape keeps its proportions.
            val k = Math.cos(Math.toRadians(points.map { it.first }.average()))
            val lats = points.map { it.first }; val lngs = points.map { it.second * k }
            val span = maxOf((lngs.max() - lngs.min()) / (w - 40f), (lats.max() - lats.min()) / (height - 40f), 1e-9)
            val cx = (lngs.max() + lngs.min()) / 2; val cy = (lats.max() + lats.min()) / 2
            points.indices.forEach { i ->
                xy[i * 2] = (x + w / 2 + (lngs[i] - cx) / span).toFloat()
                xy[i * 2 + 1] = (y + height / 2 - (lats[i] - cy) / span).toFloat()
            }
        }
        s.polyline(xy, Ink.alpha(Ink.WHITE, 0.9f), 5f)
        s.polyline(xy, Ink.TEAL, 2.6f)
        s.circle(xy[0], xy[1], 5f, Ink.WHITE)
        s.strokeCircle(xy[0], xy[1], 5f, Ink.NIGHT, 2f)
        s.circle(xy[xy.size - 2], xy[xy.size - 1], 5f, Ink.CORAL)
    }
}
