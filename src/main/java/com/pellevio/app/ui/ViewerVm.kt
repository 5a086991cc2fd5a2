/*
 * Turns a trip shared by access key into viewer UI state by combining the repository's meta, state
 * and event flows with a periodic ticker into one ViewerState. A darkness assessment and a
 * breadcrumb path are derived from that state. Two report actions share one busy flag, so only one
 * download or build runs at a time, and each hands back its File or null through a callback. On
 * creation the model fetches the server clock offset, touches the session, starts the ticker and
 * marks the session ended or seen as states arrive.
 */
package com.pellevio.app.ui

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.pellevio.app.data.export.JourneyPdf
import com.pellevio.app.data.export.ReportFactory
import com.pellevio.app.di.AppGraph
import com.pellevio.app.domain.DarkAssessment
import com.pellevio.app.domain.Darkness
import com.pellevio.app.domain.Freshness
import com.pellevio.app.domain.GeoPoint
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** viewer side of a shared trip — combines meta, state and events into UI state */
class ViewerVm(
    private val graph: AppGraph,
    val accessKey: String,
) : ViewModel() {

    /**
     * awaitingFirstRead is true only while both meta and state are null. The initial ui value
     * starts with it true and freshness UNKNOWN until combine first emits.
     */
    data class ViewerState(
        val meta: Map<String, Any?>?,
        val state: Map<String, Any?>?,
        val events: List<Map<String, Any?>>,
        val freshness: Freshness,
        val endedByOwner: Boolean,
        // neither meta nor state has been read yet
        val awaitingFirstRead: Boolean,
        val wrappingUp: Boolean = false,
        val reportReady: Boolean = false,
    )

    private val repo = graph.viewerRepository
    /**
     * The combine lambda ignores the ticker's value; each change only forces ViewerState to be
     * rebuilt so freshness follows the clock.
     */
    private val ticker = MutableStateFlow(0L)
    /**
     * The offset is read through .value inside combine, so a new offset shows up only on the next
     * emission from any source.
     */
    private val serverOffset = MutableStateFlow(0L)

    /**
     * combine emits only after all four flows have produced a value. WhileSubscribed(5_000) keeps
     * the upstream flows alive for five seconds after the last collector leaves.
     */
    val ui: StateFlow<ViewerState> = combine(
        repo.metaFlow(accessKey),
        repo.currentStateFlow(accessKey),
        repo.eventsFlow(accessKey),
        ticker,
    ) { meta, state, events, _ ->
        ViewerState(
            meta = meta,
            state = state,
            events = events,
            freshness = repo.freshness(state, serverOffset.value),
            endedByOwner = repo.isEndedByOwner(state, events),
            awaitingFirstRead = meta == null && state == null,
            wrappingUp = state?.get("wrappingUp") == true &&
                !repo.isEndedByOwner(state, events), // server event outranks the flag
            reportReady = events.any { it["type"] == "JOURNEY_REPORT_AVAILABLE" },
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), ViewerState(null, null, emptyList(), Freshness.UNKNOWN, false, true))

    /** darkness assessment derived from each UI state */
    val darkness: StateFlow<DarkAssessment> = ui.map { u ->
        val s = u.state
        // l reads a state field as a Long whatever Number type it arrived as; a missing or
        // non-numeric field gives null.
        fun l(k: String) = (s?.get(k) as? Number)?.toLong()
        val mode = u.meta?.get("transportMode") as? String
        val dep = (u.meta?.get("plannedDeparture") as? Number)?.toLong()
        val now = System.currentTimeMillis()
        // The flight window runs from 30 minutes before plannedDeparture to 9 hours after it; a
        // 10:00 departure covers 09:30 through 19:00. It is checked only when transportMode is
        // FLIGHT.
        Darkness.assess(
            Darkness.Inputs(
                nowMs = now,
                lastPingAt = l("lastLocationAt") ?: l("updatedAt"),
                lastBattery = l("battery")?.toInt(),
                wentDarkAt = l("wentDarkAt"),
                batteryDiedAt = l("batteryDiedAt"),
                simChangedAt = l("simChangedAt"),
                inFlightWindow = mode == "FLIGHT" && dep != null &&
                    now >= dep - 30 * 60_000 && now <= dep + 9 * 3_600_000,
                wrappingUp = u.endedByOwner || u.wrappingUp,
            )
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), Darkness.assess(
        Darkness.Inputs(0, null, null)))

    /**
     * Only events with numeric lat and lng become points, kept in event order; an event lacking
     * either is dropped.
     */
    val breadcrumb: StateFlow<List<GeoPoint>> = ui.map { u ->
        u.events.mapNotNull { e ->
            val lat = e["lat"] as? Number; val lng = e["lng"] as? Number
            if (lat != null && lng != null) GeoPoint(lat.toDouble(), lng.toDouble()) else null
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val lastKnownReport = MutableStateFlow<File?>(null)
    /**
     * Both report actions check this flag, so a call made while one is running returns without
     * ever invoking its callback.
     */
    val reportBusy = MutableStateFlow(false)

    /** downloads the server-built verified report into the cache; passes null on failure */
    fun openVerifiedReport(onReady: (File?) -> Unit) = viewModelScope.launch {
        if (reportBusy.value) return@launch
        reportBusy.value = true
        try {
            // A null URL means there is no report, and onReady gets null without any download.
            val url = graph.cloud.reportDownloadUrl(accessKey)
            val app = graph.appContext
            // The fixed name inside the exports cache directory means each download overwrites the
            // previous file.
            val dest = File(File(app.cacheDir, "exports").apply { mkdirs() },
                "Trellen-verified-journey.pdf")
            val ok = url != null && graph.cloud.download(url, dest)
            onReady(if (ok) dest else null)
        } finally { reportBusy.value = false }
    }

    fun buildLastKnownReport(onReady: (File?) -> Unit) = viewModelScope.launch {
        if (reportBusy.value) return@launch
        reportBusy.value = true
        try {
            // Uses the ui and darkness values current at call time, which are the initial values
            // if nothing has emitted yet.
            val u = ui.value
            // A build failure is logged and becomes null; a PDF write failure also becomes null
            // but is not logged.
            val report = runCatching {
                ReportFactory.lastKnown(graph.appContext, u.meta, u.state, u.events,
                    darkness.value, accessKey.take(8))
            }.getOrElse { Log.e("ViewerVm", "last-known report failed", it); null }
            val file = report?.let { runCatching { JourneyPdf.write(graph.appContext, it) }.getOrNull() }
            // Holds the outcome of the latest attempt, null when that attempt failed.
            lastKnownReport.value = file
            onReady(file)
        } finally { reportBusy.value = false }
    }

    init {
        viewModelScope.launch { serverOffset.value = repo.serverOffsetMs() }
        viewModelScope.launch { repo.touch(accessKey) }

        // periodic tick — re-evaluate freshness without waiting for new data
        viewModelScope.launch {
            // The loop ends when viewModelScope is cancelled, because delay is cancellable.
            while (true) {
                delay(15_000)
                ticker.value = System.currentTimeMillis()
            }
        }
        // an ended session is marked ended; a session that has been read is marked seen
        viewModelScope.launch {
            // This collector keeps ui subscribed for the model's whole lifetime. An ended session
            // is marked ended rather than seen, and markSeen runs again on every emission that
            // carries data.
            ui.collect { u ->
                when {
                    u.endedByOwner -> repo.markEnded(accessKey)
                    u.meta != null || u.state != null -> repo.markSeen(accessKey)
                    else -> Unit
                }
            }
        }
    }

    companion object {
        fun factory(accessKey: String): ViewModelProvider.Factory = viewModelFactory {
            initializer { ViewerVm(graphOf(this), accessKey) }
        }
    }
}
