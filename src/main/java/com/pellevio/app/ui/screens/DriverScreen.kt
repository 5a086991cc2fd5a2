/*
 * The live journey screen of one trip (route driver/{tripId}): the map above the scrolling column
 * of DriverScreenColumnContent, with the dialogs and sheets of DriverSheets. What the column shows
 * is read here from the view model and the domain rules (arrival, halts, stops, halt planning,
 * the return after a dark gap, motion).
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TimeInput
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.pellevio.app.data.EventCodec
import com.pellevio.app.data.local.EventEntity
import com.pellevio.app.domain.Darkness
import com.pellevio.app.domain.EventTypes
import com.pellevio.app.domain.HaltPlanning
import com.pellevio.app.domain.StageSense
import com.pellevio.app.domain.TransportCatalog
import com.pellevio.app.domain.WellbeingCoach
import com.pellevio.app.service.TrackingResume
import com.pellevio.app.ui.DriverVm
import com.pellevio.app.ui.components.BackButton
import com.pellevio.app.ui.theme.KoodeTheme
import com.pellevio.app.ui.theme.Spacing
import java.util.Calendar
import kotlinx.coroutines.delay

/** How often the screen's clock moves on. */
private const val NOW_TICK_MS = 30_000L

/** Fixes this recent tell whether the traveller is moving. */
private const val MOTION_WINDOW_MS = 2 * 60_000L

