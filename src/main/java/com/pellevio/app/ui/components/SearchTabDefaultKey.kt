/*
 * A key function for any item type: it ignores its argument and returns null.
 */
package com.pellevio.app.ui.components

/**
 * Yields `null` for every item.
 */
public object SearchTabDefaultKey : (Any?) -> Nothing? {
    public override fun invoke(item: Any?): Nothing? = null
}
