/*
 * The figures of a finished (or ending) journey from its rows: the span from start to end, the
 * distance along the recorded fixes, each leg's distance and time, the stops from the halt and stop
 * events, and the money spent by category with how good a deal each mode's fare was (FareValue).
 * An expense takes its category from the event it answers (same id); any other expense is OTHER.
 */
package com.pellevio.app.domain

import com.pellevio.app.core.Geo
import com.pellevio.app.data.local.ActiveTripEntity
import com.pellevio.app.data.local.EventEntity
import com.pellevio.app.data.local.ExpenseEntity
import com.pellevio.app.data.local.LocationSampleEntity
import com.pellevio.app.data.local.TripLegEntity
import org.json.JSONObject

/** Journey figures for the review, the summary and the reports. */
object JourneyAnalytics {

    /** One leg as ridden: its distance along the fixes between its start and its end. */
    data class LegLine(
        val legIndex: Int,
        val mode: String,
        val fromName: String,
        val toName: String,
        val startMs: Long?,
        val endMs: Long?,
        val metres: Double,
    ) {
        val ms: Long get() = if (startMs != null && endMs != null) (endMs - startMs).coerceAtLeast(0) else 0
    }

    /** A stretch spent stopped; [picture] names its illustration (Pictures). */
    data class StopPeriod(val startMs: Long, val endMs: Long, val label: String, val picture: String?) {
        val ms: Long get() = endMs - startMs
    }

    /** What was spent in one category, over [count] expenses. */
    data class CostLine(val category: Expenses.Category, val label: String, val amount: Double, val count: Int)

    data class JourneyReport(
        val startMs: Long,
        val endMs: Long,
        val metres: Double,
        val legs: List<LegLine>,
        val stops: List<StopPeriod>,
        /** Largest first. */
        val costs: List<CostLine>,
        val fares: List<FareValue.ModeValue>,
    ) {
        val ms: Long get() = endMs - startMs
        val stoppedMs: Long get() = stops.sumOf { it.ms }
        val movingMs: Long get() = (ms - stoppedMs).coerceAtLeast(0)
        val totalCost: Double get() = costs.sumOf { it.amount }
    }

    /** An opening event type and the types that close its stop. */
    private val STOPS = mapOf(
        EventTypes.STOP_STARTED to setOf(EventTypes.STOP_ENDED),
        EventTypes.HALT_CONFIRMED to setOf(EventTypes.HALT_RESUMED, EventTypes.HALT_CANCELLED),
        EventTypes.TRANSIT_HALTED to setOf(EventTypes.TRANSIT_RESUMED),
    )

    /**
     * The report of [trip] ending at [endMs] (else its completion, arrival or last fix). The
     * journey starts when the trip started, else at its first leg or fix.
     */
    fun report(
        trip: ActiveTripEntity,
        legs: List<TripLegEntity>,
        samples: List<LocationSampleEntity>,
        events: List<EventEntity>,
        expenses: List<ExpenseEntity>,
        endMs: Long? = null,
    ): JourneyReport {
        val sorted = samples.sortedBy { it.tMs }
        val start = trip.startedAtMs ?: legs.mapNotNull { it.startedAtMs }.minOrNull()
            ?: sorted.firstOrNull()?.tMs ?: trip.createdAtMs
        val end = (endMs ?: trip.completedAtMs ?: trip.arrivedAtMs ?: sorted.lastOrNull()?.tMs ?: start)
            .coerceAtLeast(start)
        val ordered = legs.sortedBy { it.legIndex }
        val lines = ordered.mapIndexed { i, leg ->
            val to = leg.completedAtMs ?: ordered.getOrNull(i + 1)?.startedAtMs ?: leg.startedAtMs?.let { end }
            LegLine(leg.legIndex, leg.mode, leg.fromName, leg.toName, leg.startedAtMs, to,
                leg.startedAtMs?.let { metres(sorted, it, to ?: end) } ?: 0.0)
        }
        val costs = expenses.groupBy { categoryOf(it.id, events) }.map { (c, list) ->
            CostLine(c, label(c), list.sumOf { it.amount }, list.size)
        }.sortedWith(CostLineAmountDescendingComparator())
        return JourneyReport(
            startMs = start,
            endMs = end,
            metres = metres(sorted, start, end),
            legs = lines,
            stops = stops(events, start, end),
            costs = costs,
            fares = FareValue.values(lines.filter { it.startMs != null }.map { Triple(it.mode, it.metres, it.ms) },
                costs.associate { it.category.name to it.amount }),
        )
    }

