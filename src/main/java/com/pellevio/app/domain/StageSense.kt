/*
 * Works out how a trip really went by matching timestamped GPS fixes against the planned legs and
 * a transit network. episodes() is the base step: it cuts sorted fixes into still stretches and
 * moves, and every other check reads pace and distance from those. splits() walks each leg and
 * looks for a first mile before boarding, a line left partway, or a road-ride leg that was walked.
 * waits() then finds standing stretches at leg starts and merges in the waits carried by splits.
 * reachedStation, boardedAt and lineChanges answer live questions, and the text helpers turn
 * results into sentences. Each public entry drops fixes less accurate than FIX_ACCURACY_M;
 * episodes() itself does not.
 */
package com.pellevio.app.domain

import com.pellevio.app.core.Geo

object StageSense {

    /**
     * How long the traveller must stay at a station before reachedStation reports it; also the
     * span of recent fixes that must show no riding.
     */
    const val ARRIVE_HOLD_MS = 180_000L
    /**
     * Wall-clock average (km/h) that settles pace when the upper-quartile speed falls between
     * WALK_KMH and RIDE_KMH, or when too few speeds exist.
     */
    const val AVERAGE_RIDE_KMH = 6.5
    /**
     * Minimum distance in metres for a first-mile split, and for the walk in a walked-instead
     * split.
     */
    const val FIRST_MILE_MIN_M = 400.0
    /**
     * Fixes with accuracyM above this are dropped; the default accuracyM of 0.0 means fixes
     * without an accuracy always pass.
     */
    const val FIX_ACCURACY_M = 80.0
    /**
     * reachedStation gives nothing when the newest fix is older than this relative to nowMs.
     */
    const val FRESH_MS = 120_000L
    const val PAIR_MAX_MS = 300_000L
    const val RIDE_KMH = 12.0
    const val START_SLACK_MS = 180_000L
    /**
     * waits() searches up to this far on either side of a leg's start time.
     */
    const val START_WINDOW_MS = 3_600_000L
    /**
     * Radius used for every nearestStation lookup, doubled when matching a leg's destination in
     * lineChanges.
     */
    const val STATION_M = 250.0
    /**
     * A cluster of fixes must span at least this long to count as a STILL episode.
     */
    const val STILL_MIN_MS = 120_000L
    /**
     * A fix within this distance of the cluster's running mean joins the cluster.
     */
    const val STILL_RADIUS_M = 60.0
    /**
     * Shorter standing stretches at a leg start are not reported as waits.
     */
    const val WAIT_MIN_MS = 180_000L
    const val WALK_KMH = 7.5
    const val WALK_SPLIT_M = 400.0
    /**
     * A walking first mile must also last at least this long, on top of FIRST_MILE_MIN_M.
     */
    const val WALK_SPLIT_MS = 240_000L

    enum class Pace { STILL, WALKING, RIDING }

    /**
     * speedMps is optional; move() and stoppedAt() treat a null or negative value as absent and
     * fall back to distance over time.
     */
    data class Fix(
        val tMs: Long,
        val lat: Double,
        val lng: Double,
        val speedMps: Double? = null,
        val accuracyM: Double = 0.0,
    ) {
        val point get() = GeoPoint(lat, lng)
    }

    /**
     * STILL episodes have from == to == cluster centroid, with metres and kmh both 0; for moves,
     * kmh is the wall-clock average.
     */
    data class Episode(
        val fromMs: Long,
        val toMs: Long,
        val pace: Pace,
        val metres: Double,
        val from: GeoPoint,
        val to: GeoPoint,
        val kmh: Double,
    ) {
        val ms: Long get() = toMs - fromMs
    }

    enum class Reason { BEFORE_LINE, LEFT_LINE, WALKED_INSTEAD }

    data class Wait(
        val legIndex: Int,
        val fromMs: Long,
        val toMs: Long,
        val at: GeoPoint,
        val placeName: String,
        val forMode: String?,
        val thenWalked: Boolean,
    ) {
        val ms: Long get() = toMs - fromMs
        /**
         * Rounds to the nearest minute: 89 s gives (89000+30000)/60000 = 1, and 90 s gives 2.
         */
        val minutes: Long get() = (ms + 30_000L) / 60_000L
    }

    /**
     * A detected departure from the plan at a leg, optionally carrying the wait that came with it.
     */
    data class Split(
        val legIndex: Int,
        val atMs: Long,
        val at: GeoPoint,
        val placeName: String,
        val mode: String,
        val reason: Reason,
        val pace: Pace,
        val wait: Wait?,
    )

    data class Leg(
        val index: Int,
        val mode: String,
        val fromName: String,
        val from: GeoPoint,
        val toName: String,
        val to: GeoPoint,
        val startedAtMs: Long?,
        val completedAtMs: Long?,
    )

