/*
 * Lays out the driver screen's scrolling column, top to bottom, in the order the calls below are
 * made: animated banners that each appear on a boolean, then cards for stages, follow requests,
 * followers, wellbeing, expenses and travel mode, then action buttons, SOS and the timeline. Plain
 * constructor values are snapshots taken by the caller. The State handles are read here during
 * composition, so a change to them recomposes this body. The MutableState handles are only
 * written, by taps, to raise dialogs or flags held by the caller. The class keeps no state of its
 * own; the online flag, hint dismissal and SOS countdown are remembered in the composition.
 */
package com.pellevio.app.ui.screens

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.pellevio.app.R
import com.pellevio.app.data.legDistanceM
import com.pellevio.app.data.local.ActiveTripEntity
import com.pellevio.app.data.local.EventEntity
import com.pellevio.app.data.local.ExpenseEntity
import com.pellevio.app.data.local.LocationSampleEntity
import com.pellevio.app.data.local.TripLegEntity
import com.pellevio.app.data.local.TripStateEntity
import com.pellevio.app.domain.Expenses
import com.pellevio.app.domain.JourneyPlan
import com.pellevio.app.domain.ModeSense
import com.pellevio.app.domain.StageRepair
import com.pellevio.app.domain.TransportProfile
import com.pellevio.app.domain.WellbeingCoach
import com.pellevio.app.ui.DriverVm
import com.pellevio.app.ui.components.KoodeCard
import com.pellevio.app.ui.components.SecondaryButton
import com.pellevio.app.ui.components.SectionHeader
import com.pellevio.app.ui.components.SosButton
import com.pellevio.app.ui.components.SosCountdown
import com.pellevio.app.ui.theme.KoodeColors
import com.pellevio.app.ui.theme.LocalMarket
import com.pellevio.app.ui.theme.Spacing

/**
 * The scrolling column body of [DriverScreen].
 * Screen state is passed in as [State] and [MutableState] handles.
 */
