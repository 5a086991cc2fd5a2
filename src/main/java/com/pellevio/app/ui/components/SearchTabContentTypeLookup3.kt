/*
 * Works exactly like SearchTabContentTypeLookup2, mapping an index to the content type of the
 * search result there.
 */
package com.pellevio.app.ui.components

import com.pellevio.app.data.routing.PlaceSearch

/**
 * Maps a list position to the content type of the item at that position.
 */
public class SearchTabContentTypeLookup3(
    private val contentType: (PlaceSearch.Place) -> Any?,
    private val items: List<PlaceSearch.Place>,
) : (Int) -> Any? {
    /**
     * An index outside the captured list throws.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
