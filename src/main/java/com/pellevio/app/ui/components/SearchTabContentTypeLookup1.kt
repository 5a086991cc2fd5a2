/*
 * Turns a per-place content-type function into an index-based one by reading the saved place at
 * that index.
 */
package com.pellevio.app.ui.components

import com.pellevio.app.data.local.SavedPlaceEntity

/**
 * Maps a list position to the content type of the item at that position.
 */
public class SearchTabContentTypeLookup1(
    private val contentType: (SavedPlaceEntity) -> Any?,
    private val items: List<SavedPlaceEntity>,
) : (Int) -> Any? {
    /**
     * An index outside the captured list throws instead of returning null.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
