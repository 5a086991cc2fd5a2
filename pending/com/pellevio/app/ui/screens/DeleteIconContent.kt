/*
 * Draws a 20dp trash icon as content for a row slot. It is tinted with the theme's low-emphasis
 * text colour and described as "Delete this journey" for screen readers.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pellevio.app.ui.components.KoodeIcons
import com.pellevio.app.ui.theme.KoodeColors

/**
 * Holds only the colour palette. The `RowScope` receiver is accepted but never used.
 */
internal class DeleteIconContent(private val colors: KoodeColors) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        // If nothing has changed and the composer can skip, the icon already drawn is kept as is.
        if ((changed and 17) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(548519026, changed, -1, "com.pellevio.app.ui.screens.RecentJourneys.<anonymous>.<anonymous>.<anonymous>.<anonymous> (HomeScreen.kt:530)")
        }
        Icon(
            KoodeIcons.trash,
            "Delete this journey",
            Modifier.size(20.dp),
            colors.textLow,
            composer,
            432,
            0
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
