/*
 * Wires the expense ledger sheet to the view model. Rows come from the observed list, and amounts
 * are formatted, corrected and deleted through vm, with the two visibility flags handing off to
 * the entry sheet.
 */
package com.pellevio.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.pellevio.app.data.local.ExpenseEntity
import com.pellevio.app.ui.DriverVm

/** Content of the expense ledger sheet; adding an expense swaps to the expense entry sheet. */
@Composable
internal fun SpendingSheetContent(
    vm: DriverVm,
    expenseRows: State<List<ExpenseEntity>>,
    showSpending: MutableState<Boolean>,
    showExpense: MutableState<Boolean>,
) {
    // Adding an expense sets showSpending false before showExpense true, so the ledger closes as
    // the entry sheet opens. Corrections go to vm.correctExpense in paise by id.
    SpendingSheet(
        expenses = expenseRows.value,
        money = { vm.measures.money(it) },
        onCorrectPaise = { id, paise -> vm.correctExpense(id, paise) },
        onDelete = { id -> vm.deleteExpense(id) },
        onAddExpense = {
            showSpending.value = false
            showExpense.value = true
        },
    )
}
