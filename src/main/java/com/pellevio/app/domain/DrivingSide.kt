/*
 * Enumerates the two road-side conventions as a closed set, left or right.
 */
package com.pellevio.app.domain

/** Road-side convention. */
enum class DrivingSide {
    LEFT,
    RIGHT,
}
