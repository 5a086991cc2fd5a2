/*
 * Backs the settings pages: it changes one setting at a time in the settings store, and erases
 * everything the app keeps on this phone on request.
 */
package com.pellevio.app.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.pellevio.app.core.KoodeSettings
import com.pellevio.app.core.LocationCadence
import com.pellevio.app.core.Profile
import com.pellevio.app.core.ViewerRefresh
import com.pellevio.app.di.AppGraph
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class SettingsVm(private val graph: AppGraph) : ViewModel() {
    val settings: StateFlow<KoodeSettings> = graph.settings.state

    fun setLocationCadence(cadence: LocationCadence) = graph.settings.update { it.copy(locationCadence = cadence) }

    fun setViewerRefresh(refresh: ViewerRefresh) = graph.settings.update { it.copy(viewerRefresh = refresh) }

    fun setBatterySaverThreshold(pct: Int) = graph.settings.update { it.copy(batterySaverBelowPct = pct) }

    /** An empty code follows the region. */
    fun setCurrencyCode(code: String) = graph.settings.update { it.copy(currencyCode = code) }

    /**
     * Deletes every row of the database, the app's files (drawn paths, the photo) and exported
     * reports, the stored settings and the profile; then calls [onDone] on the main thread.
     */
    fun eraseEverything(onDone: () -> Unit) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                graph.db.clearAllTables()
                graph.appContext.filesDir.listFiles()?.forEach { it.deleteRecursively() }
                File(graph.appContext.cacheDir, "exports").deleteRecursively()
            }
            graph.settings.clear()
            Profile.clear(graph.appContext)
            onDone()
        }
    }

    companion object {
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer { SettingsVm(graphOf(this)) }
        }
    }
}
