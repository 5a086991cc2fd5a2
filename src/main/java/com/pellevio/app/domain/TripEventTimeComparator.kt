/*
 * Orders trip events by eventTimeMs ascending, so earlier events sort first.
 */
package com.pellevio.app.domain

/** Trip timeline order (oldest first). */
class TripEventTimeComparator : Comparator<TripEvent> {
    override fun compare(a: TripEvent, b: TripEvent) = compareValues(a.eventTimeMs, b.eventTimeMs)
}
