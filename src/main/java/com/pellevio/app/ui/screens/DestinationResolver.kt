/*
 * Resolves shared text to a place and, if one is found, makes it the new destination.
 */
package com.pellevio.app.ui.screens

import androidx.compose.runtime.MutableState

import com.pellevio.app.data.routing.PlaceSearch
import com.pellevio.app.ui.DriverVm

internal suspend fun destinationResolver(
    vm: DriverVm,
    text: String,
    pickDestination: MutableState<Boolean>,
) {
    val resolved = vm.resolveShared(text)
    // The picker closes even when resolution yields null, and the destination then stays
    // unchanged.
    pickDestination.value = false
    resolved?.let { vm.changeDestination(it) }
}
