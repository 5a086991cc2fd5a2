package com.pellevio.app.data

import com.pellevio.app.data.local.TripLegEntity

import java.util.Comparator

/** Orders legs by descending leg index. */
private val legIndexDescending = Comparator<TripLegEntity> { first, second ->
    compareValues(second.legIndex, first.legIndex)
}
