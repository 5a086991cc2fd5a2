/*
 * Stand-in for MapLibre's MapSnapshotter (see stubs/maplibre): no tiles are fetched and nothing is
 * rendered. A snapshot is a plain light bitmap of the asked size, and pixelForLatLng maps a
 * position into it from the region asked for, fitted and centred with its shape kept (a degree of
 * longitude shrinks with the cosine of the latitude, as on a map). start answers at once.
 */
package org.maplibre.android.snapshotter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.maps.Style
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min

class MapSnapshotter(context: Context, private val options: Options) {

    class Options(val width: Int, val height: Int) {
        var region: LatLngBounds? = null
            private set

        fun withStyleBuilder(builder: Style.Builder): Options = this
        fun withRegion(region: LatLngBounds): Options = apply { this.region = region }
        fun withLogo(logo: Boolean): Options = this
        fun withPixelRatio(ratio: Float): Options = this
    }

    fun interface SnapshotReadyCallback {
        fun onSnapshotReady(snapshot: MapSnapshot)
    }

    fun interface ErrorHandler {
        fun onError(error: String)
    }

    fun start(callback: SnapshotReadyCallback, errorHandler: ErrorHandler) {
        val bitmap = Bitmap.createBitmap(options.width, options.height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(0xFFEDEFE9.toInt())
        callback.onSnapshotReady(MapSnapshot(bitmap, options.region))
    }

    fun cancel() {}
}

class MapSnapshot(val bitmap: Bitmap, private val region: LatLngBounds?) {
    fun pixelForLatLng(latLng: LatLng): PointF {
        val r = region ?: return PointF(0f, 0f)
        val shrink = cos(Math.toRadians((r.latitudeNorth + r.latitudeSouth) / 2))
        val spanX = max((r.longitudeEast - r.longitudeWest) * shrink, 1e-9)
        val spanY = max(r.latitudeNorth - r.latitudeSouth, 1e-9)
        val scale = min(bitmap.width / spanX, bitmap.height / spanY)
        return PointF(
            (bitmap.width / 2 + (latLng.longitude - (r.longitudeEast + r.longitudeWest) / 2) * shrink * scale).toFloat(),
            (bitmap.height / 2 - (latLng.latitude - (r.latitudeNorth + r.latitudeSouth) / 2) * scale).toFloat(),
        )
    }
}
