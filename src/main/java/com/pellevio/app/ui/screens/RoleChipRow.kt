/*
 * Shows two chips for choosing the driver or passenger role. Which chip looks selected depends
 * only on the role argument, and a tap just reports the chosen role through onRole, so the caller
 * owns and updates the state.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.Composable
import com.pellevio.app.data.local.TripLegEntity
import com.pellevio.app.domain.WellbeingCoach
import com.pellevio.app.ui.components.KoodeChip
import com.pellevio.app.ui.theme.Spacing

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ColumnScope.RoleChipRow(
    current: TripLegEntity?,
    role: WellbeingCoach.Role,
    onRole: (WellbeingCoach.Role) -> Unit
) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
        // The label reads "Rider" only when the current leg's mode is exactly "BIKE". A null leg
        // or any other mode shows "Driver", and the role sent is DRIVER either way.
        KoodeChip(
            label = if (current?.mode == "BIKE") {
                "Rider"
            } else {
                "Driver"
            },
            selected = role == WellbeingCoach.Role.DRIVER,
            onClick = { onRole(WellbeingCoach.Role.DRIVER) },
            icon = "\uD83E\uDDD1\u200D\u2708\uFE0F"
        )
        KoodeChip(
            label = "Passenger",
            selected = role == WellbeingCoach.Role.PASSENGER,
            onClick = { onRole(WellbeingCoach.Role.PASSENGER) },
            icon = "\uD83E\uDDCD"
        )
    }
}
