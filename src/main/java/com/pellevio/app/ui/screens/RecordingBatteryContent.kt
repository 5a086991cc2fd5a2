/*
 * Renders the battery saver threshold setting as a label above a wrapping row of fixed percentage
 * chips. Each chip is marked selected when it equals the stored batterySaverBelowPct and, on tap,
 * passes its value to SettingsVm.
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
import androidx.compose.ui.res.stringResource
import com.pellevio.app.R
import com.pellevio.app.core.KoodeSettings
import com.pellevio.app.ui.SettingsVm
import com.pellevio.app.ui.components.KoodeChip
import com.pellevio.app.ui.theme.KoodeColors
import com.pellevio.app.ui.theme.Spacing

/** Battery saver threshold chips. */
@Composable
internal fun ColumnScope.RecordingBatteryContent(
    colors: KoodeColors,
    vm: SettingsVm,
    settings: State<KoodeSettings>,
) {
    Text(
        stringResource(R.string.t_switch_to_battery_saver_below_5a3ff),
        color = colors.textHigh,
        style = MaterialTheme.typography.bodyLarge,
    )
    Spacer(Modifier.height(Spacing.sm))
    FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
        // Only these four values are offered, so if the stored threshold is any other number, no
        // chip appears selected.
        listOf(10, 15, 20, 30).forEach { pct ->
            KoodeChip(
                "$pct%",
                settings.value.batterySaverBelowPct == pct,
                remember(vm, pct) { { vm.setBatterySaverThreshold(pct) } },
            )
        }
    }
}
