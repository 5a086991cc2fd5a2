/*
 * Feeds the summary of one recorded journey: its trip, events, fixes, legs and expenses from Room,
 * the figures JourneyAnalytics computes from them (again whenever they change), how it was closed,
 * its expense prompts, and the traveller's approval, which shares the closed journey with its
 * followers.
 */
package com.pellevio.app.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.pellevio.app.data.local.ActiveTripEntity
import com.pellevio.app.data.local.EventEntity
import com.pellevio.app.data.local.ExpenseEntity
import com.pellevio.app.data.local.LocationSampleEntity
import com.pellevio.app.data.local.TripLegEntity
import com.pellevio.app.data.pushApprovedJourney
import com.pellevio.app.di.AppGraph
import com.pellevio.app.domain.EventTypes
import com.pellevio.app.domain.Expenses
import com.pellevio.app.domain.JourneyAnalytics
import com.pellevio.app.domain.JourneyClosure
import com.pellevio.app.domain.Measures
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SummaryVm(val graph: AppGraph, val tripId: String) : ViewModel() {
    private val dao = graph.db.tripDao()

    val trip: StateFlow<ActiveTripEntity?> = dao.tripFlow(tripId).stateIn(viewModelScope, SharingStarted.Eagerly, null)
    val events: StateFlow<List<EventEntity>> = dao.eventsFlow(tripId).stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val samples: StateFlow<List<LocationSampleEntity>> = dao.samplesFlow(tripId).stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val legs: StateFlow<List<TripLegEntity>> = dao.legsFlow(tripId).stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val expenses: StateFlow<List<ExpenseEntity>> = dao.expensesFlow(tripId).stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** The journey's figures, computed by [recompute]; null until the trip is loaded. */
    val report = MutableStateFlow<JourneyAnalytics.JourneyReport?>(null)

    /** How the journey was closed, and whether the traveller has approved sharing it. */
    val closure: StateFlow<JourneyClosure.Record?> = events.map { JourneyClosure.of(it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** The expense prompts, read again whenever the events or expenses change. */
    val opportunities: StateFlow<List<Expenses.Opportunity>> =
        ExpenseOpportunityFlow(combine(events, expenses) { _, _ -> System.currentTimeMillis() }, this)
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** True while a PDF is being written. */
    val exporting = MutableStateFlow(false)

    val measures: Measures get() = Measures(graph.settings.state.value.currencyCode)

    init {
        viewModelScope.launch {
            combine(trip, events, samples, legs, expenses) { _, _, _, _, x -> x }.collect(JourneyAnalysisCollector(this@SummaryVm))
        }
    }

    fun recompute(
        trip: ActiveTripEntity,
        events: List<EventEntity>,
        samples: List<LocationSampleEntity>,
        legs: List<TripLegEntity>,
        expenses: List<ExpenseEntity>,
    ) {
        report.value = JourneyAnalytics.report(trip, legs, samples, events, expenses)
    }

    /**
     * Shares the closed journey with its followers: the approval joins its events, and its last
     * live state, an expiry [SHARED_FOR_MS] from now and the events not sent yet go to the cloud.
     */
    fun approve() {
        viewModelScope.launch {
            val t = dao.trip(tripId) ?: return@launch
            val now = System.currentTimeMillis()
            dao.insertEvent(EventEntity(UUID.randomUUID().toString(), tripId, EventTypes.JOURNEY_ANALYTICS_APPROVED, now, "{}"))
            pushApprovedJourney(graph.tripManager, t, dao.state(tripId)?.let { graph.tripManager.stateMap(t, it) }, now + SHARED_FOR_MS)
        }
    }

    companion object {
        /** How long followers can still open an approved journey. */
        private const val SHARED_FOR_MS = 7 * 24 * 3_600_000L

        fun factory(tripId: String): ViewModelProvider.Factory = viewModelFactory {
            initializer { SummaryVm(graphOf(this), tripId) }
        }
    }
}
