/*
 * Returns routing's route plan from one point to another without changing it.
 */
package com.pellevio.app.data

import com.pellevio.app.domain.GeoPoint
import com.pellevio.app.domain.RoutePlan

internal suspend fun TripManager.fetchRoute(from: GeoPoint, to: GeoPoint): RoutePlan =
    routing.route(from, to)
