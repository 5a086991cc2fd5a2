/*
 * Lays out the active transport profile inside the caller's Column: a header row with the mode
 * artwork, mode name and a "Since … from …" line, then quick actions, then switch options when a
 * switch is offered. Action and switch buttons come from separate composables that share the same
 * vm. showEdit is passed on to the switch row, and the stage message is shown only under the
 * switch options.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.pellevio.app.R
import com.pellevio.app.core.TimeFmt
import com.pellevio.app.data.local.TripLegEntity
import com.pellevio.app.domain.TransportProfile
import com.pellevio.app.ui.DriverVm
import com.pellevio.app.ui.Names
import com.pellevio.app.ui.components.ModeArt
import com.pellevio.app.ui.theme.KoodeColors
import com.pellevio.app.ui.theme.Spacing

/**
 * Content of the active profile card: mode, stage start time and origin, quick actions,
 * and the switch options with an optional stage message.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ColumnScope.DriverScreenProfileColumn(
    profile: TransportProfile,
    offerSwitch: Boolean,
    colors: KoodeColors,
    activeLeg: TripLegEntity?,
    stageSince: Long?,
    vm: DriverVm,
    showEdit: MutableState<Boolean>,
    stageMessage: State<String?>,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        ModeArt(profile.key, 40.dp)
        Spacer(Modifier.width(Spacing.sm))
        // weight(1f) gives the text column the width left after the 40dp art and the spacer, so
        // long text wraps instead of pushing the row wider.
        Column(Modifier.weight(1f)) {
            Text(
                text = Names.mode(profile.key),
                color = colors.textHigh,
                style = MaterialTheme.typography.titleMedium,
            )
            // A blank fromName counts as no origin, so the subtitle never ends with a bare "from
            // ".
            val origin = activeLeg?.fromName?.takeIf { it.isNotBlank() }
            // Only the non-null parts are joined. With stageSince set and origin "Central" this
            // reads "Since <clock> from Central". With both null the Text still renders, but
            // empty.
            Text(
                text = listOfNotNull(
                    stageSince?.let { "Since " + TimeFmt.clock(it) },
                    origin?.let { "from $it" },
                ).joinToString(" "),
                color = colors.textLow,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
    // Both checks must pass, so a private vehicle never shows quick actions even when its list is
    // non-empty.
    if (profile.quickActions.isNotEmpty() && !profile.isPrivateVehicle) {
        Spacer(Modifier.height(Spacing.sm))
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
            verticalArrangement = Arrangement.spacedBy(Spacing.sm),
        ) {
            QuickActionChips(profile, vm)
        }
    }
    // When offerSwitch is false, the prompt, the switch buttons and the stage message are all
    // hidden, even if a message is set.
    if (offerSwitch) {
        Spacer(Modifier.height(Spacing.md))
        Text(
            text = stringResource(R.string.t_now_on_something_else_de931),
            color = colors.textLow,
            style = MaterialTheme.typography.labelSmall,
        )
        Spacer(Modifier.height(Spacing.xs))
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
            verticalArrangement = Arrangement.spacedBy(Spacing.sm),
        ) {
            ModeChips(profile, vm, showEdit)
        }
        // Reading the State here, during composition, makes a new message trigger recomposition. A
        // null message skips both the spacer and the text.
        val switchMsg = stageMessage.value
        if (switchMsg != null) {
            Spacer(Modifier.height(Spacing.xs))
            Text(
                text = switchMsg,
                color = colors.warn,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
