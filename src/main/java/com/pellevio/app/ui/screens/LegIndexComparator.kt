/*
 * Sorts trip legs by ascending legIndex; equal indices compare as zero.
 */
package com.pellevio.app.ui.screens

import com.pellevio.app.data.local.TripLegEntity

/** Orders legs by ascending [TripLegEntity.legIndex]. */
class LegIndexComparator : Comparator<TripLegEntity> {

    override fun compare(a: TripLegEntity, b: TripLegEntity): Int =
        compareValues(a.legIndex, b.legIndex)
}
