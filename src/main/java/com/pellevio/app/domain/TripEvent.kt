/*
 * One event of a trip as the timeline orders it.
 */
package com.pellevio.app.domain

/** A trip event, placed on the timeline by [eventTimeMs]. */
data class TripEvent(val eventTimeMs: Long)
