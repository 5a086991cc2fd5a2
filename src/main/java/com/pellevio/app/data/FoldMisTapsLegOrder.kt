/*
 * Sorts trip legs by ascending legIndex alone, ignoring every other field of the leg.
 */
package com.pellevio.app.data

import com.pellevio.app.data.local.TripLegEntity

internal class FoldMisTapsLegOrder : Comparator<TripLegEntity> {
    override fun compare(left: TripLegEntity, right: TripLegEntity): Int =
        compareValues(left.legIndex, right.legIndex)
}
