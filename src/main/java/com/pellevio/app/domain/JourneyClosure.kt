/*
 * How a journey was closed, read from its events: the last close (by the traveller, or automatic
 * when it arrived and did not respond) not undone by a later reopen, and whether the traveller has
 * approved its report since.
 */
package com.pellevio.app.domain

import com.pellevio.app.data.local.EventEntity

/** The close of a journey. */
object JourneyClosure {

    data class Record(val atMs: Long, val auto: Boolean, val approved: Boolean)

    private val CLOSES = setOf(EventTypes.JOURNEY_CLOSED, EventTypes.JOURNEY_AUTO_CLOSED, EventTypes.TRIP_COMPLETED)

    /** The close of the journey with these [events]; null while it is open. */
    fun of(events: List<EventEntity>): Record? {
        val byTime = events.sortedBy { it.eventTimeMs }
        val close = byTime.lastOrNull { it.type in CLOSES } ?: return null
        val after = byTime.filter { it.eventTimeMs >= close.eventTimeMs }
        if (after.any { it.type == EventTypes.JOURNEY_REOPENED }) return null
        return Record(
            atMs = close.eventTimeMs,
            auto = byTime.lastOrNull { it.type == EventTypes.JOURNEY_CLOSED || it.type == EventTypes.JOURNEY_AUTO_CLOSED }
                ?.type == EventTypes.JOURNEY_AUTO_CLOSED,
            approved = after.any { it.type == EventTypes.JOURNEY_ANALYTICS_APPROVED },
        )
    }
}
