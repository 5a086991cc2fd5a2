/*
 * Lays out a day's recorded ride stages as one timeline of rides and change steps that never
 * overlap, and offers checks for suspicious short or too-fast stages. parts sorts the stages and
 * plans at most one change at each boundary, including before the first stage and after the last.
 * Each plan comes from measured riding episodes via measured() when neither side walks; otherwise
 * it comes from the floorMs footprint, widened by a nearby recorded wait. A second pass clips each
 * plan against a running time cursor. text, changeMs, misTap, lateStartFix and departureMs then
 * work on the results or on raw points, using Geo's great-circle distance.
 */
package com.pellevio.app.domain

import com.pellevio.app.core.Geo

/**
 * CHANGES — the movements inside the days.
 *
 * A day's stages say WHERE a person was, ride by ride. What they can't say is WHEN each of those
 * changed: when they stepped out and when they boarded. Changes fill the gaps between stages, and
 * at the day's edges, with named steps:
 *
 *   - "Out of <place>, and the wait for the auto" — a wait that sits at the transition;
 *   - "Off the <line> at <place>, onto the <line>" — a transfer between two lines of one mode.
 *
 * A wait is only reported when a measured span really overlaps its own transition; a gap too short
 * to hold a footprint stays invisible.
 *
 * No randomness, no clock — built from stages + the session's episodes.
 */
object Changes {

    /** Smallest span we call a real place to be. Under it movement is GPS drift, not a destination. */
    const val MIN_SPAN_M = 300.0

    /** How close a recorded wait must sit to the transition it explains to be counted for it. */
    const val NEAR_MS = 5 * 60 * 1000L

    /** Shortest measured gap worth showing as a change. */
    const val NO_CHANGE_MS = 30 * 1000L
    /** Minimum footprint implied at an arrival or departure. */
    const val ARRIVE_MS = 60 * 1000L
    /**
     * floorMs returns this when there is no earlier stage and the first stage is not a walk.
     */
    const val LEAVE_MS = 60 * 1000L
    /** Minimum footprint for a change between two ride stages. */
    const val CHANGE_MS = 60 * 1000L
    /** A stage shorter than this may have been tapped by mistake. */
    const val MIS_TAP_MS = 60 * 1000L

    /** How far from a transition a riding episode may end or start and still bracket it. */
    const val MOVE_NEAR_MS = 20 * 60 * 1000L
    /** Minimum footprint for a change where either side boards at a station. */
    const val STATION_CHANGE_MS = 2 * 60 * 1000L

    /**
     * A mode counts as walking when the catalog resolves it to the same profile key as WALK.
     */
    private fun walk(mode: String?) = TransportCatalog.profile(mode).key == TransportCatalog.WALK.key
    /** A mode that changes at a station: one the transit network knows a kind for. */
    private fun station(mode: String?) = mode != null && TransitNetwork.kindOf(mode) != null

    /**
     * The shortest step between two modes. Walking imposes no floor at all; a change involving a
     * station takes two minutes; any other switch, or a day's edge, takes one.
     */
    fun floorMs(a: String?, b: String?): Long = when {
        // No earlier stage means the day's start. For example, a first bus gives one minute and a
        // first walk gives zero.
        a == null -> if (walk(b)) 0L else LEAVE_MS
        // No later stage means the day's close, with the same rule applied to the last mode.
        b == null -> if (walk(a)) 0L else ARRIVE_MS
        // The walk test comes before the station test, so a walk to the metro gives 0, not two
        // minutes.
        walk(a) || walk(b) -> 0L
        station(a) || station(b) -> STATION_CHANGE_MS
        else -> CHANGE_MS
    }

