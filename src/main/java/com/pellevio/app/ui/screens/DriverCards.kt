/*
 * Card bodies of the live journey column: the stages so far, how you're doing (food and water
 * chips, a break, a note), the invitation text that is shared, the mode choices of the sensed-mode
 * hint, and the body of the tracking-off warning.
 */
package com.pellevio.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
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
import com.pellevio.app.data.local.ActiveTripEntity
import com.pellevio.app.data.local.TripLegEntity
import com.pellevio.app.data.local.TripStateEntity
import com.pellevio.app.domain.JourneyPlan
import com.pellevio.app.domain.TransportCatalog
import com.pellevio.app.domain.TransportProfile
import com.pellevio.app.service.TripTrackingService
import com.pellevio.app.ui.DriverVm
import com.pellevio.app.ui.Names
import com.pellevio.app.ui.components.KoodeArt
import com.pellevio.app.ui.components.KoodeChip
import com.pellevio.app.ui.components.ModeArt
import com.pellevio.app.ui.components.SecondaryButton
import com.pellevio.app.ui.theme.KoodeColors
import com.pellevio.app.ui.theme.Spacing

/** One row per stage: its mode, where it ran from and to, and when it began; the open one is "now". */
@Composable
internal fun ColumnScope.stagesBody(
    stages: List<TripLegEntity>, hasNextLeg: Boolean, vm: DriverVm, colors: KoodeColors, activeTrip: ActiveTripEntity?,
) {
    stages.forEach { stage ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            ModeArt(stage.mode, 32.dp)
            Spacer(Modifier.width(Spacing.sm))
            Column(Modifier.weight(1f)) {
                Text("${Names.mode(stage.mode)} · ${stage.fromName} → ${stage.toName}", color = colors.textHigh,
                    style = MaterialTheme.typography.bodyMedium)
                val since = stage.startedAtMs?.let { TimeFmt.clock(it) }.orEmpty()
                Text(if (stage.completedAtMs == null) "$since · now" else "$since – ${TimeFmt.clock(stage.completedAtMs)}",
                    color = colors.textLow, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/** Since when the traveller is under way, the food and water chips, and a break or a note. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ColumnScope.wellbeingBody(
    tripState: TripStateEntity?, activeTrip: ActiveTripEntity?, profile: TransportProfile, now: Long, colors: KoodeColors,
    plan: State<JourneyPlan?>, vm: DriverVm, showCheckpoint: MutableState<Boolean>, showNotes: MutableState<Boolean>,
) {
    activeTrip?.startedAtMs?.let { start ->
        val min = ((now - start) / 60_000).coerceAtLeast(0)
        Text("On the way ${if (min >= 60) "${min / 60} h ${min % 60} min" else "$min min"} ${profile.travellingSuffix}",
            color = colors.textMid, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(Spacing.sm))
    }
    FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.sm), verticalArrangement = Arrangement.spacedBy(Spacing.sm)) {
        NourishmentChips(vm)
    }
    Spacer(Modifier.height(Spacing.sm))
    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
        Box(Modifier.weight(1f)) { SecondaryButton("Log a break", { showCheckpoint.value = true }, emoji = "☕", height = 46.dp) }
        Box(Modifier.weight(1f)) {
            SecondaryButton(stringResource(R.string.t_add_a_note_f9ee6), { showNotes.value = true }, emoji = "📝", height = 46.dp)
        }
    }
}

/** The text that invites someone to follow journey [tripId] with its passcode [secret]; null without them. */
fun shareInvitation(tripId: String?, secret: String?): String? {
    if (tripId == null || secret == null) return null
    return "Follow my journey live: in the app choose \"Follow a journey\" and enter trip code $tripId and passcode $secret."
}

/** The modes to say the traveller is on now: walking when [onFoot], else the rides; [pin] marks the first. */
@Composable
internal fun FlowRowScope.SensedChoices(onFoot: Boolean, pin: Boolean, choose: (String) -> Unit) {
    val modes = if (onFoot) listOf(TransportCatalog.WALK)
    else listOf(TransportCatalog.BUS, TransportCatalog.AUTO, TransportCatalog.CAB, TransportCatalog.BIKE_TAXI, TransportCatalog.METRO)
    modes.forEachIndexed { i, m ->
        KoodeChip(Names.mode(m.key), pin && i == 0, { choose(m.key) }, illustration = KoodeArt.mode(m.key))
    }
}

/** Tracking has stopped: says so and starts it again. */
@Composable
internal fun ColumnScope.DriverScreenWarnCardBody(colors: KoodeColors, context: Context, trackingAlive: MutableState<Boolean>) {
    Text(stringResource(R.string.t_tracking_is_off_1dd13), color = colors.warn, style = MaterialTheme.typography.titleMedium)
    Text("Your position is not being recorded. Turn it back on to keep the journey and your followers up to date.",
        color = colors.textMid, style = MaterialTheme.typography.bodyMedium)
    Spacer(Modifier.height(Spacing.sm))
    SecondaryButton("Turn tracking on", { trackingAlive.value = runCatching { TripTrackingService.start(context) }.isSuccess },
        color = colors.warn)
}
