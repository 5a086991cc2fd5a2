/*
 * Repairs a trip's stages by forwarding only its tripId to repairStages.
 */
package com.pellevio.app.data

import com.pellevio.app.data.local.ActiveTripEntity

internal suspend fun TripManager.repairStagesFor(t: ActiveTripEntity) {
    repairStages(t)
}