    /**
     * The latest end of a riding episode before this transition and the earliest start of one after
     * it, each only when it lies near the transition.
     */
    private fun measured(at: Long, moves: List<StageSense.Episode>): Pair<Long?, Long?> {
        // All riding episodes are kept here; nearness is applied by the two filters below.
        val near = moves.filter { it.pace == StageSense.Pace.RIDING }
        // The episode must have begun before the transition and ended between 20 minutes before
        // and 3 minutes after it. With at = 10:00, an end at 9:45 counts but an end at 10:04 does
        // not. The latest end wins.
        val lastWhileLeaving = near
            .filter { it.fromMs < at && it.toMs >= at - MOVE_NEAR_MS && it.toMs <= at + 3 * 60_000 }
            .maxOfOrNull { it.toMs }
        // This mirrors the filter above: the episode ends after the transition and starts between
        // 3 minutes before and 20 minutes after it. The earliest start wins.
        val firstWhileArriving = near
            .filter { it.toMs > at && it.fromMs >= at - 3 * 60_000 && it.fromMs <= at + MOVE_NEAR_MS }
            .minOfOrNull { it.fromMs }
        // Either value is null when no episode qualifies.
        return lastWhileLeaving to firstWhileArriving
    }

    /**
     * Lay out one day's movements, in order: each ride, with any changes placed in the gaps between
     * rides — and at the day's edges, when the day is completed.
     *
     * `waits` may carry spans no stage owns — a stop, a gate, a rank. When one sits at a change,
     * the change stretches around it: that is the wait. When a gap is too short to hold even a
     * footprint, nothing is shown.
     */
    fun parts(
        stages: List<Stage>,
        waits: List<Wait>,
        completed: Boolean,
        moves: List<StageSense.Episode> = emptyList(),
    ): List<Part> {
        /** One planned change, still adjustable while the day is laid out. */
        data class Plan(
            val kind: Kind, var fromMs: Long, var toMs: Long, val place: String,
            val fromMode: String?, val toMode: String?, var waited: Long,
            val lineA: String? = null, val lineB: String? = null,
        )

        // Past this point sorted is never empty, so sorted.first() and the before!! / after!!
        // lookups below have a stage.
        if (stages.isEmpty()) return emptyList()
        val sorted = stages.sortedBy { it.fromMs }
        // This holds stages + 1 entries: index i is the boundary before stage i, and the last
        // index is the boundary after the last stage.
        val happened = ArrayList<Plan?>() // null = no change shown at this boundary
        for (i in 0..sorted.size) {
            val before = sorted.getOrNull(i - 1)
            val after = sorted.getOrNull(i)
            // While the day is open, the closing boundary gets no change.
            if (after == null && !completed) { happened += null; continue } // the day is still open
            val footprint = floorMs(before?.mode, after?.mode)
            // t0 is the start of the next stage, or the end of the last one at the day's close. At
            // i = 0, after is always present.
            val t0 = after?.fromMs ?: before!!.toMs

            // Measured riding episodes bracket the boundary when neither side is a walk.
            if (moves.isNotEmpty() && (before == null || !walk(before.mode)) &&
                (after == null || !walk(after.mode))) {
                val (out, into) = measured(t0, moves)
                val kind = when {
                    before == null -> Kind.LEAVE
                    after == null -> Kind.ARRIVE
                    else -> Kind.CHANGE
                }
                // For LEAVE the span runs from the first stage's start to the first riding start.
                // For ARRIVE it runs from the last riding end to the last stage's end. For CHANGE
                // a missing side falls back to t0, so with t0 = 10:00, out = 9:58 and into = null
                // it gives 9:58..10:00.
                val whole = when (kind) { // the measured part of the gap
                    Kind.LEAVE -> if (into != null) after!!.fromMs to into else null
                    Kind.ARRIVE -> if (out != null) out to before!!.toMs else null
                    Kind.CHANGE -> if (out != null || into != null) (out ?: t0) to (into ?: t0) else null
                }
                if (whole != null) {
                    val startMs = whole.first; val endMs = whole.second
                    val waited = endMs - startMs
                    // A negative span also falls under the 30-second threshold, for example a
                    // riding start just before the first stage's start.
                    if (waited < NO_CHANGE_MS) { happened += null; continue } // too short to show
                    val place = before?.toName ?: after!!.fromName
                    // Here waited is the whole measured span, so the resulting Change always
                    // reports measured.
                    happened += Plan(kind, startMs, endMs, place, before?.mode, after?.mode, waited, before?.line, after?.line)
                    // When whole is null, execution falls through to the footprint path below.
                    continue
                }
            }

            // Otherwise widen the boundary by its footprint and let a recorded wait nearby carry it.
            val seen = waits.filter { it.toMs > it.fromMs && it.toMs >= t0 - NEAR_MS && it.fromMs <= t0 + NEAR_MS }
                .maxByOrNull { it.toMs - it.fromMs }
            // The chosen wait is the longest positive span within five minutes of t0.
            if (footprint == 0L && seen == null) { happened += null; continue } // a walk needs no step
            val kind = when { before == null -> Kind.LEAVE; after == null -> Kind.ARRIVE; else -> Kind.CHANGE }
            // A departure is at the place being left, otherwise at where the previous stage ended.
            val place = before?.toName ?: after!!.fromName
            var startMs: Long; var endMs: Long
            when (kind) {
                // The departure opens at the first stage's start and lasts the footprint, or
                // longer if a wait ends later.
                Kind.LEAVE -> { startMs = after!!.fromMs; endMs = maxOf(footprint + startMs, seen?.toMs ?: 0L) }
                // The arrival closes at the last stage's end and reaches back by the footprint, or
                // further if a wait starts earlier.
                Kind.ARRIVE -> { endMs = before!!.toMs; startMs = minOf(endMs - footprint, seen?.fromMs ?: Long.MAX_VALUE) }
                Kind.CHANGE -> {
                    val half = footprint / 2
                    // The footprint is centred on t0: two minutes at 10:00 gives 9:59..10:01. A
                    // wait from 9:55 to 9:58 pulls startMs back to 9:55.
                    startMs = minOf(t0 - half, seen?.fromMs ?: Long.MAX_VALUE)
                    endMs = maxOf(t0 + footprint - half, seen?.toMs ?: Long.MIN_VALUE)
                    // This clamp covers a zero footprint with a wait that ends before t0.
                    if (endMs - startMs < footprint) endMs = startMs + footprint // never shorter than the footprint
                }
            }
            // Only the part of the wait inside startMs..endMs counts. A wait of 9:55..9:58 inside
            // 9:55..10:01 gives 3 minutes.
            val idle = seen?.let { (minOf(it.toMs, endMs) - maxOf(it.fromMs, startMs)).coerceAtLeast(0L) } ?: 0L // the wait's overlap
            happened += Plan(kind, startMs, endMs, place, before?.mode, after?.mode, idle, before?.line, after?.line)
        }
        // One timeline: each ride, with the planned changes clipped so nothing overlaps.
        val out = ArrayList<Part>()
        // The cursor at marks where the timeline so far ends.
        var at = sorted.first().fromMs
        for (i in sorted.indices) {
            val stage = sorted[i]
            happened[i]?.apply {
                // A change before stage i is clipped to start no earlier than the cursor and to
                // end by that stage's end.
                fromMs = fromMs.coerceIn(at, stage.toMs)
                toMs = toMs.coerceIn(fromMs, stage.toMs)
                // Steps that collapse to nothing are dropped and the cursor does not move.
                if (toMs > fromMs) {
                    // waitedMs is capped at the step's clipped length.
                    out += Part.Step(Change(kind, fromMs, toMs, place, fromMode, toMode, waited.coerceAtMost(toMs - fromMs), lineA, lineB))
                    at = toMs
                }
            }
            // This index always exists because happened holds one more entry than there are
            // stages.
            val next = happened[i + 1]
            // The ride ends where the next change begins, clamped inside the stage. For a stage of
            // 10:00–10:20 and a change from 10:18, the ride runs 10:00..10:18.
            val clock = next?.fromMs?.coerceIn(maxOf(at, stage.fromMs), stage.toMs) ?: stage.toMs
            val start = maxOf(at, stage.fromMs)
            out += Part.Ride(stage, start, maxOf(start, clock))
            at = maxOf(start, clock)
            // The next change then opens exactly at this ride's end, leaving no gap; its end is
            // clipped on the next pass.
            next?.apply { fromMs = at } // the next change opens where this ride closed
        }
        // The closing change ends with the last stage.
        happened.last()?.apply {
            val capped = sorted.last().toMs
            // The closing change may start at the cursor but never after the last stage's end.
            fromMs = fromMs.coerceIn(minOf(at, capped), capped)
            toMs = capped
            if (toMs > fromMs) out += Part.Step(Change(kind, fromMs, toMs, place, fromMode, toMode, waited.coerceAtMost(toMs - fromMs), lineA, lineB))
        }
        return out
    }

