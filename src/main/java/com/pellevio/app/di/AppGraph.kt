/*
 * The app's object graph, built once by PelleVioApp: the settings store, the database, the
 * notifier, the trip-sharing cloud and the follower's view of it, and the market and clock that
 * follow the settings; the trip manager with its routing, road matching and transit network,
 * pointed by res/values settings at their servers.
 */
package com.pellevio.app.di

import android.app.Application
import android.content.Context
import androidx.room.Room
import com.pellevio.app.core.SettingsStore
import com.pellevio.app.core.TimeFmt
import com.pellevio.app.R
import com.pellevio.app.data.TripManager
import com.pellevio.app.data.local.AppDatabase
import com.pellevio.app.data.remote.TripCloud
import com.pellevio.app.data.remote.TripSync
import com.pellevio.app.data.remote.ViewerRepository
import com.pellevio.app.data.routing.OsrmRoutingProvider
import com.pellevio.app.data.routing.PlaceSearch
import com.pellevio.app.data.routing.RoadMatcher
import com.pellevio.app.domain.TransitNetwork
import com.pellevio.app.domain.Market
import com.pellevio.app.domain.Markets
import com.pellevio.app.service.Notifier
import java.util.Locale

class AppGraph(app: Application) {
    val appContext: Context = app.applicationContext
    val settings = SettingsStore(appContext)
    val db: AppDatabase by lazy {
        Room.databaseBuilder(appContext, AppDatabase::class.java, "koode.db").build()
    }
    val notifier by lazy { Notifier(appContext) }
    /** The cloud the settings cloud_base_url and cloud_anon_key point at. */
    val cloud: TripCloud by lazy {
        TripCloud(appContext.getString(R.string.cloud_base_url), appContext.getString(R.string.cloud_anon_key))
    }
    private val routerUrl get() = appContext.getString(R.string.router_base_url)
    val placeSearch by lazy { PlaceSearch(routerUrl) }
    val transitNetwork: TransitNetwork by lazy {
        TransitNetwork.parse(appContext.assets.open("transit_network.tsv").bufferedReader().use { it.readText() })
    }
    val viewerRepository by lazy { ViewerRepository(cloud, db.viewerDao()) { settings.state.value.viewerRefresh } }
    val tripManager: TripManager by lazy {
        TripManager(appContext, db, cloud, TripSync(cloud, db, appContext), OsrmRoutingProvider(routerUrl),
            RoadMatcher(routerUrl), { transitNetwork })
    }

    /** Points TimeFmt at the clock setting. */
    fun configureTime() {
        TimeFmt.preference = settings.state.value.clockPreference
    }

    /** The market of the chosen country, or of the phone's locale when none is chosen. */
    fun market(): Market =
        Markets.forCountry(settings.state.value.countryOverride.ifBlank { Locale.getDefault().country })
}
