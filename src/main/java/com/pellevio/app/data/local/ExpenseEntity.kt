/*
 * Room row for one expense of a trip, keyed by id: when it was spent (tMs, epoch milliseconds)
 * and the amount.
 */
package com.pellevio.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "expenses")
data class ExpenseEntity(
    @PrimaryKey val id: String,
    val tripId: String,
    val tMs: Long,
    val amount: Double,
)
