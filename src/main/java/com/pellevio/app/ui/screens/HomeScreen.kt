/*
 * The home screen: a tab bar over a four-page pager (feed, journeys, people, settings), each page
 * drawn by HomePagerPage, and the sections those pages show. A tab tap or a HomeTabs request
 * animates the pager; a finger swipe ticks the haptics on each page change. Deleting a journey
 * asks first.
 */
package com.pellevio.app.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.pellevio.app.R
import com.pellevio.app.core.Profile
import com.pellevio.app.core.TimeFmt
import com.pellevio.app.data.local.ActiveTripEntity
import com.pellevio.app.data.local.ViewerTripEntity
import com.pellevio.app.data.update.UpdateChecker
import com.pellevio.app.ui.HomeTabs
import com.pellevio.app.ui.HomeVm
import com.pellevio.app.ui.Routes
import com.pellevio.app.ui.components.KoodeCard
import com.pellevio.app.ui.components.rememberHaptics
import com.pellevio.app.ui.components.PrimaryButton
import com.pellevio.app.ui.components.SecondaryButton
import com.pellevio.app.ui.components.SectionHeader
import com.pellevio.app.ui.theme.KoodeColors
import com.pellevio.app.ui.theme.KoodeTheme
import com.pellevio.app.ui.theme.Spacing

/**
 * The tab bar height in dp. The same value sets the bar's height and is handed to HomePagerPage,
 * so the pages and the bar agree on it.
 */
private const val TAB_BAR_DP = 56f

/**
 * Builds the home pager and its tab bar. Tab requests go through HomeTabs, and the pager's page
 * changes feed PagerScrollCollector. A pending trip id in deleteTarget opens the delete
 * confirmation.
 */
