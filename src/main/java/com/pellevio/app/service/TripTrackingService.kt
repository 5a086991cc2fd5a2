/*
 * The foreground service that keeps a journey recording while the app is in the background. It
 * holds the ongoing tracking notification and says whether it is alive. While a journey is open it
 * asks LocationManager's GPS provider for fixes at the cadence of the settings (the moving interval,
 * or the stationary one once a fix shows no speed) and hands each to TripManager; it stops itself
 * when no journey is open any more.
 */
package com.pellevio.app.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.IBinder
import android.os.Looper
import com.pellevio.app.PelleVioApp
import com.pellevio.app.R
import com.pellevio.app.data.TripManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class TripTrackingService : Service(), LocationListener {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val order = Mutex()
    private var movingCadence: Boolean? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val graph = (application as PelleVioApp).graph
        startForeground(
            Notifier.TRACKING_ID,
            graph.notifier.tracking(getString(R.string.t_journey_recording_84ffb)),
            ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION,
        )
        alive = true
        request(moving = true)
        return START_STICKY
    }

    /** Asks for fixes at the moving or the stationary interval of the settings. */
    private fun request(moving: Boolean) {
        if (movingCadence == moving) return
        movingCadence = moving
        val cadence = (application as PelleVioApp).graph.settings.state.value.locationCadence
        val seconds = if (moving) cadence.movingS else cadence.stationaryS
        runCatching {
            val lm = getSystemService(LocationManager::class.java)!!
            lm.removeUpdates(this)
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, seconds * 1000L, 0f, this, Looper.getMainLooper())
        }
    }

    override fun onLocationChanged(location: Location) {
        request(moving = location.hasSpeed() && location.speed > STILL_MPS)
        val manager: TripManager = (application as PelleVioApp).graph.tripManager
        scope.launch {
            order.withLock {
                manager.onTick(location)
                if (manager.isIdle()) stopSelf()
            }
        }
    }

    override fun onDestroy() {
        alive = false
        runCatching { getSystemService(LocationManager::class.java)?.removeUpdates(this) }
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        @Volatile internal var alive = false

        /** Starts (or keeps) the service in the foreground. */
        fun start(context: Context) {
            context.startForegroundService(Intent(context, TripTrackingService::class.java))
        }

        /** Stops tracking once the journey has ended. */
        fun stop(context: Context) {
            context.stopService(Intent(context, TripTrackingService::class.java))
        }

        /** Below this speed (m/s) a fix counts as standing still. */
        private const val STILL_MPS = 0.5f
    }
}
