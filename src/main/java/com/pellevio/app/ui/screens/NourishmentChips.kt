/*
 * Lays out six quick-log chips in a flow row, and each one fires a single view-model call when
 * tapped. Water, tea and snack go through logNourishment with a Nourishment value. Food, restroom
 * and rest each submit a Checkpoint with that one flag set to true. Labels come from string
 * resources.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.pellevio.app.R
import com.pellevio.app.data.TripManager
import com.pellevio.app.domain.Nourishment
import com.pellevio.app.ui.DriverVm
import com.pellevio.app.ui.components.KoodeArt
import com.pellevio.app.ui.components.KoodeChip

@Composable
internal fun FlowRowScope.NourishmentChips(
    vm: DriverVm
) {
    KoodeChip(stringResource(R.string.t_had_water_48a89), false, { vm.logNourishment(Nourishment.WATER) }, icon = "💧", illustration = KoodeArt.file("water"))
    // Eating is recorded as a checkpoint flag rather than through logNourishment like
    // water.
    KoodeChip(stringResource(R.string.t_ate_something_309d1), false, { vm.submitCheckpoint(TripManager.Checkpoint(nourished = true)) }, icon = "🍛", illustration = KoodeArt.file("food"))
    KoodeChip(stringResource(R.string.t_restroom_8ff8e), false, { vm.submitCheckpoint(TripManager.Checkpoint(restroom = true)) }, icon = "🚻", illustration = KoodeArt.file("toilet"))
    KoodeChip(stringResource(R.string.t_rested_1ec20), false, { vm.submitCheckpoint(TripManager.Checkpoint(rested = true)) }, icon = "😴", illustration = KoodeArt.file("rest"))
    // The tea and snack chips pass no illustration, unlike the four above.
    KoodeChip(stringResource(R.string.t_had_tea_a1480), false, { vm.logNourishment(Nourishment.TEA_COFFEE) }, icon = "☕")
    KoodeChip(stringResource(R.string.t_had_a_snack_3c99a), false, { vm.logNourishment(Nourishment.SNACK) }, icon = "🍪")
}
