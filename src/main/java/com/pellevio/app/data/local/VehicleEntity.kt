/*
 * Room row for one vehicle in the vehicles table, keyed by id; the pass and amount columns stay
 * null unless set.
 */
package com.pellevio.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "vehicles")
data class VehicleEntity(
    @PrimaryKey val id: String,
    val kind: String,
    val name: String = "",
    val registration: String = "",
    val fastagMode: String = "NONE",
    val passCrossingsLeft: Int? = null,
    val amountLeft: Double? = null,
    val updatedAtMs: Long
)
