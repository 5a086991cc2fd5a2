/*
 * Stand-in for MapLibre's LatLng (see stubs/maplibre): a position in degrees.
 */
package org.maplibre.android.geometry

data class LatLng(val latitude: Double, val longitude: Double)
