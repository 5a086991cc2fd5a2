/*
 * Ignores its argument, so all items share one content type whatever their kind.
 */
package com.pellevio.app.ui.components

/**
 * Yields `null` for every item.
 */
public object SearchTabDefaultContentType : (Any?) -> Nothing? {
    public override fun invoke(item: Any?): Nothing? = null
}
