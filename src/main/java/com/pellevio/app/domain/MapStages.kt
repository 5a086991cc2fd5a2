/*
 * Splits a journey's fixes into runs of one mode for drawing, from the legs' start times, and thins
 * a polyline (Douglas-Peucker) to the fixes that shape it.
 */
package com.pellevio.app.domain

import com.pellevio.app.core.Geo

/** Per-mode stretches of the recorded path. */
object MapStages {

    /** A mode in force from [fromMs] on. */
    data class Stage(val fromMs: Long, val mode: String)

    /** A run of fixes [from]..[to] (indexes, both inclusive) in one mode. */
    data class Run(val from: Int, val to: Int, val mode: String)

    /** The stages from (leg start, mode) pairs: unstarted legs dropped, in time order. */
    fun of(legs: List<Pair<Long?, String>>): List<Stage> =
        legs.mapNotNull { (t, m) -> t?.let { Stage(it, m) } }.sortedBy { it.fromMs }

    /**
     * Runs over fixes taken at [times] (ascending): a fix belongs to the last stage started at or
     * before it, fixes before every stage to [firstMode]. Neighbouring runs share the first fix of
     * the later one, so drawn runs join up.
     */
    fun runs(times: List<Long>, stages: List<Stage>, firstMode: String?): List<Run> {
        val before = firstMode ?: stages.firstOrNull()?.mode ?: TransportCatalog.profile(null).key
        val modes = times.map { t -> stages.lastOrNull { it.fromMs <= t }?.mode ?: before }
        val out = ArrayList<Run>()
        var start = 0
        for (i in 1..modes.size) {
            if (i == modes.size || modes[i] != modes[start]) {
                out.add(Run(start, minOf(i, modes.lastIndex), modes[start]))
                start = i
            }
        }
        return out
    }

    /** Indexes of the points kept when [points] is thinned to within [tolM] metres (ends always kept). */
    fun simplify(points: List<GeoPoint>, tolM: Double): List<Int> {
        if (points.size < 3) return points.indices.toList()
        val keep = BooleanArray(points.size).also { it[0] = true; it[points.lastIndex] = true }
        val stack = ArrayDeque(listOf(0 to points.lastIndex))
        while (stack.isNotEmpty()) {
            val (a, b) = stack.removeLast()
            var far = -1; var farM = tolM
            for (i in a + 1 until b) {
                val d = Geo.segmentM(points[i], points[a], points[b])
                if (d > farM) { far = i; farM = d }
            }
            if (far >= 0) { keep[far] = true; stack.add(a to far); stack.add(far to b) }
        }
        return points.indices.filter { keep[it] }
    }
}