    /** The total time spent in the day's change steps. */
    fun changeMs(parts: List<Part>): Long = parts.filterIsInstance<Part.Step>().sumOf { it.ms }

    /** One piece of a laid-out day: a ride, or a change step between rides. */
    sealed class Part {
        abstract val fromMs: Long; abstract val toMs: Long
        /**
         * A negative span counts as zero.
         */
        val ms get() = (toMs - fromMs).coerceAtLeast(0L)
        data class Ride(val stage: Stage, override val fromMs: Long, override val toMs: Long) : Part()
        data class Step(val change: Change) : Part() { override val fromMs get() = change.fromMs; override val toMs get() = change.toMs }
    }

    /**
     * LEAVE opens a day, ARRIVE closes it, and CHANGE sits between two stages.
     */
    enum class Kind { LEAVE, CHANGE, ARRIVE }

    /** One recorded stage of a day: its mode, where it started and ended, and when. */
    data class Stage(
        val mode: String,
        val fromName: String,
        val toName: String,
        val fromMs: Long,
        val toMs: Long,
        val metres: Double? = null,
        val line: String? = null,
    )

    /** A span in which someone was recorded standing still. */
    data class Wait(val fromMs: Long, val toMs: Long)

    /**
     * A change between modes (or at a day's edge) at [place], lasting [fromMs]…[toMs]. [waitedMs]
     * is non-zero only when a measured span overlapped the change.
     *
     * [ofLine] is true for a change between two different lines of the same mode; [measured] tells
     * whether a wait was measured.
     */
    data class Change(
        val kind: Kind, val fromMs: Long, val toMs: Long, val place: String,
        val fromMode: String?, val toMode: String?, val waitedMs: Long,
        val fromLine: String? = null, val toLine: String? = null,
    ) {
        val ms get() = (toMs - fromMs).coerceAtLeast(0L)
        /**
         * A line change needs the same mode and two different, non-null lines.
         */
        val ofLine get() = kind == Kind.CHANGE && fromMode == toMode && fromLine != null && toLine != null && fromLine != toLine
        /** True when a measured wait overlapped this change. */
        val measured get() = waitedMs > 0
    }