class DriverScreenColumnContent(
    private val tripState: TripStateEntity?,
    private val context: Context,
    private val arrivalDue: Boolean,
    private val halting: Boolean,
    private val haltQuestionDue: Boolean,
    private val profile: TransportProfile,
    private val stationary: Boolean,
    private val haltPlanSuggested: Boolean,
    private val cameBack: EventEntity?,
    private val moving: Boolean,
    private val colors: KoodeColors,
    private val vm: DriverVm,
    private val activeLeg: TripLegEntity?,
    private val activeTrip: ActiveTripEntity?,
    private val hasNextLeg: Boolean,
    private val nav: NavHostController,
    private val tripId: String,
    private val showEndReview: MutableState<Boolean>,
    private val showHalt: MutableState<Boolean>,
    private val plan: State<JourneyPlan?>,
    private val haltPlanDismissed: MutableState<Boolean>,
    private val showEdit: MutableState<Boolean>,
    private val darkGapMs: Long?,
    private val legs: State<List<TripLegEntity>>,
    private val breadcrumb: State<List<LocationSampleEntity>>,
    private val requests: State<List<Map<String, Any>>>,
    private val now: Long,
    private val showCheckpoint: MutableState<Boolean>,
    private val showNotes: MutableState<Boolean>,
    private val opportunities: State<List<Expenses.Opportunity>>,
    private val expenseRows: State<List<ExpenseEntity>>,
    private val showSpending: MutableState<Boolean>,
    private val stageMessage: State<String?>,
    private val showExpense: MutableState<Boolean>,
    private val events: State<List<EventEntity>>,
    private val editing: MutableState<TimelineItem?>,
) {
    /**
     * The scrolling column body.
     */
    @Composable
    fun ColumnScope.Content() {
        // Offline pill: the flag is settled in an effect rather than during composition.
        val journey = tripState?.journey
        // A null trip state or a COMPLETED or EXPIRED journey counts as inactive, and the offline
        // pill then never shows.
        val journeyActive = journey != null && journey != "COMPLETED" && journey != "EXPIRED"
        // Starts true so the pill stays hidden until the effect has run, and is remembered without
        // keys so it survives recomposition.
        val online = remember { mutableStateOf(true) }
        // The effect reruns only when journeyActive flips, so connectivity is checked again only
        // at those moments. An inactive journey stores false, but the banner condition masks that.
        LaunchedEffect(journeyActive) { online.value = journeyActive && context.isOnline() }
        AnimatedBanner(journeyActive && !online.value) {
            offlineBanner(colors, context, online)
        }

        // Arrival banner
        AnimatedBanner(arrivalDue) {
            arrivalBanner(colors, activeLeg, activeTrip, hasNextLeg, vm, nav, tripId, showEndReview)
        }
        AnimatedBanner(halting) {
            haltingBanner(colors, tripState, vm)
        }
        // Shows when no halt is running and no halt question is due, and either stop prompts are
        // enabled or the traveller is stationary. With prompts off and stationary false it stays
        // hidden.
        AnimatedBanner(!halting && !haltQuestionDue && (profile.stopPromptsEnabled || stationary)) {
            stationaryBanner(stationary, showHalt)
        }

        // Halt plan — suggested while no planned halt is set and the suggestion wasn't dismissed.
        AnimatedBanner(
            haltPlanSuggested &&
                plan.value?.plannedHalt == null &&
                !halting &&
                !haltPlanDismissed.value
        ) {
            haltPlanBanner(colors, showEdit, haltPlanDismissed)
        }

        // SOS live
        AnimatedBanner(tripState?.sosActive == true) {
            sosBanner(colors, vm)
        }

        // Came-back marker — shown after a dark gap.
        AnimatedBanner(cameBack != null) {
            darkGapBanner(colors, darkGapMs)
        }

        // Stages — legs folded per transport window, then told with their covered distance.
        val stages = remember(legs.value, breadcrumb.value.size) {
            // When two legs fold, absorb keeps the later leg and copies over the earlier leg's
            // origin name, coordinates and start time. Legs A→B and B→C then become one stage from
            // A, started at A's time, ending wherever the later leg ends.
            StageRepair.told(
                StageRepair.folded(
                    legs.value,
                    ledgerMode = { leg -> leg.mode },
                    startedAt = { leg -> leg.startedAtMs },
                    endedAt = { leg -> leg.completedAtMs },
                    absorb = { leg, next ->
                        next.copy(
                            fromName = leg.fromName,
                            fromLat = leg.fromLat,
                            fromLng = leg.fromLng,
                            startedAtMs = leg.startedAtMs,
                        )
                    },
                ),
                mode = { leg -> leg.mode },
                dur = { leg -> legDistanceM(breadcrumb.value, leg) },
                fromName = { leg -> leg.fromName },
                toName = { leg -> leg.toName },
                cascade = { leg, to -> leg.copy(fromName = to) },
            )
        }
        // The card appears only for two or more stages; zero or one renders nothing here.
        if (stages.size > 1) {
            KoodeCard(title = stringResource(R.string.t_stages_c1d33)) { stagesBody(stages, hasNextLeg, vm, colors, activeTrip) }
        }

        // Requests
        val pending = requests.value.filter { request -> request["status"] == "PENDING" }
        AnimatedBanner(pending.isNotEmpty()) {
            PendingRequestsCard(colors, pending, vm)
        }

        // Who's following
        val following = requests.value.filter { request -> request["status"] == "APPROVED" }
        // This card is always shown, even when no request is approved.
        KoodeCard(title = stringResource(R.string.t_people_following_this_journey_16d5b)) { ApprovedPeopleContent(following, colors, vm) }

        // How you're doing
        KoodeCard(title = stringResource(R.string.t_how_you_re_doing_da2d4)) {
            wellbeingBody(tripState, activeTrip, profile, now, colors, plan, vm, showCheckpoint, showNotes)
        }

        // Expenses — asking is only offered when it is safe for the current role and motion.
        val role: WellbeingCoach.Role = WellbeingCoach.Role.fromKey(plan.value?.role) ?: WellbeingCoach.defaultRole(profile.key)
        // Only two facts reach safeToAsk: whether the role is DRIVER, and whether the traveller is
        // moving.
        val safeToAsk = Expenses.safeToAsk(role == WellbeingCoach.Role.DRIVER, moving)
        val expenses = expenseRows.value
        val pendingOpportunities = opportunities.value.filter { opportunity -> opportunity.status == Expenses.Status.PENDING }
        val deferredOpportunities = opportunities.value.count { opportunity -> opportunity.status == Expenses.Status.DEFERRED }
        // The card needs at least one saved expense or one open opportunity. With opportunities
        // only, onClick is null, so tapping opens no list.
        if (expenses.isNotEmpty() || opportunities.value.any { opportunity -> opportunity.open }) {
            // A tap opens the full list once there are rows.
            KoodeCard(
                title = "Trip spending so far · private",
                tint = colors.traveller,
                onClick = if (expenses.isNotEmpty()) {{ showSpending.value = true }} else null,
            ) {
                ExpenseContent(expenseRows.value, pendingOpportunities, deferredOpportunities, safeToAsk, vm, colors)
            }
        }

        // Sensed stage
        val sensedStage = vm.sensedStage.collectAsStateWithLifecycle()
        AnimatedBanner(sensedStage.value != null) {
            sensedBanner(colors, sensedStage, vm)
        }

        // Journey hint — read from the breadcrumb; a dismissal holds for the current leg.
        val hint = remember(breadcrumb.value, profile.key) {
            ModeSense.hint(
                loggedMode = profile.key,
                fixes = breadcrumb.value.map { fix ->
                    ModeSense.Fix(tMs = fix.tMs, lat = fix.lat, lng = fix.lng, speedMps = fix.speedMps)
                },
                nowMs = System.currentTimeMillis(),
            )
        }
        // Keyed on the leg index, so moving to another leg clears the dismissal. The banner hides
        // only while the current hint equals the dismissed one, so a different hint on the same
        // leg shows again.
        val hintDismissed = remember(activeLeg?.legIndex) { mutableStateOf<ModeSense.Hint?>(null) }
        AnimatedBanner(hint != null && hint != hintDismissed.value) {
            hint?.let { SensedHintCard(colors, it, profile, hintDismissed, vm) }
        }

        // Travelling mode
        val legStartMs = activeLeg?.startedAtMs ?: activeTrip?.startedAtMs
        // False only for a private vehicle that is moving. A non-private profile, or a stopped
        // car, gives true.
        val offerSwitch = !profile.isPrivateVehicle || !moving
        KoodeCard(title = stringResource(R.string.t_how_you_re_travelling_7b7fc)) {
            DriverScreenProfileColumn(profile, offerSwitch, colors, activeLeg, legStartMs, vm, showEdit, stageMessage)
        }

        // Actions — expense and edit side by side, share below.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Spacing.sm), verticalAlignment = Alignment.Top) {
            // Equal weights split the row evenly between the two buttons.
            Box(Modifier.weight(1f)) {
                SecondaryButton("Add an expense", { showExpense.value = true }, color = colors.traveller, emoji = "\u20b9", height = 46.dp)
            }
            Box(Modifier.weight(1f)) {
                SecondaryButton("Edit journey", { showEdit.value = true }, emoji = "✏️", height = 46.dp)
            }
        }
        // When shareInvitation gives null, nothing is launched. Otherwise the link goes as plain
        // text through the system chooser.
        SecondaryButton("Share this journey with someone", { shareInvitation(activeTrip?.tripId, activeTrip?.secret)?.let { link ->
            context.startActivity(
                Intent.createChooser(
                    Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, link)
                    },
                    "Share journey",
                ),
            )
        } }, color = colors.accent, emoji = "📤")

        // Pause / End
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Spacing.sm), verticalAlignment = Alignment.Top) {
            // Pause is a toggle.
            Box(Modifier.weight(1f)) {
                // Only an exact PAUSED journey offers resume. Any other value, including a null
                // trip state, offers pause.
                if (tripState?.journey == "PAUSED") {
                    SecondaryButton(stringResource(R.string.t_resume_b3bd0), { vm.resume() }, emoji = "▶", height = 46.dp)
                } else {
                    SecondaryButton(stringResource(R.string.t_pause_78196), { vm.pause() }, emoji = "⏸", height = 46.dp)
                }
            }
            Box(Modifier.weight(1f)) {
                // Ending only raises the review flag; the journey itself is not ended here.
                SecondaryButton("End journey", { showEndReview.value = true }, color = colors.warn, height = 46.dp)
            }
        }

        // SOS — the button leads into a countdown addressed to approved followers.
        val sosCountdownOpen = remember { mutableStateOf(false) }
        // A null trip state counts as no active SOS, so the button shows. While SOS is live it is
        // hidden.
        SosButton(show = tripState?.sosActive != true) { sosCountdownOpen.value = true }
        if (sosCountdownOpen.value) {
            // Recomputed on each recomposition. Only approved rows whose name is a non-blank
            // String become recipients.
            val contacts = requests.value
                .filter { request -> request["status"] == "APPROVED" }
                .mapNotNull { request -> (request["name"] as? String)?.takeIf { name -> name.isNotBlank() } }
            // Calling closes the countdown before activating SOS, and cancelling only closes it.
            SosCountdown(
                recipients = contacts,
                onCall = {
                    sosCountdownOpen.value = false
                    vm.activateSos()
                },
                onCancel = { sosCountdownOpen.value = false },
                supportNumber = LocalMarket.current.emergencyNumber,
            )
        }

        // Timeline
        SectionHeader(stringResource(R.string.t_timeline_01851))
        // Gets the editing handle, so choosing a timeline item is written back to the caller.
        KoodeCard { DriverScreenTimelineColumn(colors, now, events, editing) }

        // Fixed bottom padding so the last card can scroll clear of the screen edge.
        Spacer(Modifier.height(Spacing.scrollBottom))
    }
}