@Composable
fun HomeScreen(nav: NavHostController) {
    val context = LocalContext.current
    // The view model comes from HomeVm.Factory and is scoped to the nearest ViewModelStoreOwner.
    val vm: HomeVm = viewModel(factory = HomeVm.Factory)
    // The State objects themselves are handed to HomePagerPage, not their values. The remembered
    // page object therefore reads fresh data without being rebuilt.
    val active = vm.active.collectAsStateWithLifecycle()
    val allTrips = vm.allTrips.collectAsStateWithLifecycle()
    val following = vm.following.collectAsStateWithLifecycle()
    // update starts as null and is handed to HomePagerPage as a MutableState. Nothing in this
    // function sets it.
    val update = remember { mutableStateOf<UpdateChecker.Available?>(null) }
    // Holds the id of the trip waiting for delete confirmation. A non-null value shows the dialog
    // at the end.
    val deleteTarget = remember { mutableStateOf<String?>(null) }
    // The list order fixes the page indices: 0 home, 1 journeys, 2 people, 3 settings. HomeFeed
    // relies on 1 and 2.
    val tabs = listOf("Home", stringResource(R.string.t_journeys_449ac), stringResource(R.string.t_people_b3755), stringResource(R.string.t_settings_c7f73))
    val pager = rememberPagerState { tabs.size }
    // There is one ScrollState per page, created in the same order on every composition, so each
    // page keeps its own scroll position.
    val scrolls = List(tabs.size) { rememberScrollState() }
    // This flag is true only while a requested tab change is animating. It is passed to
    // PagerScrollCollector along with the haptics.
    val tabAnimating = remember { mutableStateOf(false) }
    // rememberUpdatedState lets the long-running collector read the latest haptics without
    // restarting.
    val haptics = rememberUpdatedState(rememberHaptics())
    // The tab bar's vertical offset in dp. The only code shown that receives it for writing is
    // PagerScrollCollector.
    val barOffset = remember { mutableFloatStateOf(0f) }
    // The lambda is remembered per nav, so its identity stays the same across recompositions.
    val startJourney = remember(nav) { { nav.navigate(Routes.CREATE) } }
    val revision by Profile.revision.collectAsStateWithLifecycle()
    // This is recomputed only when Profile.revision changes. A missing or blank name counts as
    // incomplete.
    val profileComplete = remember(revision) { !Profile.name(context).isNullOrBlank() }
    // The page is rebuilt only when nav, vm, context or profileComplete change. Every other input
    // is a remembered State, so its changes reach the page anyway.
    val page = remember(nav, vm, context, profileComplete) {
        HomePagerPage(
            pager, scrolls, TAB_BAR_DP, nav, vm, profileComplete = profileComplete,
            startJourney = startJourney, scheduleJourney = { nav.navigate(Routes.CREATE + "/later") }, context = context,
            active = active, allTrips = allTrips, following = following, update = update, deleteTarget = deleteTarget,
        )
    }

    // The effect is keyed on pager, so it runs for as long as the screen is composed. snapshotFlow
    // emits each new currentPage.
    LaunchedEffect(pager) {
        snapshotFlow { pager.currentPage }.collect(PagerScrollCollector(pager, tabAnimating, haptics, barOffset))
    }
    // These are tab requests from any caller, including taps on the bar below.
    val requested by HomeTabs.pending.collectAsStateWithLifecycle()
    LaunchedEffect(requested) {
        // A null value means no request is pending.
        val tab = requested ?: return@LaunchedEffect
        // The flag wraps the scroll so the collector can tell it apart from a swipe. An
        // out-of-range tab is clamped, so a request for 7 goes to page 3 and one for -1 goes to
        // page 0. A new request cancels this run before consumed() and starts again with the new
        // tab.
        tabAnimating.value = true
        pager.animateScrollToPage(tab.coerceIn(0, tabs.lastIndex))
        tabAnimating.value = false
        HomeTabs.consumed()
    }

    val colors = KoodeTheme.colors
    // The Box draws the pager first and the tab bar after it, so the bar sits on top of the pages.
    Box(Modifier.fillMaxSize().background(colors.background).statusBarsPadding()) {
        // Page is called with page as its receiver, once for each index the pager composes.
        HorizontalPager(pager, Modifier.fillMaxSize()) { index -> with(page) { Page(index) } }
        Row(
            Modifier.fillMaxWidth().height(TAB_BAR_DP.dp).offset(y = barOffset.floatValue.dp).background(colors.background),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A tap only files a request with HomeTabs, so taps take the same animated path as
            // every other tab request.
            tabs.forEachIndexed { index, label ->
                Text(
                    label,
                    style = MaterialTheme.typography.titleSmall,
                    color = if (pager.currentPage == index) colors.accent else colors.textMid,
                    modifier = Modifier.clickable { HomeTabs.request(index) }.padding(Spacing.sm),
                )
            }
        }
    }

    // The dialog stays up while deleteTarget holds an id. Confirming deletes the trip and clears
    // the id, and both dismissing and cancelling just clear it.
    deleteTarget.value?.let { tripId ->
        AlertDialog(
            onDismissRequest = { deleteTarget.value = null },
            title = { Text(stringResource(R.string.t_delete_this_journey_from_your_phone_05d59)) },
            confirmButton = {
                TextButton(onClick = { vm.deleteTrip(tripId); deleteTarget.value = null }) {
                    Text(stringResource(R.string.t_delete_f6fdb), color = colors.danger)
                }
            },
            dismissButton = {
                TextButton(onClick = { deleteTarget.value = null }) { Text(stringResource(R.string.t_cancel_77dfd)) }
            },
        )
    }
}

/** Opens the profile page, where the traveller sets the name followers see. */
internal fun openSetup(nav: NavHostController, context: Context) {
    // context is not used. The call only navigates to the profile settings page.
    nav.navigate(SettingsPage.PROFILE)
}

/**
 * The first page shows a profile prompt, the active journey or the start buttons, and short cards
 * that jump to the journeys and people tabs.
 */
