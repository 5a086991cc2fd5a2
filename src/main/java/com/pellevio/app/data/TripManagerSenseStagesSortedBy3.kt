/*
 * Orders legs by ascending legIndex, so indexes 5, 4, 6 sort to 4, 5, 6.
 */
package com.pellevio.app.data

import com.pellevio.app.data.local.TripLegEntity

val senseStagesByLegIndex3 = object : Comparator<TripLegEntity> { override fun compare(a: TripLegEntity, b: TripLegEntity) = compareValues(a.legIndex, b.legIndex) }
