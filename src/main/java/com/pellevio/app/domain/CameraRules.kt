/*
 * Computes camera tilt, look-ahead distance, ahead-view share and zoom from speed and transport
 * mode, eases values toward targets, and estimates replay speed between consecutive points.
 */
package com.pellevio.app.domain

import com.pellevio.app.core.Geo

object CameraRules {
  const val TILT = 58.0
  fun lookAheadM(speedKmh: Double?): Double {
    val spd = (speedKmh ?: 0.0).coerceAtLeast(0.0)
    // Example: 100 km/h gives 260 m, the cap; a null speed gives 40 m.
    return (40.0 + spd * 2.2).coerceIn(40.0, 260.0)
  }
  fun aheadShare(speedKmh: Double?): Double =
    (0.28 + ((speedKmh ?: 0.0).coerceAtLeast(0.0) / 100.0) * 0.14).coerceIn(0.28, 0.42)
  fun zoomFor(speedKmh: Double?, mode: String): Double {
    val spd = (speedKmh ?: 0.0).coerceAtLeast(0.0)
    return when (TransportCatalog.profile(mode).key) {
      "FLIGHT" -> 9.0; "WALK" -> 17.2; "CYCLE" -> 16.6
      "TRAIN" -> if (spd < 60) 15.0 else 13.8
      "SHIP" -> 12.5
      else -> when { spd < 12 -> 16.4; spd < 35 -> 15.8; spd < 65 -> 15.2; spd < 100 -> 14.6; else -> 14.0 }
    }
  }
  fun eased(current: Double, target: Double, maxStep: Double = 0.02): Double {
    // Capping each step means repeated calls reach the target without overshooting.
    val d = (target - current).coerceIn(-maxStep, maxStep); return current + d
  }
  fun replaySpeedKmh(points: List<GeoPoint>, timesMs: List<Long>, cursor: Int): Double? {
    if (timesMs.size != points.size || points.size < 2) return null
    val i = cursor.coerceIn(1, points.lastIndex)
    val dt = timesMs[i] - timesMs[i - 1]
    if (dt <= 0 || timesMs[i] == Long.MAX_VALUE) return null
    return Geo.haversineM(points[i - 1], points[i]) / (dt / 1000.0) * 3.6
  }
}
