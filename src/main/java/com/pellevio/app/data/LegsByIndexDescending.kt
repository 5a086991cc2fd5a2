/*
 * Orders legs by descending legIndex; the swapped arguments make 1, 3, 2 sort to 3, 2, 1.
 */
package com.pellevio.app.data

import com.pellevio.app.data.local.TripLegEntity

val legsByIndexDescending = object : Comparator<TripLegEntity> { override fun compare(a: TripLegEntity, b: TripLegEntity) = compareValues(b.legIndex, a.legIndex) }
