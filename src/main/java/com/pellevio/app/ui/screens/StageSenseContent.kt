/*
 * Builds the body of a card for a stage change sensed from movement: a mode illustration, a title
 * and a line of explanation picked from three cases, then a row of chips. The planned case takes
 * priority over the before-the-line case, and the third case covers stepping off a ride. The first
 * chip accepts the guess through vm.dismissSensedStage. The other chips offer alternative modes,
 * and tapping one sends the stage's leg index and that mode's key to vm.correctSensedStage. All
 * wording and choices come from the SensedStage passed in, and the function keeps no state of its
 * own.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.pellevio.app.core.TimeFmt
import com.pellevio.app.data.TripManager
import com.pellevio.app.domain.StageSense
import com.pellevio.app.domain.TransportCatalog
import com.pellevio.app.ui.DriverVm
import com.pellevio.app.ui.Names
import com.pellevio.app.ui.components.KoodeArt
import com.pellevio.app.ui.components.KoodeChip
import com.pellevio.app.ui.components.ModeArt
import com.pellevio.app.ui.theme.KoodeColors
import com.pellevio.app.ui.theme.Spacing

/** Card content for a sensed stage change: says what was noticed and offers
 *  chips to confirm it or pick the mode actually used. */
@Composable
internal fun ColumnScope.StageSenseContent(
    stage: TripManager.SensedStage,
    colors: KoodeColors,
    vm: DriverVm,
) {
    // Compares profile keys rather than the raw mode, so any mode that resolves to the walk
    // profile counts as walking.
    val onWalk = TransportCatalog.profile(stage.mode).key == TransportCatalog.WALK.key
    // Only a BEFORE_LINE reason selects the "moving toward a ride" wording, and only that reason
    // adds the car chip below.
    val toRide = stage.reason == StageSense.Reason.BEFORE_LINE
    val endedWord = Names.mode(stage.endedMode).lowercase()
    // For example, a bus stage gives "By bus", which the title turns into "By bus to <place>".
    val sugWord = if (onWalk) "Walking" else "By ${Names.mode(stage.mode).lowercase()}"
    Row(verticalAlignment = Alignment.CenterVertically) {
        ModeArt(stage.mode, 40.dp)
        Spacer(Modifier.width(Spacing.sm))
        // The weight lets the text take the width left beside the 40dp art, so long sentences wrap
        // instead of pushing the row wider.
        Column(Modifier.weight(1f)) {
            Text(
                if (stage.planned) {
                    "How are you getting to ${stage.place}?"
                } else if (toRide) {
                    "${if (onWalk) "Walked" else sugWord} to ${stage.place}"
                } else {
                    "Off the ${endedWord} at ${stage.place}"
                },
                color = colors.textHigh,
                style = MaterialTheme.typography.titleMedium,
            )
            // The subtitle repeats the title's three cases in the same order, so planned still
            // wins when toRide is also true.
            Text(
                if (stage.planned) {
                    "${if (onWalk) "On foot" else sugWord} so far, from how you're moving — Koode keeps reading it, or tap to say. The $endedWord begins when you reach the station, and the wait there counts as neither ride."
                } else if (toRide) {
                    "On the $endedWord from there since ${TimeFmt.clock(stage.atMs)} — noticed from how you're moving. Right?"
                } else {
                    "$sugWord from there since ${TimeFmt.clock(stage.atMs)} — noticed from how you're moving. Right?"
                },
                color = colors.textMid,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
    Spacer(Modifier.height(Spacing.sm))
    FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
        verticalArrangement = Arrangement.spacedBy(Spacing.sm)) {
        // The accept chip is drawn selected, and it only dismisses the stage without passing a
        // mode.
        KoodeChip(if (stage.planned) "Right" else "Yes", true,
            onClick = { vm.dismissSensedStage() })
        // Every other mode is offered as a correction; a car only before the line.
        val offer = buildList {
            // The candidate order fixes the order of the chips on screen.
            add(TransportCatalog.BIKE_TAXI); add(TransportCatalog.AUTO)
            add(TransportCatalog.CAB); add(TransportCatalog.BUS)
            // For example, a bus stage that is not before a line gets bike taxi, auto, cab and
            // walk, because the filter removes bus.
            if (toRide) add(TransportCatalog.CAR)
            add(TransportCatalog.WALK)
        }.filter { it.key != TransportCatalog.profile(stage.mode).key }
        // Each correction passes the catalog key, not a display name, along with the stage's leg
        // index.
        offer.forEach { m ->
            KoodeChip(
                Names.mode(m.key), false,
                illustration = KoodeArt.mode(m.key),
                onClick = { vm.correctSensedStage(stage.legIndex, m.key) },
            )
        }
    }
}
