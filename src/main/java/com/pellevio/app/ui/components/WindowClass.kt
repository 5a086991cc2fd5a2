/*
 * The width classes the layout follows, each with its content width cap, side gutter and grid
 * column count, and the dimension sets that rememberDims picks per class.
 */
package com.pellevio.app.ui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Screen width class: COMPACT below 600dp, MEDIUM below 900dp, EXPANDED from 900dp. */
enum class WindowClass(val contentMaxWidth: Dp, val gutter: Dp, val gridColumns: Int) {
    COMPACT(600.dp, 16.dp, 1),
    MEDIUM(720.dp, 24.dp, 2),
    EXPANDED(960.dp, 32.dp, 3);

    val isCompact: Boolean get() = this == COMPACT

    /** Wide enough for two panes side by side. */
    val isWide: Boolean get() = this != COMPACT
}

/** Dimension set for a screen size. */
data class KoodeDims(val contentMaxWidth: Dp) {
    companion object {
        val phone = KoodeDims(contentMaxWidth = 600.dp)
        val narrow = KoodeDims(contentMaxWidth = 360.dp)
        val tablet = KoodeDims(contentMaxWidth = 840.dp)
    }
}
