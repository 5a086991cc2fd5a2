/*
 * Room row for one timeline event of a trip, keyed by eventId: its EventTypes type, the time it
 * happened in epoch milliseconds and its payload as JSON.
 */
package com.pellevio.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "trip_events")
data class EventEntity(
    @PrimaryKey val eventId: String,
    val tripId: String,
    val type: String,
    val eventTimeMs: Long,
    val payloadJson: String,
)
