/*
 * Turns a per-result key function into an index-based one by reading the search result at that
 * index.
 */
package com.pellevio.app.ui.components

import com.pellevio.app.data.routing.PlaceSearch

/**
 * Maps a list position to the key of the item at that position.
 */
public class SearchTabKeyLookup2(
    private val key: (PlaceSearch.Place) -> Any,
    private val items: List<PlaceSearch.Place>,
) : (Int) -> Any {
    /**
     * An index outside the captured list throws.
     */
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
