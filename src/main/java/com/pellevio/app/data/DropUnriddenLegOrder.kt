/*
 * Orders trip legs by ascending legIndex, so legs with equal indexes compare as equal.
 */
package com.pellevio.app.data

import com.pellevio.app.data.local.TripLegEntity

internal class DropUnriddenLegOrder : Comparator<TripLegEntity> {
    override fun compare(left: TripLegEntity, right: TripLegEntity): Int =
        compareValues(left.legIndex, right.legIndex)
}