    data class LineChange(
        val legIndex: Int,
        val atMs: Long,
        val station: Int,
        val at: GeoPoint,
        val placeName: String,
        val fromLine: String,
        val toLine: String,
    )

    data class Arrival(
        val station: Int,
        val placeName: String,
        val at: GeoPoint,
        val atMs: Long,
        val pace: Pace,
        val metres: Double,
    )

    // Cuts the track into still stretches (fixes clustered around a running centre) and moves between them.
    fun episodes(fixes: List<Fix>): List<Episode> {
        val pts = fixes.sortedBy { it.tMs }
        /**
         * A single fix has no span to classify.
         */
        if (pts.size < 2) return emptyList()
        val out = ArrayList<Episode>()
        var runStart = 0
        /**
         * Running coordinate sums, so the centre is the mean of all fixes absorbed so far;
         * runStart marks where the current move began.
         */
        var sLat = pts[0].lat; var sLng = pts[0].lng; var sN = 1
        var boundary = 0
        for (i in 1 until pts.size) {
            val p = pts[i]
            val center = GeoPoint(sLat / sN, sLng / sN)
            if (Geo.haversineM(center, p.point) <= STILL_RADIUS_M) {
                sLat += p.lat; sLng += p.lng; sN++
                continue
            }
            val centroid = GeoPoint(sLat / sN, sLng / sN)
            // Trims the cluster's tail that is already heading away, so the still stretch ends
            // where departure began.
            val split = leavingIndex(pts, boundary, i - 1, centroid)
            // A cluster that is too short is not emitted; its fixes stay part of the move that
            // started at runStart.
            if (pts[split].tMs - pts[boundary].tMs >= STILL_MIN_MS) {
                // Movement between the previous still stretch and this one is emitted first, so
                // episodes stay in time order.
                if (boundary > runStart) out.add(move(pts, runStart, boundary))
                out.add(Episode(pts[boundary].tMs, pts[split].tMs, Pace.STILL, 0.0,
                    centroid, centroid, 0.0))
                // The next move starts at the trimmed end, so the drifting fixes count toward it.
                runStart = split
            }
            // The fix that broke the radius seeds the next cluster.
            boundary = i
            sLat = p.lat; sLng = p.lng; sN = 1
        }
        val last = pts.size - 1
        val endCentroid = GeoPoint(sLat / sN, sLng / sN)
        /**
         * At the end, a long enough final cluster becomes STILL; otherwise everything since
         * runStart is one move.
         */
        if (pts[last].tMs - pts[boundary].tMs >= STILL_MIN_MS) {
            if (boundary > runStart) out.add(move(pts, runStart, boundary))
            out.add(Episode(pts[boundary].tMs, pts[last].tMs, Pace.STILL, 0.0,
                endCentroid, endCentroid, 0.0))
        } else if (last > runStart) {
            out.add(move(pts, runStart, last))
        }
        return out
    }

    // Steps back over trailing fixes that already drift away from the centre.
    private fun leavingIndex(pts: List<Fix>, a: Int, b: Int, centre: GeoPoint): Int {
        // Walks back while each fix is farther from the centre than the one before it, stopping at
        // a, so in the worst case the whole cluster is judged as drifting.
        var i = b
        while (i > a && Geo.haversineM(centre, pts[i].point) >
            Geo.haversineM(centre, pts[i - 1].point)) i--
        return i
    }

    /**
     * Classifies the fixes from a to b as one walking or riding move.
     */
    private fun move(pts: List<Fix>, a: Int, b: Int): Episode {
        val pairKmh = ArrayList<Double>()
        var metres = 0.0
        for (i in a + 1..b) {
            val prev = pts[i - 1]; val cur = pts[i]
            val d = Geo.haversineM(prev.point, cur.point)
            metres += d
            val gapMs = cur.tMs - prev.tMs
            // Gaps from 1 ms to 5 minutes give a speed, while duplicate timestamps and long gaps
            // are skipped. Reported speed (m/s × 3.6) is preferred; otherwise metres per ms × 3600
            // gives km/h.
            if (gapMs in 1..PAIR_MAX_MS) {
                pairKmh.add(if (cur.speedMps != null && cur.speedMps >= 0) cur.speedMps * 3.6 else d / gapMs * 3600.0)
            }
        }
        val wallMs = pts[b].tMs - pts[a].tMs
        // The same metres-per-ms × 3600 conversion over the whole move; a zero duration gives 0.
        val wall = if (wallMs > 0) metres / wallMs * 3600.0 else 0.0
        // Upper-quartile speed decides; the overall average only settles the in-between cases.
        val pace = if (pairKmh.size >= 2) {
            val sorted = pairKmh.sorted()
            // Index size*3/4 picks the upper quartile: for speeds [3, 5, 9, 20] it is index 3, so
            // 20 ≥ RIDE_KMH gives RIDING.
            val p75 = sorted[sorted.size * 3 / 4]
            when {
                p75 >= RIDE_KMH -> Pace.RIDING
                p75 <= WALK_KMH -> Pace.WALKING
                wall >= AVERAGE_RIDE_KMH -> Pace.RIDING
                else -> Pace.WALKING
            }
        } else if (wall >= AVERAGE_RIDE_KMH) Pace.RIDING else Pace.WALKING
        return Episode(pts[a].tMs, pts[b].tMs, pace, metres,
            pts[a].point, pts[b].point, wall)
    }


