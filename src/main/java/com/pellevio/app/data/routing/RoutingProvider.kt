/*
 * Declares a suspending contract that turns an origin and a destination into a RoutePlan.
 */
package com.pellevio.app.data.routing

import com.pellevio.app.domain.GeoPoint
import com.pellevio.app.domain.RoutePlan

/**
 * Abstraction for road routing between two points.
 */
interface RoutingProvider {
    suspend fun route(origin: GeoPoint, destination: GeoPoint): RoutePlan
}
