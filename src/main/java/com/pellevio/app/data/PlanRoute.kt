/*
 * Asks the TripManager's routing service for a route plan between two points.
 */
package com.pellevio.app.data

import com.pellevio.app.domain.GeoPoint
import com.pellevio.app.domain.RoutePlan

internal suspend fun TripManager.planRoute(from: GeoPoint, to: GeoPoint): RoutePlan =
    routing.route(from, to)
