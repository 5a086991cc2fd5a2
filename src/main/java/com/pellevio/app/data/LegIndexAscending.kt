package com.pellevio.app.data

import com.pellevio.app.data.local.TripLegEntity

import java.util.Comparator

/** Orders legs by ascending leg index. */
private val legIndexAscending = Comparator<TripLegEntity> { first, second ->
    compareValues(first.legIndex, second.legIndex)
}
