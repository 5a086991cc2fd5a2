/*
 * Lists the levels for how current a trip's data is, from live through to completed.
 */
package com.pellevio.app.domain

/** Data-freshness levels. */
enum class Freshness {
    LIVE, RECENT, STALE, OFFLINE, UNKNOWN, COMPLETED
}
