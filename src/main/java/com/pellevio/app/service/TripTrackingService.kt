/*
 * The foreground service that keeps a journey recording while the app is in the background. It
 * holds the ongoing tracking notification and says whether it is alive.
 */
package com.pellevio.app.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import com.pellevio.app.PelleVioApp

class TripTrackingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val graph = (application as PelleVioApp).graph
        startForeground(
            Notifier.TRACKING_ID,
            graph.notifier.tracking(getString(com.pellevio.app.R.string.t_journey_recording_84ffb)),
            ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION,
        )
        alive = true
        return START_STICKY
    }

    override fun onDestroy() {
        alive = false
        super.onDestroy()
    }

    companion object {
        @Volatile internal var alive = false

        /** Starts (or keeps) the service in the foreground. */
        fun start(context: Context) {
            context.startForegroundService(Intent(context, TripTrackingService::class.java))
        }
    }
}
