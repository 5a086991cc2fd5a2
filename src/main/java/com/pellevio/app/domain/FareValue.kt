/*
 * Groups rides by transport mode, matches each mode to its summed fare category, and derives
 * per-metre, per-minute, speed and share figures for each mode. values must run first, because
 * extremes, insight and lines all read the ModeValue list it builds. extremes picks the priciest
 * and cheapest mode per metre, and insight and lines turn that pair into sentences. Money and
 * distance formatting come from functions the caller passes in.
 */
package com.pellevio.app.domain

import kotlin.math.roundToLong

/**
 * How good a deal each transport mode was, given what was paid.
 *
 * Three measures:
 *  - fare per kilometre
 *  - fare per minute
 *  - fare share vs distance share — only when both sides are known
 *
 * The distance share stays out when any ride in a mode has no metres.
 *
 * Mode wording comes from TransportCatalog.
 */
object FareValue {

    /** Minimum metres a mode needs for its per-distance figure. */
    const val MIN_METRES = 300.0

    /** Minimum riding time a mode needs for its per-minute figure. */
    const val MIN_RIDE_MS = 1 * 60_000L

    /**
     * The derived properties below are recomputed on every access from the stored fields; nothing
     * is cached.
     */
    data class ModeValue(
        val mode: String,
        val type: String,
        /** Metres ridden; null unless every ride has a value. */
        val metres: Double?,
        /** Riding time in ms backing [perMinute]. */
        val rideMs: Long?,
        val cost: Double,
        /** Share of all metres ridden; null when [metres] is unknown or nothing was ridden. */
        val distanceShare: Double?,
        /** Share of all fares counted here. */
        val costShare: Double,
    ) {
        /** Cost per metre (null below [MIN_METRES] or without a cost). */
        val perMetre: Double?
            get() = if (metres != null && metres >= MIN_METRES && cost > 0) cost / metres else null

        /** Cost per riding minute (null without a meaningful ride time). */
        val perMinute: Double?
            get() = if (rideMs != null && rideMs >= MIN_RIDE_MS && cost > 0)
                /**
                 * Converts ms to fractional minutes, e.g. cost 6.0 over 90 000 ms is 1.5 min,
                 * giving 4.0 per minute.
                 */
                cost / (rideMs / 60_000.0) else null

        /** Average speed in km/h (null below 2 min of riding or outside 3–90 km/h). */
        val kmh: Double?
            get() {
                val m = metres ?: return null
                val ms = rideMs ?: return null
                if (ms < 2 * 60_000L) return null
                // Metres per millisecond times 3 600 gives km/h, e.g. 10 000 m over 1 200 000 ms
                // gives 30 km/h.
                val k = m / ms * 3_600.0
                // A null here makes lines leave out its pace clause.
                return if (k in 3.0..90.0) k else null
            }
    }

    fun values(
        rides: List<Triple<String, Double?, Long>>,   // transport, metres, rideMs
        fares: Map<String, Double>,             // fare category name → summed fare
    ): List<ModeValue> {
        // Missing metres count as zero, and rides whose mode is later dropped for lack of a fare
        // still add to this total.
        val totalMetres = rides.sumOf { it.second ?: 0.0 }
        // The divisor for costShare sums every fare in the map, including categories that no ride
        // maps to.
        val totalCost = fares.values.sum()
        // Transport strings sharing one profile key merge into one group; a mode without a fare
        // category or a positive summed fare is dropped.
        return rides.groupBy { TransportCatalog.profile(it.first).key }.mapNotNull { (mode, grp) ->
            val type = Expenses.Category.fareFor(mode)?.name ?: return@mapNotNull null
            val cost = fares[type]?.takeIf { it > 0 } ?: return@mapNotNull null
            // Here ms holds the known metre values, not milliseconds; comparing its size to the
            // group size detects any missing metres.
            val ms = grp.mapNotNull { it.second }
            // null unless every ride in the mode has metres
            val metres = ms.takeIf { it.size == grp.size }?.sum()
            // Example: rides of 2 000 m and 3 000 m with fare 10, out of 20 000 m and 40 in fares
            // overall, give distanceShare 0.25 and costShare 0.25.
            ModeValue(
                mode = mode,
                type = type,
                metres = metres,
                rideMs = grp.sumOf { it.third },
                cost = cost,
                distanceShare = metres?.takeIf { totalMetres > 0 }?.let { it / totalMetres },
                costShare = if (totalCost > 0) cost / totalCost else 0.0,
            )
        }.sortedByDescending { it.cost }
    }

    private fun the(mode: String) = "the ${TransportCatalog.label(mode).lowercase()}"
    private fun by(mode: String) = "by ${TransportCatalog.label(mode).lowercase()}"
    /**
     * Turns a fraction into whole percent, e.g. 0.346 becomes 35.
     */
    private fun pct(x: Double) = (x * 100).roundToLong()

