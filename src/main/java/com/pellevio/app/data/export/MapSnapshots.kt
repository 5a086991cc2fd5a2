/*
 * Turns a trip's list of (lat, lng) points into a street-map bitmap for the report's route map, or
 * null when that fails. The public entry point does the cheap checks, caps the whole job with a
 * timeout, runs on the main dispatcher and turns any exception into null. The private render step
 * pads the points' bounding box and sets up a MapLibre snapshotter. It then waits for the
 * snapshotter's success or error callback. The result carries the bitmap and a projection closure,
 * so route points land on matching pixels.
 */
package com.pellevio.app.data.export

import android.content.Context
import com.pellevio.app.data.export.report.RouteMap
import com.pellevio.app.ui.map.ensureMapLibre
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.maps.Style
import org.maplibre.android.snapshotter.MapSnapshotter

/**
 * Captures a real street-map tile for the trip's bounding box, used as the
 * backdrop of the report's route map.
 *
 * MapLibre's [MapSnapshotter] rasterises a style + region into a bitmap we can
 * hand to the PDF. Tiles come from OpenFreeMap.
 *
 * Network-bound and best-effort: it times out, and failures are swallowed.
 * When it can't deliver we simply return null.
 */
object MapSnapshots {

    /**
     * The timeout wraps the main-thread switch and the whole render, including tile loading.
     */
    private const val TIMEOUT_MS = 12_000L // upper bound for the whole snapshot
    /**
     * For example, a 300 by 200 point slot is rendered at 480 by 320 pixels, since toInt truncates
     * 300 × 1.6.
     */
    private const val OVERSAMPLE = 1.6f // render sharper than the slot

    /**
     * @param widthPt / [heightPt] the PDF slot size in points. The tile is
     * rendered at [OVERSAMPLE]× that size.
     * @param points  (lat, lng) of the trip.
     */
    @Suppress("DEPRECATION")
    suspend fun backdrop(
        context: Context,
        points: List<Pair<Double, Double>>,
        widthPt: Float,
        heightPt: Float,
    ): RouteMap.Backdrop? {
        // With fewer than two points there is no route to frame, so no map is requested. Two
        // identical points still pass this check.
        if (points.size < 2) return null
        return withTimeoutOrNull(TIMEOUT_MS) {
            withContext(Dispatchers.Main) {
                // Any exception thrown by render, such as a setup failure, becomes a null backdrop
                // instead of failing the export.
                runCatching {
                    render(
                        context.applicationContext,
                        points,
                        (widthPt * OVERSAMPLE).toInt(),
                        (heightPt * OVERSAMPLE).toInt(),
                    )
                }.getOrNull()
            }
        }
    }

    private suspend fun render(
        context: Context,
        points: List<Pair<Double, Double>>,
        w: Int,
        h: Int,
    ): RouteMap.Backdrop? {
        ensureMapLibre(context)

        val lats = points.map { it.first }
        val lngs = points.map { it.second }
        // A little breathing room so the line never kisses the frame.
        val pad = 0.18
        // The pad is 18% of the span, for example 0.018 degrees for a 0.1 degree latitude span.
        // The 0.002 floor keeps a zero span from producing an empty region.
        val latPad = ((lats.max() - lats.min()) * pad).coerceAtLeast(0.002)
        val lngPad = ((lngs.max() - lngs.min()) * pad).coerceAtLeast(0.002)
        // The padded edges are clamped to ±85 latitude and ±180 longitude, so padding can never
        // push the region outside those bounds.
        val region = LatLngBounds.from(
            (lats.max() + latPad).coerceAtMost(85.0),
            (lngs.max() + lngPad).coerceAtMost(180.0),
            (lats.min() - latPad).coerceAtLeast(-85.0),
            (lngs.min() - lngPad).coerceAtLeast(-180.0),
        )

        val options = MapSnapshotter.Options(w, h)
            .withStyleBuilder(Style.Builder().fromUri("https://tiles.openfreemap.org/styles/liberty"))
            .withRegion(region)
            .withLogo(false)
            .withPixelRatio(1f)

        val snapshotter = MapSnapshotter(context, options)

        // The callback is turned into a suspension here. If the coroutine is cancelled, for
        // example by the timeout, the snapshotter is cancelled too.
        return suspendCancellableCoroutine { cont ->
            cont.invokeOnCancellation { runCatching { snapshotter.cancel() } }
            snapshotter.start(
                { snapshot ->
                    val bmp = snapshot.bitmap
                    // toPixel keeps a reference to the snapshot, so trip coordinates are projected
                    // with the same camera that drew the bitmap.
                    val backdrop = RouteMap.Backdrop(
                        image = bmp,
                        pixelWidth = bmp.width,
                        pixelHeight = bmp.height,
                        toPixel = { lat, lng ->
                            val px = snapshot.pixelForLatLng(LatLng(lat, lng))
                            px.x to px.y
                        },
                    )
                    // The resume happens only while the coroutine is still active, so a late
                    // callback after cancellation has no effect.
                    if (cont.isActive) cont.resume(backdrop)
                },
                {
                    // The error callback yields null, the same result as a timeout or an
                    // exception.
                    if (cont.isActive) cont.resume(null)
                },
            )
        }
    }
}
