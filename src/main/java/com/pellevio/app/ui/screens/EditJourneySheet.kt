/*
 * The edit-journey sheet: the legs (the active one can be corrected: its mode and travel details),
 * the planned halt, the plan's versions, and a change of destination from a typed or shared place
 * or "lat,lng".
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pellevio.app.R
import com.pellevio.app.data.EventCodec
import com.pellevio.app.data.local.EventEntity
import com.pellevio.app.domain.EventTypes
import com.pellevio.app.domain.JourneyPlan
import com.pellevio.app.domain.TransportCatalog
import com.pellevio.app.domain.TravelDetails
import com.pellevio.app.ui.DriverVm
import com.pellevio.app.ui.components.KoodeChip
import com.pellevio.app.ui.components.PrimaryButton
import com.pellevio.app.ui.components.SecondaryButton
import com.pellevio.app.ui.components.TravelDetailFields
import com.pellevio.app.ui.theme.KoodeColors
import com.pellevio.app.ui.theme.Spacing
import kotlinx.coroutines.launch

/** The edit-journey sheet, closed by clearing [showEdit]. */
@Composable
internal fun EditJourneySheet(vm: DriverVm, colors: KoodeColors, showEdit: MutableState<Boolean>) {
    // Each flow is collected only while the lifecycle is at least started, and every new emission
    // recomposes the whole sheet.
    val trip by vm.trip.collectAsStateWithLifecycle()
    val legs by vm.legs.collectAsStateWithLifecycle()
    val plan by vm.plan.collectAsStateWithLifecycle()
    val events by vm.events.collectAsStateWithLifecycle()
    // The leg-correction draft is kept in mode, details and correcting. They are passed to
    // LegsColumn as MutableState objects, and correcting is the only one this function sets, to
    // false. Plain remember keeps them across recompositions while the sheet stays composed.
    val mode = remember { mutableStateOf("") }
    val details = remember { mutableStateOf(emptyMap<String, String>()) }
    val correcting = remember { mutableStateOf(false) }
    val pickDestination = remember { mutableStateOf(false) }
    val destination = remember { mutableStateOf("") }
    // Work launched in this scope, here the destination lookup, is cancelled if the sheet leaves
    // composition.
    val scope = rememberCoroutineScope()
    // Dismissing the sheet only clears showEdit. The drafts above are not reset here.
    DriverSheet({ showEdit.value = false }) {
        Text("Edit journey", color = colors.textHigh, style = MaterialTheme.typography.titleMedium)
        // activeLegIndex falls back to 0 while trip is still null.
        LegsColumn(legs, trip?.activeLegIndex ?: 0, colors, mode, details, correcting)
        if (correcting.value) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.sm), verticalArrangement = Arrangement.spacedBy(Spacing.sm)) {
                // Each catalog entry becomes a chip that shows as selected when its key equals
                // mode. Tapping a chip sets mode to that key.
                TransportCatalog.ALL.forEach { p -> KoodeChip(p.label, mode.value == p.key, { mode.value = p.key }, icon = p.emoji) }
            }
            // Each edit builds a new map with one key added or replaced. Assigning that new map is
            // what makes recomposition see the change. Keys typed under an earlier mode stay in
            // the map.
            TravelDetailFields(mode.value, details.value, { key, value -> details.value = details.value + (key to value) })
            // Save is enabled only when TravelDetails.isComplete accepts the current mode and
            // details. Saving hands both to correctLeg and then hides the correction panel, but
            // the drafts are not cleared.
            PrimaryButton(stringResource(R.string.t_save_efc00), {
                vm.correctLeg(mode.value, details.value)
                correcting.value = false
            }, enabled = TravelDetails.isComplete(mode.value, details.value))
        }
        // The planned halt is read from plan, and any new value goes straight to the view model.
        PlannedHaltSection(plan, { vm.setPlannedHalt(it) }, colors)
        // The version list is rebuilt from plan and events on every recomposition.
        PlanHistoryColumnContent(planHistory(plan, events), plan, colors)
        // This flag swaps the change-destination button for the text field and its confirm button.
        // Only that button sets it to true in this function.
        if (pickDestination.value) {
            OutlinedTextField(
                value = destination.value,
                onValueChange = { destination.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("A place, a map link or lat,lng") },
                singleLine = true,
            )
            PrimaryButton(stringResource(R.string.t_change_destination_2b6ae), {
                // The lookup runs in the sheet's scope with the typed text, and it also receives
                // pickDestination.
                scope.launch { destinationResolver(vm, destination.value, pickDestination) }
            }, enabled = destination.value.isNotBlank())
        } else {
            SecondaryButton(stringResource(R.string.t_change_destination_2b6ae), { pickDestination.value = true })
        }
    }
}

/** The plan's versions, oldest first: one more with each revision, each with the halt as it then stood. */
private fun planHistory(plan: JourneyPlan?, events: List<EventEntity>): List<JourneyPlan> {
    // A null plan yields no versions at all, not even version 1.
    plan ?: return emptyList()
    // halt carries forward from one event to the next, so a JOURNEY_PLAN_REVISED event repeats
    // whatever halt the last halt event left.
    var halt: String? = null
    // Versions follow the order of events as given. Events of any other type add no version.
    val revisions = events.filter { it.type == EventTypes.JOURNEY_PLAN_REVISED || it.type in HALT_PLAN_TYPES }
    // Version 1 is the current plan with no halt, and the i-th matching event gives version i + 2.
    // For example, [REVISED, HALT_CREATED "A", HALT_CANCELLED] gives versions 1 and 2 with no
    // halt, 3 with "A" and 4 with none. Every field except version and plannedHalt is copied from
    // the current plan.
    return listOf(plan.copy(version = 1, plannedHalt = null)) + revisions.mapIndexed { i, e ->
        if (e.type in HALT_PLAN_TYPES) {
            // A missing or non-string "halt" in the payload gives null. A cancellation always
            // gives null, whatever its payload holds.
            halt = (EventCodec.payloadFromJson(e.payloadJson)["halt"] as? String)
                .takeIf { e.type != EventTypes.PLANNED_HALT_CANCELLED }
        }
        plan.copy(version = i + 2, plannedHalt = halt)
    }
}

/**
 * These are the event types that move the halt. JOURNEY_PLAN_REVISED only adds a version.
 */
private val HALT_PLAN_TYPES = setOf(
    EventTypes.PLANNED_HALT_CREATED, EventTypes.PLANNED_HALT_CHANGED, EventTypes.PLANNED_HALT_CANCELLED,
)