    /** The priciest and the cheapest mode per metre, when they are two different modes. */
    fun extremes(values: List<ModeValue>): Pair<ModeValue, ModeValue>? {
        val both = values.filter { it.perMetre != null && it.distanceShare != null }
        if (both.size < 2) return null
        val worst = both.maxByOrNull { it.perMetre!! }!!
        val best = both.minByOrNull { it.perMetre!! }!!
        // If every rate ties, both searches return the first element, so the identity check yields
        // null.
        return if (worst !== best) worst to best else null
    }

    /**
     * One-line contrast of fare share vs distance share for the priciest mode per metre.
     * Silent unless the spread is wide enough to read as real (10+ points).
     */
    fun insight(values: List<ModeValue>): String? {
        // Only the first of the pair, the priciest mode, is used.
        val (worst) = extremes(values) ?: return null
        val distShare = worst.distanceShare ?: return null
        // The fare share must exceed the distance share by at least ten points, e.g. 0.40 against
        // 0.25 passes.
        if (worst.costShare - distShare < 0.10) return null
        return "${the(worst.mode).replaceFirstChar { it.uppercase() }} was ${pct(worst.costShare)}% " +
            "of the fare for ${pct(distShare)}% of the distance."
    }

    /**
     * Ready-to-render read for a selection:
     *  - a share line for the priciest vs the cheapest mode per metre,
     *    or a per-distance line when there is a single mode
     *  - a projection line when the priciest rate over the whole journey
     *    comes to more than 1.1× what it cost ("all the way by car")
     *  - a per-minute cost line, ranked when two or more modes have one
     *
     * [money] formats amounts; [perDistance] formats a cost over metres.
     * Silent where the data cannot support the claim.
     */
    fun lines(
        values: List<ModeValue>,
        journeyMetres: Double,
        journeyMs: Long,
        journeyCost: Double,
        money: (Double) -> String,
        perDistance: (Double, Double) -> String?,
    ): List<String> = buildList {
        // Both modes have non-null metres because extremes keeps only modes whose perMetre exists.
        extremes(values)?.let { (worst, best) ->
            val worstUnit = perDistance(worst.cost, worst.metres!!)
            val bestUnit = perDistance(best.cost, best.metres!!)
            add(
                "${the(worst.mode).replaceFirstChar { it.uppercase() }} took " +
                    "${pct(worst.costShare)}% of the fare for " +
                    "${pct(worst.distanceShare!!)}% of the distance" +
                    if (worstUnit != null && bestUnit != null)
                        ": $worstUnit, against $bestUnit ${by(best.mode)}."
                    else "."
            )
            // Projects the priciest rate over the whole journey.
            val projected = worst.perMetre!! * journeyMetres
            // Example: a rate of 0.002 per metre over 10 000 m projects 20; against a journey cost
            // of 15 this exceeds 16.5, so the line reports 5 less.
            if (journeyMetres > 0.0 && projected > 1.1 * journeyCost) {
                val pace = worst.kmh?.let {
                    // Minutes at the mode's pace, e.g. 10 km at 30 km/h gives 20.
                    val ridden = (journeyMetres / 1000 / it * 60).roundToLong()
                    // Integer division truncates, so a journey under one minute drops the pace
                    // clause.
                    val clock = journeyMs / 60_000
                    if (clock > 0) " and about $ridden min at its pace, " +
                        "against $clock min door to door" else ""
                } ?: ""
                add(
                    "All the way ${by(worst.mode)} at that rate: " +
                        "about ${money(projected)}$pace. " +
                        "This journey cost ${money(journeyCost)}, " +
                        "${money(projected - journeyCost)} less."
                )
            }
        } ?: values.singleOrNull()?.let { only ->
            perDistance(only.cost, only.metres?.takeIf { only.perMetre != null } ?: return@let)?.let {
                // This fallback runs only when extremes is null and exactly one mode exists; it
                // stays silent when that mode has no perMetre.
                add("${by(only.mode).replaceFirstChar { c -> c.uppercase() }}: $it.")
            }
        }

        // Per-minute cost, ranked when more than one mode has it.
        val timed = values.filter { it.perMinute != null }
        // Modes are ranked from the dearest minute to the cheapest.
        if (timed.size >= 2) {
            add(
                "A minute riding cost " + timed.sortedByDescending { it.perMinute!! }
                    .joinToString(", ") { "${money(it.perMinute!!)} ${by(it.mode)}" } + "."
            )
        } else timed.singleOrNull()?.let {
            // A single timed mode gets an unranked line; with none, nothing is added.
            add("A minute riding cost ${money(it.perMinute!!)} ${by(it.mode)}.")
        }
    }
}
