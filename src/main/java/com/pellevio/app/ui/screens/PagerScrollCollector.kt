/*
 * Fires a haptic tick for each emitted Int while the pager is scrolling and no tab animation is
 * running, then resets the bar offset to zero.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.pellevio.app.ui.components.KoodeHaptics

import kotlinx.coroutines.flow.FlowCollector

internal class PagerScrollCollector(
    private val pager: PagerState,
    private val tabAnimating: MutableState<Boolean>,
    private val currentHaptics: State<KoodeHaptics>,
    private val barOffset: MutableFloatState,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // The emitted value is ignored, and the offset below is reset on every emission whether or
        // not a tick fired.
        if (pager.isScrollInProgress && !tabAnimating.value) currentHaptics.value.tick()
        barOffset.floatValue = 0f
    }
}
