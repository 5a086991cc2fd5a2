/*
 * Shows a prompt when sensed movement stops matching the current mode, with one wording for being
 * on foot and another for moving faster than walking. Choices come from SensedChoices. Any pick
 * first stores this hint in the caller-owned sensedDismissed state and then hands the mode to
 * vm.correctSensedMode.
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
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.pellevio.app.domain.ModeSense
import com.pellevio.app.domain.TransportCatalog
import com.pellevio.app.domain.TransportProfile
import com.pellevio.app.ui.DriverVm
import com.pellevio.app.ui.theme.KoodeColors
import com.pellevio.app.ui.theme.Spacing

/** Card content shown when the sensed movement no longer matches the current
 *  mode; offers choices so the journey can follow. */
@Composable
internal fun ColumnScope.SensedHintContent(
    sensed: ModeSense.Hint,
    colors: KoodeColors,
    profile: TransportProfile,
    sensedDismissed: MutableState<ModeSense.Hint?>,
    vm: DriverVm,
) {
    // Only ON_FOOT counts as walking; every other hint value gets the faster-than-walking wording.
    val onFoot = sensed == ModeSense.Hint.ON_FOOT
    Text(
        if (onFoot) "Looks like you're walking now" else "Moving faster than walking",
        color = colors.textHigh, style = MaterialTheme.typography.titleMedium,
    )
    Text(
        if (onFoot) {
            // The cab profile gets a fixed word and every other profile uses its lowercased label,
            // so a bus profile reads "Out of the bus?"
            val mode = if (profile.key == TransportCatalog.CAB.key) "cab" else profile.label.lowercase()
            "Out of the ${mode}? One tap and the journey follows."
        } else "On something now? Pick it and the journey follows.",
        color = colors.textMid, style = MaterialTheme.typography.bodyMedium,
    )
    Spacer(Modifier.height(Spacing.sm))
    FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
        verticalArrangement = Arrangement.spacedBy(Spacing.sm)) {
        // The hint is written to sensedDismissed before the view model call, so the shared state
        // records which hint was answered even if the correction changes the mode.
        SensedChoices(onFoot, pin = true, choose = { m ->
            sensedDismissed.value = sensed
            vm.correctSensedMode(m)
        })
    }
}
