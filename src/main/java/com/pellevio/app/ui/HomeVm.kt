/*
 * Feeds the home screen from the database: the trip being tracked, every trip for the journeys
 * list, and the journeys this phone follows. It deletes a journey and its recorded rows on request,
 * and answers the people rows with the last snapshot and health of a followed journey, read from the
 * cloud through the viewer repository whenever the followed journeys change.
 */
package com.pellevio.app.ui

import androidx.compose.runtime.mutableStateMapOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.pellevio.app.data.local.ActiveTripEntity
import com.pellevio.app.data.local.ViewerTripEntity
import com.pellevio.app.di.AppGraph
import com.pellevio.app.domain.Darkness
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class HomeVm(private val graph: AppGraph) : ViewModel() {
    /** What a people row shows of a followed journey. */
    data class Snapshot(val ownerName: String?, val destination: String?, val etaLikelyMs: Long?)

    val allTrips: StateFlow<List<ActiveTripEntity>> = graph.db.tripDao().allFlow()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val active: StateFlow<ActiveTripEntity?> = allTrips.map { trips -> trips.firstOrNull { it.status != "COMPLETED" && it.status != "EXPIRED" } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val following: StateFlow<List<ViewerTripEntity>> = graph.db.viewerDao().allFlow()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private val snapshots = mutableStateMapOf<String, Snapshot>()
    private val health = mutableStateMapOf<String, String>()

    init {
        viewModelScope.launch {
            following.map { rows -> rows.filter { !it.expired }.map { it.accessKey } }.distinctUntilChanged()
                .collectLatest { keys -> keys.forEach { read(it) } }
        }
    }

    /** One read of a followed journey: its snapshot, and its health from the dark-phone rules. */
    private suspend fun read(key: String) {
        val repo = graph.viewerRepository
        val meta = repo.metaFlow(key).first()
        val state = repo.currentStateFlow(key).first()
        val owner = (meta?.get("ownerName") as? String)?.takeIf { it.isNotBlank() }
        if (meta != null) snapshots[key] = Snapshot(owner, meta["destName"] as? String, null)
        fun l(k: String) = (state?.get(k) as? Number)?.toLong()
        val dark = Darkness.assess(Darkness.Inputs(System.currentTimeMillis(), l("lastLocationAt") ?: l("updatedAt"),
            l("battery")?.toInt(), l("wentDarkAt"), l("batteryDiedAt"), l("simChangedAt"),
            wrappingUp = repo.isEndedByOwner(state, emptyList())))
        when {
            state?.get("sosActive") == true || dark.concerning -> health[key] = "CONCERN"
            dark.dark -> health[key] = "ATTENTION"
            else -> health.remove(key)
        }
    }

    fun snapshot(accessKey: String): Snapshot? = snapshots[accessKey]

    /** "CONCERN", "ATTENTION", or null when nothing is known or all is well. */
    fun followHealth(accessKey: String): String? = health[accessKey]

    /** Deletes the journey and everything recorded for it from this phone. */
    fun deleteTrip(tripId: String) {
        viewModelScope.launch { graph.db.tripDao().deleteTrip(tripId) }
    }

    companion object {
        val Factory: ViewModelProvider.Factory = viewModelFactory { initializer { HomeVm(graphOf(this)) } }
    }
}
