/*
 * Turns a per-place key function into an index-based one by reading the saved place at that index.
 */
package com.pellevio.app.ui.components

import com.pellevio.app.data.local.SavedPlaceEntity

/**
 * Maps a list position to the key of the item at that position.
 */
public class SearchTabKeyLookup1(
    private val key: (SavedPlaceEntity) -> Any,
    private val items: List<SavedPlaceEntity>,
) : (Int) -> Any {
    /**
     * An index outside the captured list throws.
     */
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
