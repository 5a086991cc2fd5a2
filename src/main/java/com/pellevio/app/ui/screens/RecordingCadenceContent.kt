/*
 * Shows the location cadence picker, then a description of every cadence option, with the one
 * stored in settings highlighted. The picker reports choices through a callback to SettingsVm, and
 * the list rereads settings.value so it follows the saved cadence.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.pellevio.app.core.KoodeSettings
import com.pellevio.app.core.LocationCadence
import com.pellevio.app.ui.SettingsVm
import com.pellevio.app.ui.theme.KoodeColors
import com.pellevio.app.ui.theme.Spacing

/** Location cadence mode picker and helper text. */
@Composable
internal fun ColumnScope.RecordingCadenceContent(
    vm: SettingsVm,
    settings: State<KoodeSettings>,
    colors: KoodeColors,
) {
    // Keyed on vm, so the same lambda instance is reused across recompositions and a new one is
    // made only if the view model changes.
    val onCadenceChange = remember(vm) { { cadence: LocationCadence -> vm.setLocationCadence(cadence) } }
    RecordingModePicker(settings.value.locationCadence, onCadenceChange)
    Spacer(Modifier.height(Spacing.md))
    // Every entry is listed, not only the selected one: its name, with a recommended suffix on
    // DEFAULT, then its moving and stationary intervals.
    LocationCadence.entries.forEach { cadence ->
        val selected = cadence == settings.value.locationCadence
        Text(
            modeShortLabel(cadence) +
                if (cadence == LocationCadence.DEFAULT) " (recommended)" else "",
            color = if (selected) colors.textHigh else colors.textMid,
            style = MaterialTheme.typography.titleSmall,
        )
        Text(
            "A location every ${seconds(cadence.movingS)} while moving, every " +
                "${seconds(cadence.stationaryS)} while stopped.",
            color = colors.textMid,
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(Modifier.height(Spacing.sm))
    }
}