    private fun stoppedAt(
        fixes: List<Fix>,
        station: Int,
        kind: TransitNetwork.Kind,
        net: TransitNetwork,
        reachedMs: Long,
    ): Long {
        // Only the leading run of fixes still nearest this station counts; the first pair at
        // walking speed or slower dates the stop to its earlier fix, never before reachedMs.
        val atStation = fixes.takeWhile { net.nearestStation(it.point, kind, STATION_M) == station }
        for (i in 0 until atStation.size - 1) {
            val a = atStation[i]; val b = atStation[i + 1]
            val gapMs = b.tMs - a.tMs
            if (gapMs in 1..PAIR_MAX_MS) {
                val kmh = if (b.speedMps != null && b.speedMps >= 0) b.speedMps * 3.6
                    else Geo.haversineM(a.point, b.point) / gapMs * 3600.0
                if (kmh <= WALK_KMH) return maxOf(reachedMs, a.tMs)
            }
        }
        // With no slow pair, the first arrival time stands.
        return reachedMs
    }


    /**
     * Finds where the traveller boarded a line of this kind and measures the first mile that led
     * there; returns null when no station visit is followed by travel along the line.
     */
    private fun boarding(
        leg: Leg, kind: TransitNetwork.Kind, inside: List<Fix>,
        net: TransitNetwork, lastMileRide: String,
    ): Boarding? {
        val off = offLineFor(kind)
        // One visit per run of consecutive fixes at one station: the fix closest to the station,
        // its index, and when the run began.
        data class Visit(val station: Int, val at: Fix, val index: Int, val firstMs: Long)
        val visits = ArrayList<Visit>()
        var cur: Visit? = null
        inside.forEachIndexed { i, f ->
            val st = net.nearestStation(f.point, kind, STATION_M)
            // A fix away from every station closes the open visit.
            if (st == null) {
                cur?.let { visits.add(it) }
                cur = null
            } else {
                val open = cur
                if (open != null && open.station == st) {
                    // Within a visit, the closest fix is kept, but firstMs stays at the run's
                    // start.
                    if (Geo.haversineM(net.stations[st].point, f.point) <
                        Geo.haversineM(net.stations[st].point, open.at.point)) {
                        cur = Visit(st, f, i, open.firstMs)
                    }
                } else {
                    open?.let { visits.add(it) }
                    cur = Visit(st, f, i, f.tMs)
                }
            }
        }
        cur?.let { visits.add(it) }
        // True once a later fix reaches a different station before any fix strays farther than
        // offM from the line; a null offLineM counts as off, and running out of fixes gives false.
        fun followedLineFrom(v: Visit): Boolean {
            for (next in inside.drop(v.index + 1)) {
                val near = net.nearestStation(next.point, kind, STATION_M)
                if (near != null) {
                    if (near != v.station) return true
                    continue
                }
                if ((net.offLineM(next.point, kind) ?: Double.MAX_VALUE) > off.offM) return false
            }
            return false
        }
        val candidates = visits.filter { followedLineFrom(it) }
        if (candidates.isEmpty()) return null
        val episodes = episodes(inside)
        // A still or walking episode within two minutes of the visit's closest fix that ends
        // within STATION_M of the station.
        fun stoodAt(v: Visit): Episode? = episodes.firstOrNull { ep ->
            (ep.pace == Pace.STILL || ep.pace == Pace.WALKING) &&
                ep.toMs >= v.at.tMs - 120_000L &&
                ep.fromMs <= v.at.tMs + 120_000L &&
                Geo.haversineM(ep.to, net.stations[v.station].point) <= STATION_M
        }
        // The first candidate where the traveller stood or walked nearby wins; otherwise the
        // earliest candidate is used.
        val boarded = candidates.firstOrNull { stoodAt(it) != null } ?: candidates.first()
        val station = net.stations[boarded.station]
        val stopped = stoppedAt(
            inside.filter { it.tMs >= boarded.firstMs },
            boarded.station, kind, net, boarded.firstMs,
        )
        // Fixes up to the stop form the first mile.
        val after = inside.filter { it.tMs <= stopped }
        val legEpisodes = episodes(after).filter { it.pace != Pace.STILL }
        val ride = legEpisodes.filter { it.pace == Pace.RIDING }.sumOf { it.metres }
        val walk = legEpisodes.filter { it.pace == Pace.WALKING }.sumOf { it.metres }
        // Ties go to RIDING.
        val pace = if (ride >= walk) Pace.RIDING else Pace.WALKING
        // A riding first mile needs only distance; a walking one also needs WALK_SPLIT_MS, so 500
        // m walked in 3 minutes gives no split.
        val firstMileMoves = if (pace == Pace.RIDING) {
            ride + walk >= FIRST_MILE_MIN_M
        } else {
            walk >= FIRST_MILE_MIN_M && legEpisodes.sumOf { it.ms } >= WALK_SPLIT_MS
        }
        val firstMode = if (pace == Pace.RIDING) lastMileRide else TransportCatalog.WALK.key
        // The split is timed at the stop and placed at the boarding station.
        val firstMile = if (firstMileMoves) Split(leg.index, stopped, station.point,
            TransitNetwork.label(station), firstMode, Reason.BEFORE_LINE, pace, null) else null
        return Boarding(stopped, boarded.station, pace, ride + walk, firstMile)
    }

