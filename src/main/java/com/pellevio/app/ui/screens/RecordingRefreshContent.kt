/*
 * Lets the user pick the viewer refresh interval from a wrapping row of chips, one per
 * ViewerRefresh entry, and shows the selected option's summary beneath. Selection comes from
 * settings, and taps go to SettingsVm.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.pellevio.app.core.KoodeSettings
import com.pellevio.app.core.ViewerRefresh
import com.pellevio.app.ui.SettingsVm
import com.pellevio.app.ui.components.KoodeChip
import com.pellevio.app.ui.theme.KoodeColors
import com.pellevio.app.ui.theme.Spacing

/** Viewer refresh interval chips. */
@Composable
internal fun ColumnScope.RecordingRefreshContent(
    colors: KoodeColors,
    vm: SettingsVm,
    settings: State<KoodeSettings>,
) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
        verticalArrangement = Arrangement.spacedBy(Spacing.sm),
    ) {
        // Chips follow enum declaration order, so adding an entry adds a chip with no change here.
        ViewerRefresh.entries.forEach { refresh ->
            KoodeChip(
                refresh.label,
                settings.value.viewerRefresh == refresh,
                remember(vm, refresh) { { vm.setViewerRefresh(refresh) } },
            )
        }
    }
    Spacer(Modifier.height(Spacing.sm))
    // Reads the same stored value as the chips, so the summary matches the highlighted chip within
    // one composition.
    Text(
        settings.value.viewerRefresh.summary,
        color = colors.textMid,
        style = MaterialTheme.typography.bodySmall,
    )
}
