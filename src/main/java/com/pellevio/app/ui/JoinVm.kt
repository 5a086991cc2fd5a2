/*
 * Backs the join screen: it follows a journey at once by its code and passcode, or asks the owner to
 * let the follower in and waits for the answer, remembers every followed journey in Room
 * (viewer_trips) and lists them as "Recently followed".
 */
package com.pellevio.app.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.pellevio.app.core.TripCredentials
import com.pellevio.app.data.local.ViewerTripEntity
import com.pellevio.app.di.AppGraph
import java.io.IOException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class JoinVm(private val graph: AppGraph) : ViewModel() {
    /** A followed journey as the join screen lists it. */
    data class Saved(val accessKey: String, val destination: String, val viewerName: String?, val role: String)

    private val cloud get() = graph.cloud
    private val dao get() = graph.db.viewerDao()

    val saved: StateFlow<List<Saved>> = dao.allFlow()
        .map { rows -> rows.map { Saved(it.accessKey, it.label, null, if (it.expired) "Ended" else "Following") } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val busy = MutableStateFlow(false)
    val error = MutableStateFlow<String?>(null)
    val notice = MutableStateFlow<String?>(null)
    val awaitingApproval = MutableStateFlow(false)

    private var token: String? = null
    private var waiting: Job? = null

    fun cloudAvailable(): Boolean = graph.cloudAvailableSafe()

    /**
     * With a complete [passcode] follows at once; otherwise asks the owner and waits, checking the
     * request every 3 s. [onJoined] gets the access key once the follower is in.
     */
    fun join(code: String, passcode: String, viewerName: String, onJoined: (String) -> Unit) {
        if (busy.value) return
        busy.value = true; error.value = null; notice.value = null
        waiting = viewModelScope.launch {
            try {
                if (TripCredentials.isCompletePasscode(passcode)) {
                    val key = cloud.join(code, passcode, viewerName)
                    if (key == null) error.value = "No journey has this number and passcode." else joined(key, code, onJoined)
                    return@launch
                }
                val t = cloud.requestFollow(code, viewerName)
                if (t == null) { error.value = "No journey has this number."; return@launch }
                token = t
                awaitingApproval.value = true
                while (true) {
                    delay(3_000)
                    val status = try { cloud.requestStatus(t) } catch (e: IOException) { continue } ?: break
                    if (status.status == "approved" && status.accessKey != null) {
                        awaitingApproval.value = false
                        joined(status.accessKey, code, onJoined)
                        break
                    }
                    if (status.status == "denied") {
                        awaitingApproval.value = false
                        error.value = "The traveller did not let you in."
                        break
                    }
                }
            } catch (e: IOException) {
                error.value = "Couldn't reach the server. Check your connection and try again."
            } finally {
                busy.value = false; token = null
            }
        }
    }

    /** Withdraws the waiting request. */
    fun cancelRequest() {
        val t = token ?: return
        waiting?.cancel()
        awaitingApproval.value = false
        notice.value = "Request cancelled."
        viewModelScope.launch { try { cloud.cancelRequest(t) } catch (e: IOException) { } }
    }

    /** Remembers the followed journey, labelled with its destination, then hands its key on. */
    private suspend fun joined(key: String, code: String, onJoined: (String) -> Unit) {
        val dest = try { cloud.meta(key)?.get("destName") as? String } catch (e: IOException) { null }
        val now = System.currentTimeMillis()
        dao.upsert(dao.byKey(key)?.copy(lastOpenedAtMs = now, expired = false)
            ?: ViewerTripEntity(key, code, dest ?: "Journey $code", now, now, false))
        onJoined(key)
    }

    companion object {
        val factory: ViewModelProvider.Factory = viewModelFactory { initializer { JoinVm(graphOf(this)) } }
    }
}