    private data class Boarding(
        val atMs: Long,
        val station: Int,
        val pace: Pace,
        val metres: Double,
        val firstMile: Split?,
    )

    fun splits(
        legs: List<Leg>, fixes: List<Fix>, net: TransitNetwork,
        lastMileRide: String,
    ): List<Split> {
        /**
         * Legs are measured only against accurate fixes in time order.
         */
        val pts = fixes.filter { it.accuracyM <= FIX_ACCURACY_M }.sortedBy { it.tMs }
        val lastFix = pts.lastOrNull() ?: return emptyList()
        /**
         * The newest fix closes any leg that has not completed.
         */
        val nowMs = lastFix.tMs
        val out = ArrayList<Split>()
        for (leg in legs) {
            val from = leg.startedAtMs ?: continue
            val to = leg.completedAtMs ?: nowMs
            val inside = pts.filter { it.tMs in from..to }
            // Fewer than four fixes are too few to judge a leg.
            if (inside.size < 4) continue
            val kind = TransitNetwork.kindOf(leg.mode)
            // A leg with no transit kind can only be a road ride that was walked.
            if (kind == null) {
                walkedInstead(leg, inside)?.let { out.add(it) }
                continue
            }
            // A first mile is sought only when the leg's planned start is not already at a station
            // of this kind.
            val boardable = !net.isEmpty &&
                net.nearestStation(leg.from, kind, STATION_M) == null
            val boarding = if (boardable) boarding(leg, kind, inside, net, lastMileRide) else null
            boarding?.firstMile?.let { out.add(it) }
            val ride = if (boardable) {
                // If no boarding is found, continue skips the rest of this leg, including the
                // left-line check.
                val at = boarding?.atMs ?: continue
                // Only fixes from boarding onward are checked for leaving the line.
                inside.filter { it.tMs >= at }
            } else inside
            if (ride.size < 4) continue
            leftLine(leg, kind, ride, net, lastMileRide)?.let { out.add(it) }
        }
        return out
    }

    fun reachedStation(
        from: GeoPoint,
        to: GeoPoint?,
        fixes: List<Fix>,
        kind: TransitNetwork.Kind,
        net: TransitNetwork,
        nowMs: Long,
    ): Arrival? {
        if (net.isEmpty) return null
        val pts = fixes.filter { it.accuracyM <= FIX_ACCURACY_M }.sortedBy { it.tMs }
        val last = pts.lastOrNull() ?: return null
        // A stale last fix means the position is no longer current.
        if (nowMs - last.tMs > FRESH_MS) return null
        val here = net.nearestStation(last.point, kind, STATION_M) ?: return null
        // The leg's own start or destination station is not reported as an unexpected arrival.
        if (net.nearestStation(from, kind, STATION_M) == here) return null
        if (to != null && net.nearestStation(to, kind, STATION_M) == here) return null
        // Walk back to the first fix of the current stay at this station.
        var first = pts.lastIndex
        while (first > 0 && net.nearestStation(pts[first - 1].point, kind, STATION_M) == here) first--
        if (last.tMs - pts[first].tMs < ARRIVE_HOLD_MS) return null
        val stopped = stoppedAt(pts.subList(first, pts.size), here, kind, net, pts[first].tMs)
        val recent = pts.filter { it.tMs >= last.tMs - ARRIVE_HOLD_MS }
        // Any riding in the last ARRIVE_HOLD_MS means the traveller is still moving through, not
        // arrived.
        if (episodes(recent).any { it.pace == Pace.RIDING }) return null
        // Moves up to and including the first fix at the station describe how the traveller got
        // there; ties in distance go to RIDING.
        val moves = episodes(pts.subList(0, first + 1)).filter { it.pace != Pace.STILL }
        val ride = moves.filter { it.pace == Pace.RIDING }.sumOf { it.metres }
        val walk = moves.filter { it.pace == Pace.WALKING }.sumOf { it.metres }
        val station = net.stations[here]
        return Arrival(here, TransitNetwork.label(station), station.point, stopped,
            if (ride >= walk) Pace.RIDING else Pace.WALKING, ride + walk)
    }