/**
 * Builds one trip's view model, collects its flows and works out from them which banners, cards
 * and dialogs are due. Only `t`, `s`, `askSwitch` and `route` are unwrapped with `by`. The other
 * flows stay `State` objects, so the map and column can read them and recompose on their own.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DriverScreen(nav: NavHostController, tripId: String) {
    // The factory receives `tripId`, so the view model's flows are those of this trip.
    val vm: DriverVm = viewModel(factory = DriverVm.factory(tripId))
    val context = LocalContext.current
    val colors = KoodeTheme.colors
    val t by vm.trip.collectAsStateWithLifecycle()
    val s by vm.state.collectAsStateWithLifecycle()
    val legs = vm.legs.collectAsStateWithLifecycle()
    val samples = vm.samples.collectAsStateWithLifecycle()
    val events = vm.events.collectAsStateWithLifecycle()
    val expenses = vm.expenses.collectAsStateWithLifecycle()
    val requests = vm.requests.collectAsStateWithLifecycle()
    val plan = vm.plan.collectAsStateWithLifecycle()
    val opportunities = vm.opportunities.collectAsStateWithLifecycle()
    val stageMessage = vm.stageMessage.collectAsStateWithLifecycle()
    val askSwitch by vm.askSwitchTime.collectAsStateWithLifecycle()
    val route by vm.route.collectAsStateWithLifecycle()
    // The clock moves on every 30 s. The loop ends when the screen leaves composition. Anything
    // keyed on `now` lags by up to one tick, such as the halt-plan suggestion or how long the
    // back-online banner stays.
    val now by produceState(System.currentTimeMillis()) {
        while (true) { delay(NOW_TICK_MS); value = System.currentTimeMillis() }
    }

    // These flags are shared with the column and `DriverSheets`; setting one to true opens its
    // dialog or sheet, and the sheet clears it on dismiss.
    val showHalt = remember { mutableStateOf(false) }
    val showCheckpoint = remember { mutableStateOf(false) }
    val showNotes = remember { mutableStateOf(false) }
    val showSpending = remember { mutableStateOf(false) }
    val showExpense = remember { mutableStateOf(false) }
    val showEdit = remember { mutableStateOf(false) }
    val editing = remember { mutableStateOf<TimelineItem?>(null) }
    val showEndReview = remember { mutableStateOf(false) }
    val haltPlanDismissed = remember { mutableStateOf(false) }
    // The first read happens at composition; the effect below reads it again.
    val trackingAlive = remember { mutableStateOf(TrackingResume.isAlive(context)) }
    // Read again on each tick and each new fix.
    LaunchedEffect(now, samples.value.size) { trackingAlive.value = TrackingResume.isAlive(context) }

    // The open leg, else the one the trip points at; a later leg is the next stage.
    val activeLeg = legs.value.lastOrNull { it.startedAtMs != null && it.completedAtMs == null }
        ?: legs.value.firstOrNull { it.legIndex == t?.activeLegIndex }
    // Example: legs 0, 1 and 2 with leg 1 active gives true; with leg 2 active it gives false.
    // Without an active leg it is always false.
    val hasNextLeg = activeLeg != null && legs.value.any { it.legIndex > activeLeg.legIndex }
    // The profile follows the active leg's mode and falls back to the trip's mode.
    val profile = TransportCatalog.profile(activeLeg?.mode ?: t?.transportMode)
    val evs = events.value
    // Returns the last event in list order whose type is one of `types`, or null if none matches.
    fun last(vararg types: String): EventEntity? = evs.lastOrNull { it.type in types }

    // A null state counts as closed, so the warn card, arrival and halt-plan suggestion stay
    // hidden until the state loads.
    val journeyOpen = s?.journey != null && s?.journey != "COMPLETED" && s?.journey != "EXPIRED"
    val arrivalDue = journeyOpen && t?.arrivedAtMs != null
    // Only the latest of the three halt events counts. Example: CONFIRMED then RESUMED gives
    // false.
    val halting = last(EventTypes.HALT_CONFIRMED, EventTypes.HALT_RESUMED, EventTypes.HALT_CANCELLED)?.type == EventTypes.HALT_CONFIRMED
    // A stop that has not ended; it is asked about once unless a halt was logged or refused since.
    val stop = last(EventTypes.STOP_STARTED, EventTypes.STOP_ENDED)?.takeIf { it.type == EventTypes.STOP_STARTED }
    val stationary = stop != null
    // A halt logged or refused at or after the stop's time silences the question. Example: stop at
    // 10:00 and HALT_CANCELLED at 10:02 gives false.
    val haltQuestionDue = stop != null && !halting && profile.stopPromptsEnabled &&
        evs.none { (it.type == EventTypes.HALT_CONFIRMED || it.type == EventTypes.HALT_CANCELLED) && it.eventTimeMs >= stop.eventTimeMs }
    // Runs again only when the stop or `haltQuestionDue` changes, so the dialog opens once per due
    // stop rather than on every recomposition.
    LaunchedEffect(stop?.eventId, haltQuestionDue) { if (haltQuestionDue) showHalt.value = true }
    // The window is measured back from the newest fix, not from `now`. Example: with a newest fix
    // at t, only fixes from t − 120 000 ms onward are used. With no samples or no episode the
    // result is false.
    val moving = remember(samples.value) {
        val newest = samples.value.lastOrNull()?.tMs ?: 0L
        val recent = samples.value.filter { it.tMs >= newest - MOTION_WINDOW_MS }
            .map { StageSense.Fix(it.tMs, it.lat, it.lng, it.speedMps, it.accuracyM) }
        StageSense.episodes(recent).lastOrNull()?.let { it.pace != StageSense.Pace.STILL } ?: false
    }
    // The plan's role wins; without one, the role comes from the transport profile.
    val role = WellbeingCoach.Role.fromKey(plan.value?.role) ?: WellbeingCoach.defaultRole(profile.key)
    // ETA is start, or `now` before a start, plus the route time. Example: start 08:00 and
    // `durationS` 5400 gives 09:30. Without a route it is null.
    val etaMs = route?.let { r -> (t?.startedAtMs ?: now) + r.durationS * 1000 }
    // `etaLocalHour` uses the device's default time zone through `Calendar`.
    val haltPlanSuggested = journeyOpen && HaltPlanning.shouldSuggest(
        role, profile.key, plan.value?.plannedHalt, alreadySuggested = last(EventTypes.HALT_SUGGESTED) != null,
        halted = halting, nowMs = now, etaLikelyMs = etaMs,
        etaLocalHour = etaMs?.let { Calendar.getInstance().apply { timeInMillis = it }.get(Calendar.HOUR_OF_DAY) },
    )
    // Back after a dark gap: shown for as long again as a phone takes to count as dark.
    val cameBack = last(EventTypes.DEVICE_BACK_ONLINE)?.takeIf { now - it.eventTimeMs < Darkness.DARK_AFTER_MS }
    // The `Number` cast accepts whatever numeric type the JSON decoder returned. If `gapMs` is
    // missing, the value is null and the banner leaves out the minutes.
    val darkGapMs = cameBack?.let { (EventCodec.payloadFromJson(it.payloadJson)["gapMs"] as? Number)?.toLong() }
    // The map gets a `State` that always holds the latest route points, even inside effects
    // started earlier.
    val routeAhead = rememberUpdatedState(route?.points.orEmpty())

    // The header stays fixed while everything under it scrolls.
    Column(Modifier.fillMaxSize().background(colors.background).statusBarsPadding()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            BackButton { nav.popBackStack() }
            Text(t?.let { "${it.originName} → ${it.destName}" }.orEmpty(), color = colors.textHigh,
                style = MaterialTheme.typography.titleMedium, maxLines = 1)
        }
        Column(
            Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = Spacing.md),
            verticalArrangement = Arrangement.spacedBy(Spacing.md),
        ) {
            // The map has a fixed 220 dp height inside the scrolling column, so it scrolls away
            // with the cards.
            Box(Modifier.fillMaxWidth().height(220.dp)) {
                DriverMapContent(0.dp, PaddingValues(0.dp), s, activeLeg, t, profile, moving, samples, routeAhead, legs)
            }
            // The warning shows only for an open journey; its button updates `trackingAlive`
            // itself.
            if (journeyOpen && !trackingAlive.value) DriverScreenWarnCard(colors, context, trackingAlive)
            // Arguments are positional, so their order must match `DriverScreenColumnContent`'s
            // parameter list exactly. Swapping two of the same type, such as two
            // `MutableState<Boolean>`s, would compile but wire the wrong flag.
            with(
                DriverScreenColumnContent(
                    s, context, arrivalDue, halting, haltQuestionDue, profile, stationary, haltPlanSuggested, cameBack,
                    moving, colors, vm, activeLeg, t, hasNextLeg, nav, tripId, showEndReview, showHalt, plan,
                    haltPlanDismissed, showEdit, darkGapMs, legs, samples, requests, now, showCheckpoint, showNotes,
                    opportunities, expenses, showSpending, stageMessage, showExpense, events, editing,
                ),
            ) { Content() }
        }
    }

    // A late switch asks when it happened; clearing switches now.
    askSwitch?.let { ps ->
        val at = Calendar.getInstance().apply { timeInMillis = ps.suggestion ?: System.currentTimeMillis() }
        // The picker starts at the suggested time, else the current time. `remember` keeps the
        // user's edits across recompositions.
        val pick = rememberTimePickerState(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE))
        // Dismissing clears `askSwitchTime`, which closes the dialog. Confirming and clearing are
        // left to the two button helpers.
        AlertDialog(
            onDismissRequest = { vm.askSwitchTime.value = null },
            title = { Text("When did you change to ${TransportCatalog.label(ps.mode).lowercase()}?") },
            text = { TimeInput(pick) },
            confirmButton = { DriverScreenTimeConfirmButton(pick, vm, ps).Content() },
            dismissButton = { DriverScreenClearSwitchButton(vm, ps).Content() },
        )
    }

    // Composed after the column so each sheet reacts to the same flags the column's buttons set.
    DriverSheets(vm, nav, showHalt, showCheckpoint, showNotes, showSpending, showExpense, showEdit, editing, showEndReview)
}
