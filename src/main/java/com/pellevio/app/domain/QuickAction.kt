/*
 * A one-tap chip shown while a trip is live: its label and emoji, the event type it logs and the
 * line written to the timeline.
 */
package com.pellevio.app.domain

/** A profile's quick-event chip. */
data class QuickAction(
    val label: String,
    val emoji: String,
    val eventType: String,
    val timelineText: String,
)