    fun boardedAt(
        from: GeoPoint,
        fixes: List<Fix>,
        kind: TransitNetwork.Kind,
        net: TransitNetwork,
    ): Arrival? {
        val pts = fixes.filter { it.accuracyM <= FIX_ACCURACY_M }.sortedBy { it.tMs }
        if (net.isEmpty || pts.size < 4) return null
        // A synthetic leg with from at both ends, started at the first fix, lets boarding() run
        // without a planned leg.
        val boarded = boarding(
            Leg(0, "", "", from, "", from, pts.first().tMs, null),
            kind, pts, net, TransportCatalog.WALK.key,
        ) ?: return null
        // Boarding at the given start station is not reported.
        if (net.nearestStation(from, kind, STATION_M) == boarded.station) return null
        val station = net.stations[boarded.station]
        return Arrival(boarded.station, TransitNetwork.label(station), station.point,
            boarded.atMs, boarded.pace, boarded.metres)
    }

    /**
     * The station and the closest fix to it so far, used by leftLine.
     */
    private data class Visit(
        val station: Int,
        val at: Fix,
    )

    /**
     * Per network kind: offM is how far from the line counts as off, holdMs is how long that must
     * last, and moveM is the minimum distance from the last station. Rail gets the widest
     * thresholds.
     */
    fun offLineFor(kind: TransitNetwork.Kind): OffLine = when (kind) {
        TransitNetwork.Kind.METRO -> OffLine(350.0, 3 * 60_000L, 400.0)
        TransitNetwork.Kind.WATER -> OffLine(300.0, 3 * 60_000L, 300.0)
        TransitNetwork.Kind.RAIL -> OffLine(1_200.0, 8 * 60_000L, 1_500.0)
    }

    data class OffLine(val offM: Double, val holdMs: Long, val moveM: Double)

    private fun leftLine(
        leg: Leg,
        kind: TransitNetwork.Kind,
        inside: List<Fix>,
        net: TransitNetwork,
        lastMileRide: String,
    ): Split? {
        if (net.isEmpty) return null
        /**
         * A completed leg that ends at a station is treated as ridden to its end.
         */
        if (leg.completedAtMs != null &&
            net.nearestStation(leg.to, kind, STATION_M) != null) return null
        var current: Visit? = null
        var offSince: Fix? = null
        val off = offLineFor(kind)
        for (fix in inside) {
            val st = net.nearestStation(fix.point, kind, STATION_M)
            // Being at a station resets the off-line timer and updates the visit when the station
            // changes or the fix is closer.
            if (st != null) {
                offSince = null
                val seen = current
                if (seen == null || seen.station != st ||
                    Geo.haversineM(net.stations[st].point, fix.point) <
                    Geo.haversineM(net.stations[st].point, seen.at.point)) {
                    current = Visit(st, fix)
                }
                continue
            }
            // Off-line fixes before any station was seen are ignored.
            val open = current ?: continue
            val devMetres = net.offLineM(fix.point, kind) ?: Double.MAX_VALUE
            // Coming back within offM resets the off-line timer.
            if (devMetres <= off.offM) { offSince = null; continue }
            val beganOff = offSince ?: fix
            offSince = beganOff
            val away = fix.tMs - beganOff.tMs
            if (away < off.holdMs) continue
            // Example for METRO: more than 350 m off the line for at least 3 minutes, and at least
            // 400 m from the last station.
            if (Geo.haversineM(net.stations[open.station].point, fix.point) < off.moveM) continue
            val place = net.stations[open.station]
            // Episodes after the last station fix show how the traveller went on; no movement at
            // all gives no split.
            val after = episodes(inside.filter { it.tMs >= open.at.tMs })
            val moves = after.filter { it.pace != Pace.STILL }
            val ride = moves.filter { it.pace == Pace.RIDING }.sumOf { it.metres }
            val walk = moves.filter { it.pace == Pace.WALKING }.sumOf { it.metres }
            if (ride + walk <= 0.0) return null
            val pace = if (ride >= walk) Pace.RIDING else Pace.WALKING
            val mode = if (pace == Pace.RIDING) lastMileRide else TransportCatalog.WALK.key
            val placeName = TransitNetwork.label(place)
            // The last of the still episodes that open the stretch becomes the wait, and only when
            // it lasts 3 minutes or more.
            val lead = after.takeWhile { it.pace == Pace.STILL }.lastOrNull()
                ?.takeIf { it.ms >= WAIT_MIN_MS }
            val wait = lead?.let {
                // The wait belongs to the leg inserted after the split, hence index + 1; it names
                // a mode only when riding, and is marked walked when walking.
                Wait(leg.index + 1, after.first().fromMs, it.toMs, it.from, placeName,
                    if (pace == Pace.RIDING) mode else null, pace == Pace.WALKING)
            }
            // The split is timed at the last fix seen at the station.
            return Split(leg.index, open.at.tMs, place.point, placeName, mode,
                Reason.LEFT_LINE, pace, wait)
        }
        return null
    }

