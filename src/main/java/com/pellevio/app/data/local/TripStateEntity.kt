/*
 * Room row for the live state of one trip, keyed by tripId: the last position, heading and speed,
 * the connectivity and journey status strings, and whether SOS is live. Position, heading and
 * speed stay null until a fix gives them.
 */
package com.pellevio.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * connectivity holds a Connectivity name (for example "OFFLINE"); journey holds the trip's status
 * (for example "PAUSED", "COMPLETED" or "EXPIRED").
 */
@Entity(tableName = "trip_state")
data class TripStateEntity(
    @PrimaryKey val tripId: String,
    val lat: Double?,
    val lng: Double?,
    val bearing: Double?,
    val speedKmh: Double?,
    val connectivity: String,
    val journey: String,
    val sosActive: Boolean,
)
