/*
 * The banners at the top of the live journey column, each shown by DriverScreenColumnContent on
 * its own condition: offline, arrived, halting, stopped, halt-plan suggestion, SOS live, back
 * after a dark gap and a sensed stage; with the connectivity check and the banner animation.
 */
package com.pellevio.app.ui.screens

import android.content.Context
import android.net.ConnectivityManager
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.pellevio.app.R
import com.pellevio.app.data.TripManager
import com.pellevio.app.data.local.ActiveTripEntity
import com.pellevio.app.data.local.TripLegEntity
import com.pellevio.app.data.local.TripStateEntity
import com.pellevio.app.domain.EventTypes
import com.pellevio.app.domain.HaltPlanning
import com.pellevio.app.ui.DriverVm
import com.pellevio.app.ui.components.KoodeCard
import com.pellevio.app.ui.components.KoodeHeroCard
import com.pellevio.app.ui.components.PrimaryButton
import com.pellevio.app.ui.components.SecondaryButton
import com.pellevio.app.ui.theme.KoodeColors

/** Whether the device has a network to reach the cloud through. */
fun Context.isOnline(): Boolean = runCatching {
    getSystemService(ConnectivityManager::class.java)?.activeNetwork != null
}.getOrDefault(true)

/** [content] slides in while [visible] and out when it turns false. */
@Composable
fun ColumnScope.AnimatedBanner(visible: Boolean, content: @Composable () -> Unit) {
    AnimatedVisibility(visible) { content() }
}

/** The journey records offline and syncs later; "Check again" reads the network once more. */
@Composable
internal fun offlineBanner(colors: KoodeColors, context: Context, online: MutableState<Boolean>) {
    KoodeCard(tint = colors.warn) {
        Text("You're offline. The journey keeps recording and reaches your followers once you're back.",
            color = colors.textHigh, style = MaterialTheme.typography.bodyMedium)
        TextButton({ online.value = context.isOnline() }) { Text("Check again", color = colors.warn) }
    }
}

/** Arrived where the leg (or the journey) ends; without a next stage the journey can end here. */
@Composable
internal fun arrivalBanner(
    colors: KoodeColors, activeLeg: TripLegEntity?, activeTrip: ActiveTripEntity?, hasNextLeg: Boolean,
    vm: DriverVm, nav: NavHostController, tripId: String, showEndReview: MutableState<Boolean>,
) {
    KoodeHeroCard(colors.accent) {
        val place = (if (hasNextLeg) activeLeg?.toName else activeTrip?.destName) ?: activeTrip?.destName.orEmpty()
        Text("${stringResource(R.string.t_arrived_a22d6)} · $place", color = colors.textHigh, style = MaterialTheme.typography.titleMedium)
        if (hasNextLeg) {
            Text("Your next stage starts when you move on.", color = colors.textMid, style = MaterialTheme.typography.bodyMedium)
        } else {
            Text("Review the journey and end it when you're done.", color = colors.textMid, style = MaterialTheme.typography.bodyMedium)
            PrimaryButton("Review and end", { showEndReview.value = true })
        }
    }
}

/** A halt is running; "Back on the road" ends it. */
@Composable
internal fun haltingBanner(colors: KoodeColors, tripState: TripStateEntity?, vm: DriverVm) {
    KoodeCard(title = stringResource(R.string.t_halting_a3c26), titleColor = colors.warn, tint = colors.warn) {
        Text("Your followers see that you're on a halt.", color = colors.textMid, style = MaterialTheme.typography.bodyMedium)
        TextButton({ vm.addNote(EventTypes.HALT_RESUMED, "Back on the road") }) { Text("Back on the road", color = colors.accent) }
    }
}

/** Stopped for a while: asks whether this is a halt; otherwise a plain way to log one. */
@Composable
internal fun stationaryBanner(stationary: Boolean, showHalt: MutableState<Boolean>) {
    if (stationary) {
        KoodeCard {
            Text("You've stopped. Taking a halt?", style = MaterialTheme.typography.titleSmall)
            TextButton({ showHalt.value = true }) { Text(stringResource(R.string.t_taking_a_break_dcbe1)) }
        }
    } else {
        SecondaryButton(stringResource(R.string.t_taking_a_break_dcbe1), { showHalt.value = true }, emoji = "☕", height = 46.dp)
    }
}

/** The long-journey suggestion to plan a halt (HaltPlanning). */
@Composable
internal fun haltPlanBanner(colors: KoodeColors, showEdit: MutableState<Boolean>, haltPlanDismissed: MutableState<Boolean>) {
    KoodeCard(tint = colors.traveller) {
        Text(HaltPlanning.TEXT, color = colors.textHigh, style = MaterialTheme.typography.bodyMedium)
        Row {
            TextButton({ showEdit.value = true }) { Text(stringResource(R.string.t_plan_a_halt_38967), color = colors.accent) }
            TextButton({ haltPlanDismissed.value = true }) { Text("Not now", color = colors.textLow) }
        }
    }
}

/** SOS is live. */
@Composable
internal fun sosBanner(colors: KoodeColors, vm: DriverVm) {
    KoodeHeroCard(colors.danger) {
        Text(stringResource(R.string.t_sos_is_active_eef6c), color = colors.danger, style = MaterialTheme.typography.titleMedium)
        Text("The people following you have been alerted with your live location.", color = colors.textHigh,
            style = MaterialTheme.typography.bodyMedium)
    }
}

/** Back after [darkGapMs] without a fix. */
@Composable
internal fun darkGapBanner(colors: KoodeColors, darkGapMs: Long?) {
    KoodeCard(tint = colors.traveller) {
        val minutes = darkGapMs?.let { " after ${it / 60_000} min" }.orEmpty()
        Text("Back on the map$minutes. Your followers saw the gap and now see you again.", color = colors.textHigh,
            style = MaterialTheme.typography.bodyMedium)
    }
}

/** A card round [StageSenseContent] while a sensed stage waits for an answer. */
@Composable
internal fun sensedBanner(colors: KoodeColors, sensedStage: State<TripManager.SensedStage?>, vm: DriverVm) {
    sensedStage.value?.let { stage -> KoodeCard(tint = colors.traveller) { StageSenseContent(stage, colors, vm) } }
}
