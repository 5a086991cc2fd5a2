/*
 * Wraps the driver card body in a card tinted with the traveller colour, passing the sensed hint,
 * profile, dismissed-hint state and view model straight through.
 */
package com.pellevio.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.pellevio.app.domain.ModeSense
import com.pellevio.app.domain.TransportProfile
import com.pellevio.app.ui.DriverVm
import com.pellevio.app.ui.components.KoodeCard
import com.pellevio.app.ui.theme.KoodeColors

/** Traveller-toned card around the sensed-mode body. */
@Composable
internal fun SensedHintCard(
    colors: KoodeColors,
    sensed: ModeSense.Hint,
    profile: TransportProfile,
    sensedDismissed: MutableState<ModeSense.Hint?>,
    vm: DriverVm,
) {
    KoodeCard(tint = colors.traveller) {
        // The dismissed hint is passed as the MutableState itself, so a value the body writes
        // reaches whoever owns that state.
        SensedHintContent(sensed, colors, profile, sensedDismissed, vm)
    }
}
