/*
 * Draws one row per trip leg, ordered by legIndex, with the mode pictogram, the from→to route, an
 * optional details summary and a trailing status. A leg with completedAtMs set shows a done pill
 * and a dimmed route. The leg whose index equals activeLegIndex shows an edit button. Every other
 * leg shows a planned pill. The three MutableState parameters are owned by the caller, and only
 * the edit button writes to them.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.pellevio.app.R
import com.pellevio.app.data.local.TripLegEntity
import com.pellevio.app.domain.LegDetails
import com.pellevio.app.ui.components.ModeArt
import com.pellevio.app.ui.components.StatusPill
import com.pellevio.app.ui.theme.KoodeColors
import com.pellevio.app.ui.theme.Spacing

// ===== Legs column for the edit sheet: completed legs show their outcome, the
// ===== active leg offers a correct-the-record action, planned legs say so.
@Composable
internal fun ColumnScope.LegsColumn(
    legs: List<TripLegEntity>,
    activeLegIndex: Int,
    colors: KoodeColors,
    mode: MutableState<String>,
    details: MutableState<Map<String, String>>,
    correcting: MutableState<Boolean>,
) {
    // sortedBy is stable, so legs that share a legIndex keep their input order.
    val ordered = legs.sortedBy { it.legIndex }
    ordered.forEach { leg ->
        val completed = leg.completedAtMs != null
        val isActive = leg.legIndex == activeLegIndex
        val modeKey = leg.mode
        val summary = LegDetails.summaryOf(modeKey, leg.detailsJson)
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ModeArt(modeKey, 34.dp)
            Spacer(Modifier.width(Spacing.sm))
            // weight(1f) gives the text column all leftover width, which pushes the status to the
            // row's end.
            Column(Modifier.weight(1f)) {
                Text("${leg.fromName} → ${leg.toName}", color = if (completed) colors.textLow else colors.textHigh, style = MaterialTheme.typography.bodyMedium)
                // A blank summary adds no second line, so the row stays one line tall.
                if (summary.isNotBlank()) Text(summary, color = colors.textLow, style = MaterialTheme.typography.bodySmall)
            }
            when {
                // Completion is checked before activity, so an active leg that is already
                // completed shows done rather than the edit button.
                completed -> StatusPill(stringResource(R.string.t_done_e9b45), colors.textLow)
                // One click sets correcting, copies the leg's mode and loads its parsed details
                // into the shared states.
                isActive -> TextButton(
                    onClick = {
                        correcting.value = true
                        mode.value = modeKey
                        details.value = LegDetails.fromJson(leg.detailsJson)
                    },
                ) { Text(stringResource(R.string.u_edit_leg_025df), color = colors.accent) }
                else -> StatusPill(stringResource(R.string.t_planned_9cbe4), colors.textMid)
            }
        }
    }
}
