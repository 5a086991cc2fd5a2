/*
 * Room row for the one trip being tracked, keyed by tripId, holding the origin and destination
 * names and coordinates, an optional emergency contact, lifecycle timestamps in epoch
 * milliseconds, and sync flags. A nullable timestamp stays null until its stage happens.
 */
package com.pellevio.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Status, transport mode and fuel type are kept as raw strings. Every field after ownerUid has a
 * default, so callers can build a row without them, for example transportMode falls back to "CAR"
 * and activeLegIndex to 0.
 */
@Entity(tableName = "active_trip")
data class ActiveTripEntity(
    @PrimaryKey val tripId: String,
    val secret: String,
    val accessKey: String,
    val originName: String,
    val originLat: Double,
    val originLng: Double,
    val destName: String,
    val destLat: Double,
    val destLng: Double,
    val emergencyName: String?,
    val emergencyPhone: String?,
    val createdAtMs: Long,
    val plannedDepartureMs: Long?,
    val startedAtMs: Long?,
    val completedAtMs: Long?,
    val expiresAtMs: Long?,
    val status: String,
    val cloudEnabled: Boolean,
    val metaSynced: Boolean,
    val totalRouteDistanceM: Double,
    val ownerUid: String?,

    val transportMode: String = "CAR",
    val fuelType: String? = null,
    val activeLegIndex: Int = 0,
    val arrivedAtMs: Long? = null,
    val endedByOwner: Boolean = false,

    // Dark-spot fields
    val wentDarkAtMs: Long? = null,
    val darkReason: String? = null,

    // Departure SIM-change flag
    val simFingerprint: String? = null,
    val simChangedAtMs: Long? = null,

    val deviceJson: String? = null
)