@Composable
internal fun HomeFeed(
    nav: NavHostController,
    vm: HomeVm,
    active: ActiveTripEntity?,
    allTrips: List<ActiveTripEntity>,
    following: List<ViewerTripEntity>,
    profileComplete: Boolean,
    update: UpdateChecker.Available?,
    startJourney: () -> Unit,
    scheduleJourney: () -> Unit,
    openSetup: () -> Unit,
) {
    val colors = KoodeTheme.colors
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.md)) {
        Text(stringResource(R.string.t_ready_to_travel_def02), style = MaterialTheme.typography.displaySmall, color = colors.textHigh)
        // The profile card shows only until the traveller has a non-blank name.
        if (!profileComplete) {
            KoodeCard(title = stringResource(R.string.t_edit_profile_15141), onClick = openSetup) {
                Text(stringResource(R.string.t_so_they_know_who_s_asking_3e39d), color = colors.textMid)
            }
        }
        // An active trip replaces the start and schedule buttons with a card leading to its driver
        // screen.
        if (active != null) {
            KoodeCard(title = stringResource(R.string.t_on_your_journey_387f3), onClick = { nav.navigate(Routes.driver(active.tripId)) }) {
                Text("${active.originName} → ${active.destName}", color = colors.textHigh)
            }
        } else {
            PrimaryButton(text = stringResource(R.string.t_start_a_journey_30fa2), onClick = startJourney)
            SecondaryButton(text = stringResource(R.string.t_schedule_for_later_69ba3), onClick = scheduleJourney)
        }
        if (following.isNotEmpty()) {
            // Tab 2 is People, reached through the same animated request path as a tab tap.
            KoodeCard(title = stringResource(R.string.t_shared_with_you_72f2b), onClick = { HomeTabs.request(2) }) {
                Text(following.joinToString { it.label }, color = colors.textMid)
            }
        }
        if (allTrips.isNotEmpty()) {
            KoodeCard(title = stringResource(R.string.t_recent_journeys_5a476), onClick = { HomeTabs.request(1) }) {
                // first() is reached only for a non-empty list, because of the check above.
                Text("${allTrips.size} · ${allTrips.first().originName} → ${allTrips.first().destName}", color = colors.textMid)
            }
        }
    }
}

/**
 * Lists every journey. The active one opens the driver screen and the rest open their summary.
 */
@Composable
internal fun JourneysSection(
    nav: NavHostController,
    vm: HomeVm,
    active: ActiveTripEntity?,
    allTrips: List<ActiveTripEntity>,
    startJourney: () -> Unit,
    scheduleJourney: () -> Unit,
    onDelete: (String) -> Unit,
) {
    val colors = KoodeTheme.colors
    // The time is read once per composition and used as the reference for every row's day label.
    val now = System.currentTimeMillis()
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.sm)) {
        SectionHeader(stringResource(R.string.t_journey_history_2fea6))
        if (allTrips.isEmpty()) {
            Text(stringResource(R.string.t_no_journeys_yet_bce9b), color = colors.textMid)
            PrimaryButton(text = stringResource(R.string.t_start_a_journey_30fa2), onClick = startJourney)
        }
        allTrips.forEach { trip ->
            KoodeCard(onClick = { nav.navigate(if (trip.tripId == active?.tripId) Routes.driver(trip.tripId) else Routes.summary(trip.tripId)) }) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text("${trip.originName} → ${trip.destName}", color = colors.textHigh)
                        val state = if (trip.tripId == active?.tripId) stringResource(R.string.t_active_a733b) else stringResource(R.string.t_recorded_d5383)
                        // A journey that was never started shows its creation time instead.
                        Text("${TimeFmt.clockWithDay(trip.startedAtMs ?: trip.createdAtMs, now)} · $state", color = colors.textLow)
                    }
                    // The active trip gets no delete button. For other trips, onDelete receives
                    // the trip id.
                    if (trip.tripId != active?.tripId) {
                        TextButton(onClick = { onDelete(trip.tripId) }) { with(DeleteIconContent(colors)) { invoke() } }
                    }
                }
            }
        }
    }
}

