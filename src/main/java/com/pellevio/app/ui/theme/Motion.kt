/*
 * Shared animation durations in milliseconds, plus the scale used while pressed.
 */
package com.pellevio.app.ui.theme

/**
 * Motion tokens (durations in ms).
 */
object Motion {
    const val fast = 120
    const val normal = 220
    const val slow = 380

    /** Press feedback scale. */
    const val pressScale = 0.965f
}
