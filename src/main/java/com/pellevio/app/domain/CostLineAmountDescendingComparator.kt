/*
 * Orders cost lines by amount, largest first, by swapping the arguments passed to compareValues.
 */
package com.pellevio.app.domain

/** Largest amount first. */
class CostLineAmountDescendingComparator : Comparator<JourneyAnalytics.CostLine> {
    override fun compare(a: JourneyAnalytics.CostLine, b: JourneyAnalytics.CostLine) =
        compareValues(b.amount, a.amount)
}
