/*
 * Each Long emission is used only as a trigger to reload the trip's expense opportunities and pass
 * them downstream.
 */
package com.pellevio.app.ui

import com.pellevio.app.domain.Expenses

import kotlinx.coroutines.flow.FlowCollector

class ExpenseOpportunityCollector(
    private val downstream: FlowCollector<List<Expenses.Opportunity>>,
    private val vm: SummaryVm,
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        downstream.emit(vm.graph.tripManager.expenseOpportunities(vm.tripId))
    }
}
