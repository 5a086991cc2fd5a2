/*
 * Orders legs by ascending legIndex, so indexes 3, 1, 2 sort to 1, 2, 3.
 */
package com.pellevio.app.data

import com.pellevio.app.data.local.TripLegEntity

val legsByIndex = object : Comparator<TripLegEntity> { override fun compare(a: TripLegEntity, b: TripLegEntity) = compareValues(a.legIndex, b.legIndex) }
