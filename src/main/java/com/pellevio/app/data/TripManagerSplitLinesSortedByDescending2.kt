/*
 * Orders legs by descending legIndex, since comparing b before a reverses the order: 0, 2, 1
 * becomes 2, 1, 0.
 */
package com.pellevio.app.data

import com.pellevio.app.data.local.TripLegEntity

val splitLinesByLegIndexDescending2 = object : Comparator<TripLegEntity> { override fun compare(a: TripLegEntity, b: TripLegEntity) = compareValues(b.legIndex, a.legIndex) }
