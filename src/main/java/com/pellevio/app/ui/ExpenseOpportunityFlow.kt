/*
 * Each upstream Long emission is turned into the current list of expense opportunities for the
 * view model's trip.
 */
package com.pellevio.app.ui

import com.pellevio.app.domain.Expenses

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ExpenseOpportunityFlow(
    private val source: Flow<Long>,
    private val vm: SummaryVm,
) : Flow<List<Expenses.Opportunity>> {
    override suspend fun collect(collector: FlowCollector<List<Expenses.Opportunity>>) {
        // Every collect call wraps its own collector.
        source.collect(ExpenseOpportunityCollector(collector, vm))
    }
}