    /** A one-line description of a change. */
    fun text(c: Change): String {
        /** "the bus" for a known mode, "the ride" otherwise. */
        fun the(mode: String?): String = mode?.let { "the " + TransportCatalog.label(it).lowercase() } ?: "the ride"

        return when (c.kind) {
            // A measured departure speaks of a wait, and an unmeasured one only names the next
            // mode. A null mode reads "the ride".
            Kind.LEAVE -> "Out of ${c.place}, " + if (c.measured) "and the wait for ${the(c.toMode)}" else "to ${the(c.toMode)}"
            Kind.ARRIVE -> "Off ${the(c.fromMode)} and into ${c.place}"
            // Line names are used as given, while mode names go through the catalog label in lower
            // case.
            Kind.CHANGE -> if (c.ofLine) "Off the ${c.fromLine} at ${c.place}, onto the ${c.toLine}" + (if (c.measured) " after a wait" else "")
            else "Off ${the(c.fromMode)}, onto ${the(c.toMode)}" + (if (c.measured) " after a wait" else "")
        }
    }

    /**
     * Whether a very short stage was likely tapped by mistake: it barely moved, or, for a transit
     * mode, it started at a station or on the line of the next mode.
     */
    fun misTap(from: GeoPoint, to: GeoPoint, startedAtMs: Long, completedAtMs: Long, nextMode: String?, net: TransitNetwork?): Boolean {
        // Only stages under a minute that have a following mode are candidates.
        if (completedAtMs - startedAtMs >= MIS_TAP_MS || nextMode == null) return false
        // A move shorter than MIN_SPAN_M is treated as a mis-tap whatever the next mode.
        if (Geo.haversineM(from, to) < MIN_SPAN_M) return true
        // A next mode without a transit kind gives false.
        val kind = TransitNetwork.kindOf(nextMode) ?: return false
        if (net == null || net.isEmpty) return false
        // A station of the next mode's kind within 250 m of the start marks a mis-tap.
        if (net.nearestStation(from, kind, StageSense.STATION_M) != null) return true
        // Otherwise the start must lie within that kind's off-line tolerance. An unknown distance
        // becomes Double.MAX_VALUE and so fails.
        return (net.offLineM(from, kind) ?: Double.MAX_VALUE) <= StageSense.offLineFor(kind).offM
    }

