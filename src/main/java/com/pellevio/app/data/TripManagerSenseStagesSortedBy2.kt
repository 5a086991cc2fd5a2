/*
 * Orders legs by ascending legIndex, so indexes 2, 0, 1 sort to 0, 1, 2.
 */
package com.pellevio.app.data

import com.pellevio.app.data.local.TripLegEntity

val senseStagesByLegIndex2 = object : Comparator<TripLegEntity> { override fun compare(a: TripLegEntity, b: TripLegEntity) = compareValues(a.legIndex, b.legIndex) }
