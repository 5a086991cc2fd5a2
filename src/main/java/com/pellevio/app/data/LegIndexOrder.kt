/*
 * Compares trip legs by legIndex only, giving ascending order when used for sorting.
 */
package com.pellevio.app.data

import com.pellevio.app.data.local.TripLegEntity

internal class LegIndexOrder : Comparator<TripLegEntity> {
    override fun compare(left: TripLegEntity, right: TripLegEntity): Int =
        compareValues(left.legIndex, right.legIndex)
}