    /** Typical city speed of a mode, in km/h. */
    fun cityKmh(mode: String?): Double = when (TransportCatalog.profile(mode).key) {
        "BIKE" -> 22.0; "AUTO" -> 18.0; "CAR", "CAB" -> 20.0
        "BUS" -> 15.0; "CYCLE" -> 14.0; "BIKE_TAXI" -> 22.0
        "WALK" -> 4.8
        else -> 20.0
    }

    /** The highest believable speed of a mode, in km/h. */
    fun maxKmh(mode: String?): Double = when (TransportCatalog.profile(mode).key) {
        "WALK" -> 9.0; "CYCLE" -> 35.0; else -> 90.0
    }

    /** When a trip of this mode must have left to arrive at [arrivedAtMs], at city speed. */
    fun departureMs(from: GeoPoint, to: GeoPoint, mode: String?, arrivedAtMs: Long, roadFactor: Double = 1.27): Long =
        arrivedAtMs - (Geo.haversineM(from, to) * roadFactor / (cityKmh(mode) / 3.6) * 1000).toLong() - ARRIVE_MS

    /**
     * For a non-transit stage whose implied speed is too high for its mode, an earlier start that
     * the mode's city speed can explain; null when no fix is needed.
     */
    fun lateStartFix(from: GeoPoint, to: GeoPoint, mode: String, startedAtMs: Long, completedAtMs: Long, roadFactor: Double = 1.27): Long? {
        val kind = TransitNetwork.kindOf(mode)
        // Transit modes are never adjusted.
        if (kind != null) return null
        val metres = Geo.haversineM(from, to)
        if (metres < MIN_SPAN_M) return null
        // Metres per millisecond times 3600 gives km/h. For example, 5000 m × 1.27 over 5 minutes
        // gives 76.2 km/h. The 1 ms floor avoids dividing by zero.
        val observedKmh = metres * roadFactor / (completedAtMs - startedAtMs).coerceAtLeast(1L) * 3600.0
        if (observedKmh <= maxKmh(mode)) return null
        // Travel time is taken at city speed, plus ARRIVE_MS. A 6350 m walk at 4.8 km/h takes
        // about 79 minutes, so the departure falls about 80 minutes before arrival.
        val departureMs = departureMs(from, to, mode, completedAtMs, roadFactor)
        // The new start is offered only when it is earlier than the recorded one.
        return departureMs.takeIf { it < startedAtMs }
    }
}
