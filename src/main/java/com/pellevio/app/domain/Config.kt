/*
 * Tunes trip sampling settings to the transport mode.
 */
package com.pellevio.app.domain

/**
 * Only walking and cycling override values; other modes return this unchanged.
 */
fun TripConfig.forMode(mode: String): TripConfig = when (TransportCatalog.profile(mode).key) {
  TransportCatalog.WALK.key -> copy(minIntervalSec=1.0, maxIntervalSec=40.0, minDistanceM=2.5, maxAccuracyM=80.0)
  TransportCatalog.CYCLE.key -> copy(minIntervalSec=2.0, maxIntervalSec=60.0, minDistanceM=5.0, maxAccuracyM=120.0)
  else -> this
}
