/*
 * Room row for one leg of a trip, keyed by tripId and legIndex: its transport mode, the named
 * endpoints with their coordinates, start and completion times in epoch milliseconds, and the
 * travel details as JSON. A leg not yet started or not yet completed keeps that time null.
 */
package com.pellevio.app.data.local

import androidx.room.Entity

/**
 * detailsJson is the LegDetails form of the travel details, or null when there are none.
 */
@Entity(tableName = "trip_legs", primaryKeys = ["tripId", "legIndex"])
data class TripLegEntity(
    val tripId: String,
    val legIndex: Int,
    val mode: String,
    val fromName: String,
    val fromLat: Double,
    val fromLng: Double,
    val toName: String,
    val toLat: Double,
    val toLng: Double,
    val startedAtMs: Long?,
    val completedAtMs: Long?,
    val detailsJson: String?,
)