    /**
     * Detects a planned road ride that was instead walked from the start.
     */
    private fun walkedInstead(leg: Leg, inside: List<Fix>): Split? {
        val rode = TransportCatalog.profile(leg.mode).key in ROAD_RIDES
        if (!rode) return null
        val episodes = episodes(inside)
        // The first movement must be a walk of at least FIRST_MILE_MIN_M lasting WALK_SPLIT_MS.
        val walk = episodes.indexOfFirst { it.pace != Pace.STILL }
            .takeIf { it >= 0 }?.let { episodes[it] } ?: return null
        if (walk.pace != Pace.WALKING || walk.metres < FIRST_MILE_MIN_M ||
            walk.ms < WALK_SPLIT_MS) return null
        val afterEpisodes = episodes.drop(episodes.indexOf(walk) + 1)
        // Riding later in the leg means the vehicle was taken after all.
        if (afterEpisodes.any { it.pace == Pace.RIDING }) return null
        // The wait runs from the first still stretch before the walk to the end of the last one,
        // and is placed at the last one; it is kept only at 3 minutes or more.
        val stillsBefore = episodes.take(episodes.indexOf(walk)).filter { it.pace == Pace.STILL }
        val lastStill = stillsBefore.lastOrNull()
        val wait = lastStill?.let {
            Wait(
                leg.index,
                stillsBefore.first().fromMs,
                it.toMs,
                it.from,
                leg.fromName,
                leg.mode,
                thenWalked = true,
            )
        }?.takeIf { it.ms >= WAIT_MIN_MS }
        // Without a wait, the split sits where the walk began.
        val at = wait?.at ?: walk.from
        return Split(leg.index, walk.fromMs, at, leg.fromName,
            TransportCatalog.WALK.key, Reason.WALKED_INSTEAD, Pace.WALKING, wait)
    }

    fun waits(
        legs: List<Leg>,
        fixes: List<Fix>,
        splits: List<Split> = emptyList(),
    ): List<Wait> {
        val pts = fixes.filter { it.accuracyM <= FIX_ACCURACY_M }.sortedBy { it.tMs }
        // With no accurate fixes, only the waits carried by splits remain.
        val nowMs = pts.lastOrNull()?.tMs ?: return splits.mapNotNull { it.wait }
        val found = ArrayList<Wait>()
        // Start times of accepted still episodes, so one standing stretch is not counted for two
        // legs.
        val taken = HashSet<Long>()
        for (leg in legs) {
            // Walked-instead legs already carry their wait in the split.
            if (splits.any { it.legIndex == leg.index && it.reason == Reason.WALKED_INSTEAD }) continue
            // A BEFORE_LINE split starting away from the planned start means the standing happened
            // before the first mile.
            val split = splits.firstOrNull {
                it.legIndex == leg.index && it.reason == Reason.BEFORE_LINE &&
                    Geo.haversineM(leg.from, it.at) > STATION_M
            }
            // After a ridden first mile the wait was for that ride; after a walked one there is no
            // wait to find.
            val mode = if (split == null) leg.mode
                else if (split.pace == Pace.RIDING) split.mode
                else continue
            if (!waitedFor(mode)) continue
            val started = leg.startedAtMs ?: continue
            val from = started - START_WINDOW_MS
            // Window: from an hour before the start to the leg's end or an hour after the start,
            // whichever comes first.
            val to = minOf(leg.completedAtMs ?: nowMs, started + START_WINDOW_MS)
            val inside = pts.filter { it.tMs in from..to }
            // The first still episode within START_SLACK_MS of the start that began within
            // STATION_M of the leg's start point.
            val stood = episodes(inside).firstOrNull { ep ->
                ep.pace == Pace.STILL &&
                    ep.toMs >= started - START_SLACK_MS &&
                    ep.fromMs <= started + START_SLACK_MS &&
                    Geo.haversineM(ep.from, leg.from) <= STATION_M
            } ?: continue
            if (stood.ms < WAIT_MIN_MS) continue
            if (!taken.add(stood.fromMs)) continue
            found.add(Wait(leg.index, stood.fromMs, stood.toMs, stood.from,
                leg.fromName, mode, thenWalked = false))
        }
        // Split waits are merged in and everything is ordered by start time.
        found.addAll(splits.mapNotNull { it.wait })
        return found.sortedBy { it.fromMs }
    }

    /**
     * Only road rides and transit modes involve waiting for a vehicle.
     */
    fun waitedFor(mode: String): Boolean {
        val key = TransportCatalog.profile(mode).key
        return key in ROAD_RIDES ||
            TransitNetwork.kindOf(mode) != null
    }

