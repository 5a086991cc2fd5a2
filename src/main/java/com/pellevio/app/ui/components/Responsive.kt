/*
 * Sorts the screen width into a WindowClass and offers composition locals and layout helpers that
 * follow it. rememberWindowClass and rememberDims both read screenWidthDp from LocalConfiguration,
 * so they are recomputed when the configuration changes, for example on rotation. The container,
 * two-pane and grid composables take a WindowClass that defaults to LocalWindowClass, so callers
 * either pass one in or get whatever the composition provides. Widths, gutters, column counts and
 * wide/compact checks come from WindowClass members, and gaps come from Spacing.
 */
package com.pellevio.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import com.pellevio.app.ui.theme.Spacing

/* ============================================================================
   Responsive plumbing.

   * [rememberWindowClass]  — pure size classification.
   * [LocalWindowClass]     — CompositionLocal so any composable can read
                              the class without prop drilling.
   * [LocalDims]            — same idea, but for the [KoodeDims] spacing
                              set (phone / narrow / tablet), so composables
                              pick up the right dp values.
   * [AdaptiveContainer]    — caps the content width on non-compact classes,
                              centers it and applies gutter padding.
   * [AdaptiveTwoPane]      — side-by-side primary / secondary panes
                              on wide widths, vertical stack otherwise.
   * [AdaptiveGrid]         — wraps a list of items into a grid whose column
                              count comes from the current width class.
   ========================================================================= */

val LocalWindowClass = staticCompositionLocalOf { WindowClass.COMPACT }

/**
 * Both locals are static, so providing a new value recomposes everything under the provider.
 * Without a provider, readers get COMPACT and phone.
 */
val LocalDims = staticCompositionLocalOf { KoodeDims.phone }

@Composable
fun rememberWindowClass(): WindowClass {
    val screenWidth = LocalConfiguration.current.screenWidthDp
    return when {
        // The bounds are exclusive: 599dp is COMPACT, 600dp and 899dp are MEDIUM, and 900dp is
        // EXPANDED.
        screenWidth < 600 -> WindowClass.COMPACT
        screenWidth < 900 -> WindowClass.MEDIUM
        else -> WindowClass.EXPANDED
    }
}

/**
 * Centers the content horizontally up to [WindowClass.contentMaxWidth].
 * On Compact it fills the full width with [WindowClass.gutter] padding.
 */
@Composable
fun AdaptiveContainer(
    modifier: Modifier = Modifier,
    wc: WindowClass = LocalWindowClass.current,
    vertical: Arrangement.Vertical = Arrangement.spacedBy(Spacing.md),
    content: @Composable ColumnScope.() -> Unit,
) {
    // The full-width Box with TopCenter alignment centres the Column once widthIn caps it. Without
    // the Box, the capped column would sit at the start edge.
    Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
        // Padding comes after widthIn, so the gutter sits inside the capped width and the content
        // gets contentMaxWidth minus two gutters.
        Column(
            modifier = (if (wc.isCompact) Modifier.fillMaxWidth()
                        else Modifier.fillMaxWidth().widthIn(max = wc.contentMaxWidth))
                .padding(horizontal = wc.gutter),
            verticalArrangement = vertical,
            horizontalAlignment = Alignment.Start,
            content = content,
        )
    }
}

/**
 * Two-column layout at [WindowClass.isWide]; vertical stack otherwise.
 */
@Composable
fun AdaptiveTwoPane(
    modifier: Modifier = Modifier,
    wc: WindowClass = LocalWindowClass.current,
    primaryWeight: Float = 1f,
    secondaryWeight: Float = 1f,
    primary: @Composable () -> Unit,
    secondary: @Composable () -> Unit,
) {
    // In the Row, the weights split the width left after the lg gaps. For example, weights 2 and 1
    // give the primary pane two thirds.
    if (wc.isWide) {
        Row(
            modifier = modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Spacing.lg),
            verticalAlignment = Alignment.Top,
        ) {
            // Weight only exists in RowScope, so each pane is wrapped in a Box that takes its
            // share even when its content is narrower.
            Box(Modifier.weight(primaryWeight), contentAlignment = Alignment.TopStart) { primary() }
            Box(Modifier.weight(secondaryWeight), contentAlignment = Alignment.TopStart) { secondary() }
        }
    } else {
        // When stacked, the weights are ignored and primary always renders above secondary with md
        // spacing.
        Column(
            modifier = modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(Spacing.md),
            horizontalAlignment = Alignment.Start,
        ) {
            primary()
            secondary()
        }
    }
}

/**
 * Picks the right [KoodeDims] for the current width class. Composable
 * because [LocalConfiguration] only exists in composition. Medium starts
 * from the tablet set with a single override; Expanded always uses tablet;
 * Compact picks narrow below 360dp and phone otherwise.
 */
@Composable
fun rememberDims(wc: WindowClass = rememberWindowClass()): KoodeDims {
    // The raw width is read again because the narrow/phone split needs actual dp, not just the
    // class.
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    return when {
        // The class checks come first, so the 360dp test only applies when wc is COMPACT. A
        // COMPACT class at 340dp gives narrow, and at 400dp gives phone.
        wc == WindowClass.EXPANDED -> KoodeDims.tablet
        // copy keeps every other tablet value and replaces only contentMaxWidth.
        wc == WindowClass.MEDIUM -> KoodeDims.tablet.copy(
            contentMaxWidth = WindowClass.MEDIUM.contentMaxWidth,
        )
        screenWidthDp < 360 -> KoodeDims.narrow
        else -> KoodeDims.phone
    }
}

/**
 * Renders [items] into a grid whose column count comes from
 * [WindowClass.gridColumns]. Each row is sized with [IntrinsicSize.Min]
 * so cells in a row share the tallest height, and a partial last row is
 * padded with spacers so cells keep the same width.
 */
@Composable
fun <T> AdaptiveGrid(
    items: List<T>,
    modifier: Modifier = Modifier,
    wc: WindowClass = LocalWindowClass.current,
    item: @Composable (T, Modifier) -> Unit,
) {
    // gridColumns must be at least 1, because chunked throws for a size that isn't positive.
    val cols = wc.gridColumns
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Spacing.md),
        horizontalAlignment = Alignment.Start,
    ) {
        // chunked groups the items in order. For example, five items in two columns give [a,b],
        // [c,d], [e]. An empty list gives no rows and draws nothing.
        items.chunked(cols).let { rows ->
            if (cols == 1) {
                // With one column, each chunk holds exactly one item, which is drawn with a plain
                // Modifier and no Row or intrinsic sizing.
                rows.forEach { rowItems ->
                    item(rowItems[0], Modifier)
                }
            } else {
                // The IntrinsicSize.Min height makes the Row as tall as its tallest cell's minimum
                // intrinsic height. fillMaxHeight on each Box then stretches shorter cells to
                // match.
                rows.forEach { rowItems ->
                    Row(
                        modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                        horizontalArrangement = Arrangement.spacedBy(Spacing.md),
                        verticalAlignment = Alignment.Top,
                    ) {
                        rowItems.forEach { cell ->
                            Box(
                                modifier = Modifier.weight(1f).fillMaxHeight(),
                            ) {
                                // The item only matches the row height if it applies the Modifier
                                // it receives.
                                item(cell, Modifier.fillMaxHeight())
                            }
                        }
                        // Pad a partial last row so cells stay aligned.
                        repeat(cols - rowItems.size) {
                            // With three columns and one item in the last row, two weighted
                            // spacers are added, so the lone cell keeps a third of the width.
                            Spacer(Modifier.weight(1f))
                        }
                    }
                }
            }
        }
    }
}
