/*
 * The journey map: a Compose Canvas that fits the journey's points
 * into its box and draws the route ahead, the breadcrumb (coloured by the mode of each stage), the
 * two endpoints and the live point with its heading. No tiles: the native map renderer cannot run
 * here.
 */
package com.pellevio.app.ui.map

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pellevio.app.domain.GeoPoint
import com.pellevio.app.domain.MapStages
import com.pellevio.app.ui.theme.KoodeTheme
import kotlin.math.cos
import kotlin.math.max

/**
 * Draws the journey on a plain Canvas, scaled so every shown point fits the padded box; the speed
 * label sits over it at the top end.
 */
@Composable
fun JourneyMap(
    chase: GeoPoint?,
    from: GeoPoint?,
    to: GeoPoint?,
    route: List<GeoPoint>,
    breadcrumb: List<GeoPoint>,
    breadcrumbTs: List<Long> = emptyList(),
    heading: Float? = null,
    connected: Boolean = true,
    bottomInsetDp: Dp = 0.dp,
    transportKey: String? = null,
    legModes: List<MapStages.Stage> = emptyList(),
    moving: Boolean = false,
    showWheel: Boolean = false,
    controlsPadding: PaddingValues = PaddingValues(0.dp),
    speedKmh: Double? = null,
) {
    val colors = KoodeTheme.colors
    // These points set the bounds, so the view always covers the route, the breadcrumb and
    // whichever of the live point and endpoints are non-null.
    val all = route + breadcrumb + listOfNotNull(chase, from, to)
    Box(Modifier.fillMaxSize().background(colors.surfaceRaised)) {
        Canvas(Modifier.fillMaxSize().padding(bottom = bottomInsetDp).padding(24.dp)) {
            // With no points only the background shows; this also keeps minOf and maxOf from
            // throwing on an empty list.
            if (all.isEmpty()) return@Canvas
            val minLat = all.minOf { it.lat }; val maxLat = all.maxOf { it.lat }
            val minLng = all.minOf { it.lng }; val maxLng = all.maxOf { it.lng }
            // Longitude shrinks with latitude; the larger span in either direction fills the box.
            val shrink = cos(Math.toRadians((minLat + maxLat) / 2))
            // The floor of 1e-6 keeps a lone point, or points on one line of latitude or
            // longitude, from dividing by zero; a lone point then lands at the centre.
            val spanX = max((maxLng - minLng) * shrink, 1e-6); val spanY = max(maxLat - minLat, 1e-6)
            // The smaller fit wins so both spans fit; for a 400×800 box with spanX 0.02 and spanY
            // 0.01 the scale is 20000, so width fills and height uses 200 px.
            val scale = minOf(size.width / spanX, size.height / spanY).toFloat()
            // The bounds' centre maps to the box's centre; y is subtracted because latitude grows
            // north while canvas y grows down.
            fun px(p: GeoPoint) = Offset(
                (size.width / 2 + ((p.lng - (minLng + maxLng) / 2) * shrink * scale)).toFloat(),
                (size.height / 2 - ((p.lat - (minLat + maxLat) / 2) * scale)).toFloat(),
            )
            fun line(points: List<GeoPoint>, color: Color, width: Float) {
                // A line needs two points, so an empty or single-point list draws nothing.
                if (points.size < 2) return
                val path = Path().apply { moveTo(px(points[0]).x, px(points[0]).y); points.drop(1).forEach { lineTo(px(it).x, px(it).y) } }
                drawPath(path, color, style = Stroke(width))
            }
            // The route goes down first so the breadcrumb and markers paint over it.
            line(route, colors.traveller.copy(alpha = 0.6f), 6f)
            // Each stage's stretch of the breadcrumb in its own colour, so a change of mode shows.
            val runs = MapStages.runs(breadcrumbTs.takeIf { it.size == breadcrumb.size } ?: breadcrumb.map { 0L },
                legModes, transportKey)
            // Without runs the whole breadcrumb is drawn in the accent colour.
            if (runs.isEmpty()) line(breadcrumb, colors.accent, 8f)
            // Colours alternate by run index, not by mode: three runs give accent, warn, accent;
            // each run covers breadcrumb indices from..to inclusive.
            runs.forEachIndexed { i, run ->
                line(breadcrumb.subList(run.from, run.to + 1), if (i % 2 == 0) colors.accent else colors.warn, 8f)
            }
            from?.let { drawCircle(colors.textMid, 14f, px(it)) }
            // The destination dot is drawn after the origin and larger, so it stays visible when
            // the two overlap.
            to?.let { drawCircle(colors.danger, 16f, px(it)) }
            // The live point is drawn last so it sits on top of everything else.
            chase?.let { p ->
                val c = px(p)
                // It turns to the low-text colour while not connected.
                drawCircle(if (connected) colors.accent else colors.textLow, 20f, c)
                // The 34 px pointer starts straight up and is turned clockwise by the heading in
                // degrees, so 90 points right.
                heading?.let { h ->
                    rotate(h, c) { drawLine(Color.White, c, Offset(c.x, c.y - 34f), 6f) }
                }
            }
        }
        // The label shows only with both the flag and a speed; toInt truncates, so 49.9 shows 49
        // km/h.
        if (showWheel && speedKmh != null) {
            Text("${speedKmh.toInt()} km/h", Modifier.align(Alignment.TopEnd).padding(controlsPadding).padding(12.dp),
                color = colors.textHigh)
        }
    }
}
