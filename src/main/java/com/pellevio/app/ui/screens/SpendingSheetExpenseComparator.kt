/*
 * Supplies a reusable ordering of expense entities by their tMs field.
 */
package com.pellevio.app.ui.screens

import com.pellevio.app.data.local.ExpenseEntity

// Orders expenses by timestamp, newest first.
class SpendingSheetExpenseComparator : Comparator<ExpenseEntity> {
    override fun compare(left: ExpenseEntity, right: ExpenseEntity): Int {
        // Passing right before left reverses the natural order, so tMs 200 sorts ahead of tMs 100.
        return compareValues(right.tMs, left.tMs)
    }
}
