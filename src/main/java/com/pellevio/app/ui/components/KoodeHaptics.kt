/*
 * A light haptic tick on a view, switched off as a whole by the user's haptic-feedback setting.
 */
package com.pellevio.app.ui.components

import android.view.HapticFeedbackConstants
import android.view.View

/** Haptic feedback through [view]; does nothing unless [enabled]. */
class KoodeHaptics(private val view: View, private val enabled: Boolean) {
    /** One short tick, as when a pager passes a page or a chip is picked. */
    fun tick() {
        if (enabled) view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
    }
}
