/*
 * Notices from the latest fixes that the traveller moves unlike the logged mode: walking while a
 * road vehicle is logged, or riding while walking is logged. The pace comes from
 * StageSense.episodes over the last few minutes.
 */
package com.pellevio.app.domain

/** Live hint that the logged mode no longer fits the movement. */
object ModeSense {

    /** Only the fixes this recent count. */
    const val WINDOW_MS = 5 * 60_000L
    /** The newest fix must be at most this old. */
    const val FRESH_MS = 2 * 60_000L
    /** Distance that must be covered at the other pace before a hint shows. */
    const val MIN_M = 200.0

    enum class Hint { ON_FOOT, RIDING }

    data class Fix(val tMs: Long, val lat: Double, val lng: Double, val speedMps: Double?)

    /** ON_FOOT when a road vehicle is logged but only walking shows; RIDING when walking is logged but riding shows. */
    fun hint(loggedMode: String, fixes: List<Fix>, nowMs: Long): Hint? {
        val recent = fixes.filter { it.tMs in nowMs - WINDOW_MS..nowMs }
        if (recent.isEmpty() || nowMs - recent.maxOf { it.tMs } > FRESH_MS) return null
        val moves = StageSense.episodes(recent.map { StageSense.Fix(it.tMs, it.lat, it.lng, it.speedMps) })
            .filter { it.pace != StageSense.Pace.STILL }
        fun metres(p: StageSense.Pace) = moves.filter { it.pace == p }.sumOf { it.metres }
        val profile = TransportCatalog.profile(loggedMode)
        return when {
            profile.key == TransportCatalog.WALK.key ->
                Hint.RIDING.takeIf { metres(StageSense.Pace.RIDING) >= MIN_M }
            profile.isRoadMode && moves.none { it.pace == StageSense.Pace.RIDING } ->
                Hint.ON_FOOT.takeIf { metres(StageSense.Pace.WALKING) >= MIN_M }
            else -> null
        }
    }
}
