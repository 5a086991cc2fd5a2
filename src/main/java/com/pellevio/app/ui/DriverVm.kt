/*
 * Feeds the live journey screen of one trip: the trip, its state, legs, fixes, events, expenses,
 * breaks and follow requests from Room and the cloud, the plan and the movement hint read from
 * them, and the traveller's actions, which go through TripManager (switching mode, pause, SOS,
 * notes, checkpoints, sensed stages, the end) or straight to Room (expenses, timeline edits).
 */
package com.pellevio.app.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.pellevio.app.data.EventCodec
import com.pellevio.app.data.TripManager
import com.pellevio.app.data.local.ActiveTripEntity
import com.pellevio.app.data.local.BreakRecordEntity
import com.pellevio.app.data.local.EventEntity
import com.pellevio.app.data.local.ExpenseEntity
import com.pellevio.app.data.local.LocationSampleEntity
import com.pellevio.app.data.local.TripLegEntity
import com.pellevio.app.data.local.TripStateEntity
import com.pellevio.app.data.routing.PlaceSearch
import com.pellevio.app.di.AppGraph
import com.pellevio.app.domain.EventTypes
import com.pellevio.app.domain.Expenses
import com.pellevio.app.domain.GeoPoint
import com.pellevio.app.domain.Halts
import com.pellevio.app.domain.JourneyAnalytics
import com.pellevio.app.domain.JourneyPlan
import com.pellevio.app.domain.LegDetails
import com.pellevio.app.domain.Measures
import com.pellevio.app.domain.ModeSense
import com.pellevio.app.domain.Nourishment
import com.pellevio.app.domain.RoutePlan
import com.pellevio.app.domain.WellbeingCoach
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class DriverVm(val graph: AppGraph, val tripId: String) : ViewModel() {
    /** A mode switch waiting for the traveller to say when it happened ([suggestion] is a time). */
    data class PendingSwitch(val mode: String, val details: Map<String, String>, val late: Boolean, val suggestion: Long?)

    private val dao = graph.db.tripDao()
    private val manager: TripManager get() = graph.tripManager

    val trip: StateFlow<ActiveTripEntity?> = dao.tripFlow(tripId).stateIn(viewModelScope, SharingStarted.Eagerly, null)
    val state: StateFlow<TripStateEntity?> = dao.stateFlow(tripId).stateIn(viewModelScope, SharingStarted.Eagerly, null)
    val legs: StateFlow<List<TripLegEntity>> = dao.legsFlow(tripId).stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val samples: StateFlow<List<LocationSampleEntity>> = dao.samplesFlow(tripId).stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val events: StateFlow<List<EventEntity>> = dao.eventsFlow(tripId).stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val expenses: StateFlow<List<ExpenseEntity>> = dao.expensesFlow(tripId).stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** The trip's breaks, read again whenever its events change. */
    val breaks: StateFlow<List<BreakRecordEntity>> = events.map { graph.db.breakDao().allForTrip(tripId) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Follow requests of the journey (token, name, status PENDING / APPROVED / DENIED). */
    val requests = MutableStateFlow<List<Map<String, Any>>>(emptyList())

    val sensedStage: StateFlow<TripManager.SensedStage?> get() = manager.sensedStage
    val route: StateFlow<RoutePlan?> get() = manager.route
    val askSwitchTime = MutableStateFlow<PendingSwitch?>(null)
    val stageMessage = MutableStateFlow<String?>(null)

    val measures: Measures get() = Measures(graph.settings.state.value.currencyCode)

    /** The plan as it stands: where to, how, the planned halt and the traveller's role. */
    val plan: StateFlow<JourneyPlan?> = combine(trip, events) { t, evs ->
        t ?: return@combine null
        val halts = evs.filter { it.type in HALT_PLAN_TYPES }
        val version = 1 + evs.count { it.type == EventTypes.JOURNEY_PLAN_REVISED || it.type in HALT_PLAN_TYPES }
        val halt = halts.lastOrNull()?.takeIf { it.type != EventTypes.PLANNED_HALT_CANCELLED }
            ?.let { EventCodec.payloadFromJson(it.payloadJson)["halt"] as? String }
        JourneyPlan(version, t.destName, t.transportMode, halt, WellbeingCoach.defaultRole(t.transportMode).name)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** The live hint that the movement no longer fits the logged mode. */
    val hint: StateFlow<ModeSense.Hint?> = combine(trip, samples) { t, s ->
        t ?: return@combine null
        ModeSense.hint(t.transportMode, s.takeLast(HINT_FIXES).map { ModeSense.Fix(it.tMs, it.lat, it.lng, it.speedMps) },
            s.lastOrNull()?.tMs ?: 0L)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    private val ticks = flow { while (true) { emit(System.currentTimeMillis()); delay(TICK_MS) } }
    private val refresh = MutableStateFlow(0L)

    /** The expense prompts, read again on each tick and after each answer. */
    val opportunities: StateFlow<List<Expenses.Opportunity>> =
        opportunitySuggestions(combine(ticks, refresh, events) { t, _, _ -> t })
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    init {
        viewModelScope.launch {
            val t = trip.filterNotNull().first()
            while (graph.cloudAvailableSafe()) {
                runCatching { graph.cloud.followRequests(t.accessKey) }.onSuccess { list ->
                    requests.value = list.map { r -> r + ("status" to r["status"].toString().uppercase()) }
                }
                delay(REQUESTS_MS)
            }
        }
    }

    fun quickSwitch(mode: String) { viewModelScope.launch { runQuickSwitch(null, mode) } }

    /** The switch happened at [atMs]; null switches now without asking again. */
    fun switchAt(ps: PendingSwitch, atMs: Long?) {
        askSwitchTime.value = null
        viewModelScope.launch { runQuickSwitch(atMs ?: System.currentTimeMillis(), ps.mode) }
    }

    fun correctSensedMode(mode: String) = quickSwitch(mode)

    fun correctSensedStage(legIndex: Int, mode: String) { viewModelScope.launch { manager.correctSensedStage(legIndex, mode) } }

    fun dismissSensedStage() { viewModelScope.launch { manager.dismissSensedStage() } }

    fun pause() { viewModelScope.launch { manager.pause() } }

    fun resume() { viewModelScope.launch { manager.resume() } }

    fun activateSos() { viewModelScope.launch { manager.activateSos() } }

    fun addNote(eventType: String, text: String) {
        viewModelScope.launch { manager.logEvent(eventType, mapOf("text" to text)) }
    }

    fun logNourishment(n: Nourishment) {
        val type = when (n) {
            Nourishment.WATER -> EventTypes.WATER_REPORTED
            Nourishment.TEA_COFFEE -> EventTypes.TEA_COFFEE_REPORTED
            Nourishment.SNACK -> EventTypes.SNACK_REPORTED
        }
        viewModelScope.launch { manager.logEvent(type, emptyMap()) }
    }

    fun submitCheckpoint(c: TripManager.Checkpoint) { viewModelScope.launch { manager.submitCheckpoint(c) } }

    /** Logs a halt of [type] from [sinceMs] (now when null), meant to last [durationMin] minutes. */
    fun confirmHalt(type: Halts.Type, durationMin: Int?, sinceMs: Long?) {
        viewModelScope.launch {
            manager.logEvent(EventTypes.HALT_CONFIRMED, mapOf("type" to type.name, "minutes" to durationMin),
                sinceMs ?: System.currentTimeMillis())
        }
    }

    /** Corrects the record of the active leg: it was by [mode] with [details]. */
    fun correctLeg(mode: String, details: Map<String, String>) {
        viewModelScope.launch {
            val t = dao.trip(tripId) ?: return@launch
            val leg = dao.legs(tripId).firstOrNull { it.legIndex == t.activeLegIndex } ?: return@launch
            dao.upsertLeg(leg.copy(mode = mode, detailsJson = LegDetails.toJson(details)))
            dao.insertTrip(t.copy(transportMode = mode))
        }
    }

    /** Sets (or, with null, cancels) the planned halt of the journey. */
    fun setPlannedHalt(text: String?) {
        val had = plan.value?.plannedHalt != null
        val type = when {
            text == null -> EventTypes.PLANNED_HALT_CANCELLED
            had -> EventTypes.PLANNED_HALT_CHANGED
            else -> EventTypes.PLANNED_HALT_CREATED
        }
        viewModelScope.launch { manager.logEvent(type, mapOf("halt" to text)) }
    }

    fun recordExpenseAmount(id: String, amount: Double) = saveExpense(id, amount)

    fun markNoExpense(id: String) = saveExpense(id, 0.0)

    fun deferExpense(id: String) {
        manager.deferExpense(id)
        refresh.value++
    }

    /** Corrects the amount of expense [id] to [paise] hundredths. */
    fun correctExpense(id: String, paise: Long) = saveExpense(id, paise / 100.0)

    fun deleteExpense(id: String) { viewModelScope.launch { dao.deleteExpense(id) } }

    private fun saveExpense(id: String, amount: Double) {
        viewModelScope.launch {
            val at = expenses.value.firstOrNull { it.id == id }?.tMs ?: System.currentTimeMillis()
            dao.upsertExpense(ExpenseEntity(id, tripId, at, amount))
            refresh.value++
        }
    }

    /** Moves, re-costs or (with [delete]) removes break [breakId] and its checkpoint entry. */
    fun reviseBreak(breakId: String, atMs: Long?, cost: Double?, delete: Boolean) {
        viewModelScope.launch {
            val breaks = graph.db.breakDao()
            val entry = events.value.firstOrNull { EventCodec.payloadFromJson(it.payloadJson)["breakId"] == breakId }
            if (delete) {
                breaks.deleteById(breakId)
                entry?.let { dao.deleteEvent(it.eventId) }
                return@launch
            }
            val old = breaks.allForTrip(tripId).firstOrNull { it.id == breakId } ?: return@launch
            if (atMs != null) {
                breaks.upsert(old.copy(startedAtMs = atMs, endedAtMs = old.endedAtMs?.let { it - old.startedAtMs + atMs }))
                entry?.let { dao.insertEvent(it.copy(eventTimeMs = atMs)) }
            }
            if (cost != null) dao.upsertExpense(ExpenseEntity(breakId, tripId, atMs ?: old.startedAtMs, cost))
        }
    }

    /** Moves timeline entry [eventId] to [atMs], or removes it with [delete]. */
    fun editTimelineEntry(eventId: String, atMs: Long?, delete: Boolean) {
        viewModelScope.launch {
            val e = events.value.firstOrNull { it.eventId == eventId } ?: return@launch
            if (delete) dao.deleteEvent(eventId) else if (atMs != null) dao.insertEvent(e.copy(eventTimeMs = atMs))
            manager.logEvent(EventTypes.TIMELINE_EDIT, mapOf("eventId" to eventId, "type" to e.type, "deleted" to delete, "atMs" to atMs))
        }
    }

    /** Approves or refuses (or removes) follower [token]. */
    fun setViewerApproval(token: String, approved: Boolean) {
        val key = trip.value?.accessKey ?: return
        viewModelScope.launch {
            runCatching { graph.cloud.setApproval(key, token, approved) }
            requests.value = requests.value.map { r ->
                if (r["token"] == token) r + ("status" to if (approved) "APPROVED" else "DENIED") else r
            }
        }
    }

    /** A place from shared text: "lat,lng" (also inside a map link), else the first search result. */
    suspend fun resolveShared(text: String): PlaceSearch.Place? =
        graph.placesFor(text, state.value?.let { s -> s.lat?.let { GeoPoint(it, s.lng ?: 0.0) } }).firstOrNull()

    fun changeDestination(place: PlaceSearch.Place) {
        viewModelScope.launch { manager.changeDestination(place.name, place.point) }
    }

    /** Saves [point] under [name] among the saved places. */
    fun savePlaceAt(name: String, point: GeoPoint) { viewModelScope.launch { storeSavedPlace(name, point) } }

    /** The end the review suggests: the arrival, else the newest fix, else now. */
    suspend fun suggestedEndMs(): Long? = trip.value?.arrivedAtMs ?: dao.samples(tripId).lastOrNull()?.tMs

    /** The journey's figures as if it ended at [end]. */
    suspend fun buildReport(end: Long?): JourneyAnalytics.JourneyReport? {
        val t = dao.trip(tripId) ?: return null
        return JourneyAnalytics.report(t, dao.legs(tripId), dao.samples(tripId), dao.eventsOf(tripId), dao.expenses(tripId), end)
    }

    /** Ends the journey at [atMs] (now when null). */
    fun endJourney(atMs: Long?, then: () -> Unit = {}) {
        viewModelScope.launch { manager.end(atMs); then() }
    }

    companion object {
        private const val TICK_MS = 30_000L
        private const val REQUESTS_MS = 10_000L
        private const val HINT_FIXES = 60
        private val HALT_PLAN_TYPES = setOf(
            EventTypes.PLANNED_HALT_CREATED, EventTypes.PLANNED_HALT_CHANGED, EventTypes.PLANNED_HALT_CANCELLED,
        )

        fun factory(tripId: String): ViewModelProvider.Factory = viewModelFactory {
            initializer { DriverVm(graphOf(this), tripId) }
        }
    }
}
