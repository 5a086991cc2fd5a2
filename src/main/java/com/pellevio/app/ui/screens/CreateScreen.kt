/*
 * The "create" screen: plan and start a journey. The destination comes from the place picker
 * (search, saved places, suggestions, shared text); the origin is where the phone is now. Below the
 * destination: the transport mode, the details that mode asks for, and, for "Schedule for later",
 * when it starts. Start records the journey through TripManager and opens the live journey screen.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimeInput
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.pellevio.app.PelleVioApp
import com.pellevio.app.R
import com.pellevio.app.core.LocationFix
import com.pellevio.app.data.routing.PlaceSearch
import com.pellevio.app.domain.TransportCatalog
import com.pellevio.app.domain.TravelDetails
import com.pellevio.app.ui.PlaceSuggestion
import com.pellevio.app.ui.Routes
import com.pellevio.app.ui.SharedPlaceInbox
import com.pellevio.app.ui.components.BackButton
import com.pellevio.app.ui.components.PlacePicker
import com.pellevio.app.ui.components.PlaceRow
import com.pellevio.app.ui.components.PrimaryButton
import com.pellevio.app.ui.components.SectionHeader
import com.pellevio.app.ui.components.TravelDetailFields
import com.pellevio.app.ui.components.rememberCurrentLocation
import com.pellevio.app.ui.placeSuggestions
import com.pellevio.app.ui.theme.KoodeTheme
import com.pellevio.app.ui.theme.Spacing
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.text.DateFormat
import java.util.Calendar
import java.util.Date

/** Plans a journey and starts it; [later] shows the start-time choices of "Schedule for later". */
@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
fun CreateScreen(nav: NavHostController, later: Boolean) {
    val context = LocalContext.current
    // The app graph gives the database-backed trip manager and the data behind the suggestions.
    val graph = (context.applicationContext as PelleVioApp).graph
    val colors = KoodeTheme.colors
    val scope = rememberCoroutineScope()
    // Null until the first location fix arrives; the start button refuses to start while it is
    // null.
    var origin by remember { mutableStateOf<PlaceSearch.Place?>(null) }
    var destination by remember { mutableStateOf<PlaceSearch.Place?>(null) }
    // True at first so the screen opens on the place picker.
    var picking by remember { mutableStateOf(true) }
    // Kept as a MutableState because the mode chips read it and the fields below follow it.
    val mode = remember { mutableStateOf(TransportCatalog.CAR.key) }
    // Field key to typed value for the current mode; emptied whenever the mode changes.
    var details by remember { mutableStateOf(mapOf<String, String>()) }
    // Null until a start time is chosen, and passed to the trip manager as is.
    var departAtMs by remember { mutableStateOf<Long?>(null) }
    val pickingTime = remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }
    var suggestions by remember { mutableStateOf(emptyList<PlaceSuggestion>()) }
    // Set once a start is under way so the button is disabled against a second tap.
    var starting by remember { mutableStateOf(false) }

    // The origin is the current location.
    val locator = rememberCurrentLocation { result, name ->
        when (result) {
            is LocationFix.Result.Found -> origin = PlaceSearch.Place(name ?: "Current location", result.point)
            // A failed fix leaves the origin null and shows the reason above the start button.
            LocationFix.Result.LocationOff -> message = "Location is off. Turn it on to start from where you are."
            LocationFix.Result.NoPermission -> message = "Allow location so the journey can start from where you are."
        }
    }
    // Runs once when the screen enters: asks for a location fix and loads the picker's
    // suggestions.
    LaunchedEffect(Unit) {
        locator.request()
        suggestions = graph.placeSuggestions()
    }
    // Text shared while the plan is shown opens the picker, which takes it.
    val shared by SharedPlaceInbox.pending.collectAsStateWithLifecycle()
    // The picker reads the inbox itself, so this only reopens it; once the text is taken the value
    // turns null and nothing more happens.
    LaunchedEffect(shared) { if (shared != null) picking = true }

    Column(Modifier.fillMaxSize().background(colors.background).statusBarsPadding()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Back closes a picker opened over a chosen destination; with no destination, or on
            // the plan itself, it leaves the screen.
            BackButton { if (picking && destination != null) picking = false else nav.popBackStack() }
            Text(stringResource(R.string.t_where_you_re_going_111c4), style = MaterialTheme.typography.titleLarge, color = colors.textHigh)
        }
        // The plan is only drawn once a destination exists, which is what makes the non-null
        // assertion below hold.
        if (picking || destination == null) {
            // Search is biased to the origin once it is known, and unbiased while it is still
            // null.
            PlacePicker(
                near = origin?.point,
                suggestions = suggestions,
                onPick = { destination = it; picking = false },
                onCancelPick = { if (destination == null) nav.popBackStack() else picking = false },
            )
        } else Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = Spacing.md).padding(bottom = Spacing.scrollBottom),
            verticalArrangement = Arrangement.spacedBy(Spacing.md),
        ) {
            val to = destination!!
            // Tapping the row and its "Change" action both reopen the picker; a blank detail hides
            // the detail line.
            PlaceRow("📍", to.name, to.detail.ifBlank { null }, { picking = true }, "Change", { picking = true })
            // Until the fix arrives a placeholder shows where the origin name will go.
            Text("From " + (origin?.name ?: "where you are (finding it…)"), color = colors.textMid)
            SectionHeader(stringResource(R.string.t_how_are_you_travelling_af7a1))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.sm), verticalArrangement = Arrangement.spacedBy(Spacing.sm)) {
                // Details are cleared on a mode change because each mode asks for its own fields.
                TransportModeChips(onModeChosen = { mode.value = it; details = emptyMap() }, mode = mode)
            }
            // Each edit adds or replaces one key, leaving the other fields as they are.
            TravelDetailFields(mode.value, details, { key, value -> details = details + (key to value) })
            if (later) {
                SectionHeader(stringResource(R.string.t_schedule_for_later_69ba3))
                // The short time format of the default locale, remembered so it is built only
                // once.
                val clock = remember { DateFormat.getTimeInstance(DateFormat.SHORT) }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.sm), verticalArrangement = Arrangement.spacedBy(Spacing.sm)) {
                    // A chosen option sets the departure time, and the option that needs a clock
                    // opens the time dialog below.
                    LateStartOptions(null, null, clock, "", { departAtMs = it }, pickingTime)
                }
                // The chosen start is shown back in the same short clock format.
                departAtMs?.let { Text("Starts at " + clock.format(Date(it)), color = colors.textMid) }
            }
            message?.let { Text(it, color = colors.warn) }
            // The checks run in order: origin known, then the mode's details complete, then the
            // start.
            PrimaryButton(text = "Start the journey", enabled = !starting, onClick = {
                val from = origin
                when {
                    // With no origin yet it asks for a fix again, so a second tap may go through.
                    from == null -> { message = "Still finding where you are. Try again in a moment."; locator.request() }
                    !TravelDetails.isComplete(mode.value, details) -> message = "This one needs a few details."
                    else -> {
                        // The button is disabled and the old message cleared before the journey is
                        // recorded.
                        starting = true; message = null
                        // Main: the journey's network calls may resume it on their own threads.
                        scope.launch(Dispatchers.Main) {
                            // From is the local copy checked non-null above; to is the destination
                            // read when the plan was drawn; the returned id opens the live screen.
                            val id = graph.tripManager.start(from.name, from.point, to.name, to.point, mode.value, details, departAtMs)
                            // Popping back to HOME takes this screen off the back stack, so back
                            // from the live screen lands on home.
                            nav.navigate(Routes.driver(id)) { popUpTo(Routes.HOME) }
                        }
                    }
                }
            })
        }
    }

    // The dialog opens on the current hour and minute, read when it first opens.
    if (pickingTime.value) {
        val now = remember { Calendar.getInstance() }
        val state = rememberTimePickerState(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE))
        // Confirm keeps today's date with the picked hour and minute and zero seconds, so picking
        // 07:15 at 22:00 gives 07:15 of the same day.
        AlertDialog(
            onDismissRequest = { pickingTime.value = false },
            text = { TimeInput(state = state) },
            confirmButton = {
                TextButton(onClick = {
                    val cal = Calendar.getInstance()
                    cal.set(Calendar.HOUR_OF_DAY, state.hour); cal.set(Calendar.MINUTE, state.minute)
                    cal.set(Calendar.SECOND, 0); cal.set(Calendar.MILLISECOND, 0)
                    departAtMs = cal.timeInMillis
                    pickingTime.value = false
                }) { Text(stringResource(R.string.use_this_time_d68c6)) }
            },
            dismissButton = { TextButton(onClick = { pickingTime.value = false }) { Text(stringResource(R.string.t_cancel_77dfd)) } },
        )
    }
}
