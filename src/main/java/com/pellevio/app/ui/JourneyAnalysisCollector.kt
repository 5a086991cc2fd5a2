/*
 * Recomputes the trip summary whenever a new expense list arrives, combining it with the view
 * model's current trip, events, samples and legs.
 */
package com.pellevio.app.ui

import android.util.Log

import com.pellevio.app.data.local.ExpenseEntity

import kotlinx.coroutines.flow.FlowCollector

internal class JourneyAnalysisCollector(
    private val vm: SummaryVm,
) : FlowCollector<List<ExpenseEntity>> {
    override suspend fun emit(value: List<ExpenseEntity>) {
        try {
            // Emissions that arrive before a trip is loaded are dropped.
            val trip = vm.trip.value ?: return
            vm.recompute(trip, vm.events.value, vm.samples.value, vm.legs.value, value)
        } catch (e: Exception) {
            Log.e("SummaryVm", "Could not analyse journey ${vm.tripId}", e)
        }
    }
}