/**
 * Shows followed journeys, or a hint when there are none, and always offers the follow button.
 */
@Composable
internal fun PeopleSection(
    nav: NavHostController,
    vm: HomeVm,
    following: List<ViewerTripEntity>,
    profileComplete: Boolean,
    openSetup: () -> Unit,
) {
    val colors = KoodeTheme.colors
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.sm)) {
        SectionHeader(stringResource(R.string.t_people_b3755))
        if (following.isEmpty()) {
            Text(stringResource(R.string.t_when_you_follow_someone_9785d), color = colors.textMid)
        } else {
            // The reference time is remembered per following list, so the "last update" labels in
            // the rows use one fixed time until the list changes.
            val now = remember(following) { System.currentTimeMillis() }
            KoodeCard(title = stringResource(R.string.t_recently_followed_43ab8)) {
                PeopleSectionRows(following, vm, colors, nav, now)
            }
        }
        SecondaryButton(text = stringResource(R.string.t_follow_a_journey_a75a3), onClick = { nav.navigate(Routes.JOIN) })
    }
}

/** A followed person: name, a status chip, a subtitle and a detail slot; the whole row is tappable. */
@Composable
internal fun PersonRow(
    name: String,
    subtitle: String,
    chipLabel: String,
    chipColor: Color,
    onClick: () -> Unit,
    detail: @Composable () -> Unit,
) {
    // The whole column is clickable, so a tap anywhere on the name, chip, subtitle or detail fires
    // onClick.
    val colors = KoodeTheme.colors
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = Spacing.sm)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(name, style = MaterialTheme.typography.titleMedium, color = colors.textHigh, modifier = Modifier.weight(1f))
            Text(chipLabel, style = MaterialTheme.typography.labelMedium, color = chipColor)
        }
        Text(subtitle, style = MaterialTheme.typography.bodyMedium, color = colors.textMid)
        detail()
    }
}

/**
 * This is the divider placed between rows inside cards.
 */
@Composable
internal fun RowDivider() = HorizontalDivider(color = KoodeTheme.colors.outline)

/** When the followed journey was last heard from. */
@Composable
internal fun PeopleSectionRowDetail(vm: HomeVm, f: ViewerTripEntity, colors: KoodeColors) {
    // No detail line is drawn when the journey has never been heard from.
    val seen = f.lastSeenAtMs ?: return
    // The time is rendered against the current time on each composition, so its day wording can
    // change between frames.
    Text("Last update ${TimeFmt.clockWithDay(seen, System.currentTimeMillis())}", style = MaterialTheme.typography.bodySmall, color = colors.textLow)
}

/** Entries for the settings pages. */
@Composable
internal fun SettingsTab(nav: NavHostController) {
    // Each entry pairs a label with a SettingsPage route. Their order is the order the rows appear
    // in.
    val colors = KoodeTheme.colors
    val entries = listOf(
        stringResource(R.string.t_journey_recording_84ffb) to SettingsPage.RECORDING,
        stringResource(R.string.t_currency_e070d) to SettingsPage.CURRENCY,
        stringResource(R.string.t_emergency_contacts_61689) to SettingsPage.CONTACTS,
        stringResource(R.string.t_edit_profile_15141) to SettingsPage.PROFILE,
        stringResource(R.string.t_privacy_data_bc345) to SettingsPage.PRIVACY,
    )
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.sm)) {
        SectionHeader(stringResource(R.string.t_settings_c7f73))
        KoodeCard {
            entries.forEachIndexed { index, (label, route) ->
                if (index > 0) RowDivider()
                Text(
                    label,
                    color = colors.textHigh,
                    modifier = Modifier.fillMaxWidth().clickable { nav.navigate(route) }.padding(vertical = Spacing.md),
                )
            }
        }
    }
}
