/*
 * Turns a per-result content-type function into an index-based one by reading the search result at
 * that index.
 */
package com.pellevio.app.ui.components

import com.pellevio.app.data.routing.PlaceSearch

/**
 * Maps a list position to the content type of the item at that position.
 */
public class SearchTabContentTypeLookup2(
    private val contentType: (PlaceSearch.Place) -> Any?,
    private val items: List<PlaceSearch.Place>,
) : (Int) -> Any? {
    /**
     * An index outside the captured list throws instead of returning null.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