    /**
     * Unknown or null modes give null, so waitText leaves out the "for" phrase.
     */
    fun waitedWord(mode: String?): String? = when (mode?.let { TransportCatalog.profile(it).key }) {
        "CAB" -> "a cab"
        "AUTO" -> "an auto"
        "BIKE_TAXI" -> "a bike taxi"
        "BUS" -> "the bus"
        "METRO" -> "the metro"
        "TRAIN" -> "the train"
        "FERRY" -> "the ferry"
        "SHIP" -> "the ship"
        else -> null
    }

    /**
     * Example: 7 minutes at a named stop for BUS gives "Waited 7 min at <name> for the bus"; blank
     * names and "En route" are left out.
     */
    fun waitText(w: Wait): String {
        val at = w.placeName.takeIf { it.isNotBlank() && it != "En route" }
            ?.let { " at $it" } ?: ""
        val forMode = waitedWord(w.forMode)?.let { " for $it" } ?: ""
        val walked = if (w.thenWalked) ", then walked" else ""
        return "Waited ${w.minutes} min$at$forMode$walked"
    }

    fun firstMileText(s: Split, fromName: String): String {
        val how = if (TransportCatalog.profile(s.mode).key == TransportCatalog.WALK.key)
            "On foot" else "By ${TransportCatalog.label(s.mode).lowercase()}"
        val origin = fromName.takeIf { it.isNotBlank() && it != "En route" }
            ?.let { " from $it" } ?: ""
        return "$how$origin to ${s.placeName} (noticed from the movement)"
    }

    /**
     * For a non-transit leg, riding is just "on", so a BEFORE_LINE text reads "On from <place>".
     */
    fun splitText(s: Split, endedMode: String): String {
        val ride = TransitNetwork.kindOf(endedMode)
        val what = when (ride) {
            TransitNetwork.Kind.RAIL -> "Off the train"
            TransitNetwork.Kind.METRO -> "Off the metro"
            TransitNetwork.Kind.WATER -> "Off the boat"
            null -> "The ${TransportCatalog.label(endedMode).lowercase()} stage"
        }
        val how = if (TransportCatalog.profile(s.mode).key == TransportCatalog.WALK.key)
            "on foot" else "by ${TransportCatalog.label(s.mode).lowercase()}"
        val riding = when (ride) {
            TransitNetwork.Kind.RAIL -> "on the train"
            TransitNetwork.Kind.METRO -> "on the metro"
            TransitNetwork.Kind.WATER -> "on the boat"
            null -> "on"
        }
        return when (s.reason) {
            Reason.BEFORE_LINE ->
                "${riding.replaceFirstChar { it.uppercase() }} from ${s.placeName} (noticed from the movement)"
            Reason.LEFT_LINE ->
                "$what at ${s.placeName}; $how from there (noticed from the movement)"
            Reason.WALKED_INSTEAD ->
                "$what was walked (noticed from the movement)"
        }
    }

    /**
     * Splits on later legs come first, so inserting legs in this order leaves earlier indexes
     * unchanged; within a leg, order is by time.
     */
    fun applyOrder(splits: List<Split>): List<Split> =
        splits.sortedWith(compareByDescending<Split> { it.legIndex }.thenBy { it.atMs })

    // Each split placed before a leg adds a leg, so later leg indexes move up.
    fun shifted(splits: List<Split>): List<Split> = splits.map { s ->
        val covered = splits.count { other ->
            (other.reason == Reason.LEFT_LINE && other.legIndex < s.legIndex) ||
                (other.reason == Reason.BEFORE_LINE && other.legIndex <= s.legIndex)
        }
        // Example: a BEFORE_LINE and a LEFT_LINE split both on leg 2 each count only the
        // BEFORE_LINE split (2 ≤ 2, but not 2 < 2), so both move to leg 3, and their waits move
        // with them.
        s.copy(legIndex = s.legIndex + covered,
            wait = s.wait?.copy(legIndex = s.wait.legIndex + covered))
    }

    /**
     * Prefers the nearest road-ride leg before near, then the nearest after it, then default.
     */
    fun usualRide(legs: List<Leg>, near: Int, default: String): String {
        val rides = legs
            .filter { TransportCatalog.profile(it.mode).key in ROAD_RIDES }
        rides.filter { it.index < near }.maxByOrNull { it.index }?.let { return it.mode }
        rides.filter { it.index > near }.minByOrNull { it.index }?.let { return it.mode }
        return default
    }

    val ROAD_RIDES = setOf("CAB", "AUTO", "BIKE_TAXI", "BUS")

    fun firstMileMode(pace: Pace, ride: String): String =
        if (pace == Pace.RIDING) ride else TransportCatalog.WALK.key

    /**
     * Stations with the same name, ignoring case, count as one interchange even under different
     * indexes.
     */
    private fun sameStation(net: TransitNetwork, a: Int, b: Int): Boolean =
        a == b || net.stations[a].name.equals(net.stations[b].name, ignoreCase = true)


