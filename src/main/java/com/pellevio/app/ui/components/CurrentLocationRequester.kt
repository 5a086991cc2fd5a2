/*
 * Wraps the start action and exposes the locating state, so callers can trigger a fetch and
 * observe its progress.
 */
package com.pellevio.app.ui.components

import androidx.compose.runtime.State

class CurrentLocationRequester(
    private val start: () -> Unit,
    val locating: State<Boolean>,
) {
    fun request() = start()
}
