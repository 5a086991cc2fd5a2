/*
 * Posts the app's notifications on its channels: the ongoing one of the tracking service and the
 * hint that a journey can be resumed when the service could not be restarted.
 */
package com.pellevio.app.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.pellevio.app.R
import com.pellevio.app.ui.MainActivity

class Notifier(private val context: Context) {
    private val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    init {
        manager.createNotificationChannel(
            NotificationChannel(TRACKING, context.getString(R.string.tracking_channel_name), NotificationManager.IMPORTANCE_LOW)
        )
        manager.createNotificationChannel(
            NotificationChannel(EVENTS, context.getString(R.string.events_channel_name), NotificationManager.IMPORTANCE_DEFAULT)
        )
    }

    /** The ongoing notification that keeps [TripTrackingService] in the foreground. */
    fun tracking(text: String): Notification =
        Notification.Builder(context, TRACKING)
            .setSmallIcon(R.drawable.ic_stat_trip)
            .setContentTitle(context.getString(R.string.tracking_notification_title))
            .setContentText(text)
            .setContentIntent(openApp())
            .setOngoing(true)
            .build()

    /** Tells the user that a journey is still open and tapping resumes it. */
    fun showResumeHint(originName: String, destName: String) {
        manager.notify(
            RESUME_ID,
            Notification.Builder(context, EVENTS)
                .setSmallIcon(R.drawable.ic_stat_trip)
                .setContentTitle(context.getString(R.string.t_resume_journey_b03fe))
                .setContentText("$originName → $destName")
                .setContentIntent(openApp())
                .setAutoCancel(true)
                .build()
        )
    }

    private fun openApp(): PendingIntent = PendingIntent.getActivity(
        context, 0,
        Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
    )

    companion object {
        const val TRACKING = "tracking"
        const val EVENTS = "events"
        const val TRACKING_ID = 1
        const val RESUME_ID = 2
    }
}