    /**
     * One stay at a station; lastMs grows while later fixes stay there.
     */
    private data class StationStay(val station: Int, val firstMs: Long, var lastMs: Long)

    /**
     * Finds where a metro or water leg changed lines by stitching the stations seen into a route
     * and dating each change between lines.
     */
    fun lineChanges(leg: Leg, fixes: List<Fix>, net: TransitNetwork): List<LineChange> {
        val kind = TransitNetwork.kindOf(leg.mode) ?: return emptyList()
        // Rail legs are not checked for line changes.
        if (kind == TransitNetwork.Kind.RAIL) return emptyList()
        if (net.isEmpty || net.lines.isEmpty()) return emptyList()
        val fromMs = leg.startedAtMs ?: return emptyList()
        val toMs = leg.completedAtMs
        val pts = fixes.filter { it.accuracyM <= FIX_ACCURACY_M && it.tMs >= fromMs &&
            (toMs == null || it.tMs <= toMs) }.sortedBy { it.tMs }
        val seen = ArrayList<StationStay>()
        // The planned start station is seeded at the leg's start time.
        net.nearestStation(leg.from, kind, STATION_M)?.let { seen.add(StationStay(it, fromMs, fromMs)) }
        for (p in pts) {
            val st = net.nearestStation(p.point, kind, STATION_M) ?: continue
            val open = seen.lastOrNull()
            if (open != null && sameStation(net, open.station, st)) open.lastMs = p.tMs
            else seen.add(StationStay(st, p.tMs, p.tMs))
        }
        if (toMs != null) {
            // The destination is matched with double the radius and dated at completion.
            net.nearestStation(leg.to, kind, STATION_M * 2)?.let { dest ->
                val open = seen.lastOrNull()
                if (open == null || !sameStation(net, open.station, dest)) {
                    seen.add(StationStay(dest, toMs, toMs))
                }
            }
        }
        if (seen.size < 2) return emptyList()
        // Stitch the stations seen into a full route; lineAt maps route positions to sightings.
        val route = ArrayList<Int>()
        val lineAt = HashMap<Int, StationStay>()
        route.add(seen[0].station)
        lineAt[0] = seen[0]
        for (i in 1 until seen.size) {
            // One unreachable pair between sightings abandons the whole result.
            val path = net.fastest(seen[i - 1].station, seen[i].station)?.stations ?: return emptyList()
            for (st in path.drop(1)) route.add(st)
            // Keys are route positions at which a station was actually seen.
            lineAt[route.lastIndex] = seen[i]
        }
        // runs() groups the route into stretches, each with from, to and line; a single stretch
        // means no change.
        val runs = net.runs(route)
        if (runs.size < 2) return emptyList()
        fun at(idx: Int): GeoPoint = net.stations[route[idx]].point
        // Cumulative metres along the route, used to interpolate crossing times.
        val alongM = DoubleArray(route.size)
        for (i in 1 until route.size) alongM[i] = alongM[i - 1] +
            Geo.haversineM(at(i - 1), at(i))
        val changes = ArrayList<LineChange>()
        var cursor = 0
        for (i in 1 until runs.size) {
            val boundary = runs[i - 1].to
            val boardAt = (cursor until route.size).firstOrNull { route[it] == boundary } ?: break
            val alightAt = (boardAt until route.size).firstOrNull { route[it] == runs[i].from } ?: break
            cursor = alightAt
            // With no sighting beyond the change, the traveller has not been seen past it, so the
            // search stops.
            if (lineAt.keys.none { it > cursor }) break
            // Without a sighting at the change, interpolate its time by distance between neighbouring sightings.
            val crossing = (boardAt..cursor).firstNotNullOfOrNull { lineAt[it]?.firstMs }
                ?: run {
                    val before = lineAt.keys.filter { it < boardAt }.maxOrNull()
                    val after = lineAt.keys.filter { it > cursor }.minOrNull()
                    if (before == null || after == null) null
                    else {
                        val a = lineAt.getValue(before); val b = lineAt.getValue(after)
                        val total = alongM[after] - alongM[before]
                        // Example: sightings at 0 m and 2000 m, change at 500 m gives frac 0.25;
                        // with a.lastMs 0 and b.firstMs 400 000 the crossing is 100 000. Zero
                        // total distance takes the midpoint.
                        val frac = if (total > 0) (alongM[boardAt] - alongM[before]) / total else 0.5
                        a.lastMs + ((b.firstMs - a.lastMs) * frac).toLong()
                    }
                }
            // A change that cannot be dated is dropped.
            crossing?.let {
                val station = net.stations[runs[i].from]
                changes.add(LineChange(
                    legIndex = leg.index,
                    atMs = it,
                    station = runs[i].from,
                    at = station.point,
                    placeName = TransitNetwork.label(station),
                    fromLine = runs[i - 1].line.name,
                    toLine = runs[i].line.name,
                ))
            }
        }
        return changes
    }
}
