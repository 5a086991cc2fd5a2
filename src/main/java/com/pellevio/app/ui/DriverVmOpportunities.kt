package com.pellevio.app.ui

import com.pellevio.app.domain.Expenses
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Maps each tick of [ticks] to the current trip's expense opportunities. */
fun DriverVm.opportunitySuggestions(ticks: Flow<Long>): Flow<List<Expenses.Opportunity>> =
    ticks.map {
        graph.tripManager.expenseOpportunities(tripId)
    }