    /** Metres along the fixes taken from [fromMs] to [toMs]; fixes vaguer than StageSense allows are left out. */
    private fun metres(sorted: List<LocationSampleEntity>, fromMs: Long, toMs: Long): Double =
        Geo.pathLengthM(sorted.filter { it.tMs in fromMs..toMs && it.accuracyM <= StageSense.FIX_ACCURACY_M }
            .map { GeoPoint(it.lat, it.lng) })

    private fun stops(events: List<EventEntity>, start: Long, end: Long): List<StopPeriod> {
        val byTime = events.sortedBy { it.eventTimeMs }
        return byTime.filter { it.type in STOPS && it.eventTimeMs in start..end }.map { e ->
            val close = byTime.firstOrNull { it.eventTimeMs >= e.eventTimeMs && it.type in STOPS.getValue(e.type) }
            val payload = payload(e.payloadJson)
            val label = when (e.type) {
                EventTypes.HALT_CONFIRMED -> Halts.Type.entries.firstOrNull { it.name == payload["type"] }?.label ?: "Halt"
                EventTypes.TRANSIT_HALTED -> "Halted on the way"
                else -> "Stop"
            }
            StopPeriod(e.eventTimeMs, (close?.eventTimeMs ?: end).coerceAtMost(end), label, Pictures.event(e.type, payload))
        }.sortedWith(StopPeriodStartComparator())
    }

    /** The category of the expense with [expenseId]: from the event it answers, else OTHER. */
    fun categoryOf(expenseId: String, events: List<EventEntity>): Expenses.Category {
        val e = events.firstOrNull { it.eventId == expenseId } ?: return Expenses.Category.OTHER
        val payload = payload(e.payloadJson)
        return when (e.type) {
            EventTypes.FUEL_STOP, EventTypes.CHARGE_STOP -> Expenses.Category.FUEL
            EventTypes.TOLL_CROSSED -> Expenses.Category.TOLL
            EventTypes.FOOD_REPORTED, EventTypes.SNACK_REPORTED, EventTypes.TEA_COFFEE_REPORTED -> Expenses.Category.FOOD
            EventTypes.OVERNIGHT_CONFIRMED -> Expenses.Category.STAY
            EventTypes.HALT_CONFIRMED -> when (payload["type"]) {
                Halts.Type.FOOD.name -> Expenses.Category.FOOD
                Halts.Type.FUEL.name -> Expenses.Category.FUEL
                Halts.Type.STAY.name -> Expenses.Category.STAY
                else -> Expenses.Category.OTHER
            }
            EventTypes.LEG_STARTED, EventTypes.LEG_COMPLETED, EventTypes.BOARDED, EventTypes.DEBOARDED ->
                (payload["mode"] as? String)?.let { Expenses.Category.fareFor(it) } ?: Expenses.Category.OTHER
            else -> Expenses.Category.OTHER
        }
    }

    /** "Fuel", "Cab fare" ... */
    fun label(c: Expenses.Category): String = c.name.lowercase().replace('_', ' ').replaceFirstChar { it.uppercase() }

    private fun payload(json: String?): Map<String, Any?> = runCatching {
        JSONObject(json ?: "{}").let { o -> o.keys().asSequence().associateWith { o.opt(it) } }
    }.getOrDefault(emptyMap())
}
