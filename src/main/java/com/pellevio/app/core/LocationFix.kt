/*
 * One reading of where the phone is, from LocationManager: the newest known fix, else the next one
 * (LocationManager gives up after its own timeout), with a readable place name from Geocoder.
 */
package com.pellevio.app.core

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.core.os.CancellationSignal
import com.pellevio.app.domain.GeoPoint
import com.pellevio.app.ui.components.geocodeLabel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/** The phone's current location. */
object LocationFix {
    sealed class Result {
        data class Found(val point: GeoPoint) : Result()
        object LocationOff : Result()
        object NoPermission : Result()
    }

    fun hasPermission(ctx: Context): Boolean = listOf(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION).any {
        ContextCompat.checkSelfPermission(ctx, it) == PackageManager.PERMISSION_GRANTED
    }

    fun isLocationOn(ctx: Context): Boolean =
        ctx.getSystemService(LocationManager::class.java)?.let { LocationManagerCompat.isLocationEnabled(it) } == true

    /** The newest known fix, else the next fix; LocationOff when none comes. */
    @SuppressLint("MissingPermission")
    suspend fun current(ctx: Context): Result {
        if (!hasPermission(ctx)) return Result.NoPermission
        val lm = ctx.getSystemService(LocationManager::class.java) ?: return Result.LocationOff
        val providers = lm.getProviders(true)
        val fix = providers.mapNotNull { lm.getLastKnownLocation(it) }.maxByOrNull { it.time }
            ?: providers.firstOrNull()?.let { provider ->
                suspendCancellableCoroutine { cont ->
                    val cancel = CancellationSignal()
                    cont.invokeOnCancellation { cancel.cancel() }
                    LocationManagerCompat.getCurrentLocation(lm, provider, cancel, ContextCompat.getMainExecutor(ctx)) {
                        cont.resume(it)
                    }
                }
            }
        return fix?.let { Result.Found(GeoPoint(it.latitude, it.longitude)) } ?: Result.LocationOff
    }

    /** A short name for [point], or null. */
    suspend fun placeName(ctx: Context, point: GeoPoint): String? = withContext(Dispatchers.IO) { geocodeLabel(ctx, point) }
}
