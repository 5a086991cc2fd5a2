/*
 * Exercises the trip manager against the app's own graph and database under Robolectric. The tests
 * cover a journey fed by simulated GPS through the tracking service, mode switching and its
 * refusals, sensing a walked cab ride and its fare, and a backdated start. Fixes from fix go
 * either through the LocationManager or straight to onTick. waitFor polls the DAO because samples
 * and live state are written asynchronously.
 */
package com.pellevio.app.data

import android.location.Location
import android.location.LocationManager
import androidx.test.core.app.ApplicationProvider
import com.pellevio.app.PelleVioApp
import com.pellevio.app.data.local.ExpenseEntity
import com.pellevio.app.domain.EventTypes
import com.pellevio.app.domain.Expenses
import com.pellevio.app.domain.StageSense
import com.pellevio.app.domain.GeoPoint
import com.pellevio.app.service.TripTrackingService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TripManagerTest {
    private val app get() = ApplicationProvider.getApplicationContext<PelleVioApp>()
    private val manager get() = app.graph.tripManager
    private val dao get() = app.graph.db.tripDao()
    private val home = GeoPoint(12.9716, 77.5946)
    private val office = GeoPoint(12.9352, 77.6245)

    /**
     * Speed is given in km/h and stored in m/s, so 60 km/h becomes 16.67 m/s. elapsedRealtimeNanos
     * is set from the same millisecond time, so both clocks of the fix agree.
     */
    private fun fix(tMs: Long, lat: Double, lng: Double, kmh: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lng; accuracy = 8f; time = tMs; speed = (kmh / 3.6).toFloat()
        elapsedRealtimeNanos = tMs * 1_000_000
    }

    @Test
    fun aJourneyFedThroughTheTrackingServiceLeavesSamplesDistanceAStopAndEvents() = runBlocking {
        val tripId = manager.start("Home", home, "Office", office, "CAB", emptyMap())
        // Starting a trip must ask for the tracking service.
        assertEquals(TripTrackingService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        // Robolectric does not run started services, so the service is built and started by hand
        // before fixes are fed to it.
        Robolectric.buildService(TripTrackingService::class.java).create().startCommand(0, 1)
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        val t0 = System.currentTimeMillis()
        var t = t0
        var lat = home.lat
        val fixes = ArrayList<Location>()
        // Each driving fix is 0.0015° south and 10 s later. That is about 167 m per step, close to
        // the 60 km/h it reports.
        repeat(10) { lat -= 0.0015; t += 10_000; fixes += fix(t, lat, home.lng, 60.0) }   // driving
        // Six fixes in one place, 60 s apart, make six stationary minutes.
        repeat(6) { t += 60_000; fixes += fix(t, lat, home.lng, 0.0) }                      // a stop
        // The first moving fix comes 60 s after the last stopped one, and the rest come every 10
        // s.
        repeat(10) { lat -= 0.0015; t += if (it == 0) 60_000 else 10_000; fixes += fix(t, lat, home.lng, 60.0) }   // on again
        fixes.forEach { f ->
            val before = dao.samples(tripId).size
            lm.simulateLocation(f)
            ShadowLooper.idleMainLooper()
            waitFor { dao.samples(tripId).size > before }
        }
        // lat now holds the last fix's latitude.
        waitFor { dao.state(tripId)?.lat == lat }   // the live state is written just after the last sample
        val samples = dao.samples(tripId)
        assertEquals(fixes.size, samples.size)
        // single() requires that the journey kept exactly one leg.
        val leg = dao.legs(tripId).single()
        // The 20 moving steps of 0.0015° total 0.03°, about 3,336 m at 111,195 m per degree. The
        // stopped fixes add no distance, and the tolerance is 200 m.
        assertEquals(3.3e3, legDistanceM(samples, leg), 200.0)
        val types = dao.eventsOf(tripId).map { it.type }
        assertTrue(types.containsAll(listOf(EventTypes.TRIP_CREATED, EventTypes.TRIP_STARTED, EventTypes.STOP_STARTED, EventTypes.STOP_ENDED)))
        val state = dao.state(tripId)!!
        // The last fix reported 60 km/h.
        assertEquals(60.0, state.speedKmh!!, 0.5)
    }

    @Test
    fun switchModeRefusesWithoutAFixOrDetailsAndOtherwiseStartsANewLeg() = runBlocking {
        // With no journey running, a switch is NotEditable.
        assertEquals(TripManager.SwitchResult.NotEditable, manager.switchMode("WALK", emptyMap(), null))
        val tripId = manager.start("Home", home, "Office", office, "CAB", emptyMap())
        // With a journey but no fix yet, the switch is refused as NoLocationYet.
        assertEquals(TripManager.SwitchResult.NoLocationYet, manager.switchMode("WALK", emptyMap(), null))
        // The fix goes straight to onTick, bypassing the service.
        manager.onTick(fix(System.currentTimeMillis(), 12.96, 77.60, 20.0))
        // CAR with empty details is refused, while WALK with the same empty details succeeds
        // below.
        assertEquals(TripManager.SwitchResult.MissingDetails, manager.switchMode("CAR", emptyMap(), null))
        assertEquals(TripManager.SwitchResult.Ok, manager.switchMode("WALK", emptyMap(), null))
        val legs = dao.legs(tripId)
        // The switch completes the CAB leg, opens an open-ended WALK leg and updates the trip's
        // mode.
        assertEquals(listOf("CAB", "WALK"), legs.map { it.mode })
        assertTrue(legs[0].completedAtMs != null && legs[1].completedAtMs == null)
        assertEquals("WALK", dao.trip(tripId)!!.transportMode)
        manager.end()
        // After end, switching is NotEditable again, and the live state reads COMPLETED.
        assertEquals(TripManager.SwitchResult.NotEditable, manager.switchMode("CAB", emptyMap(), null))
        assertEquals("COMPLETED", dao.state(tripId)!!.journey)
    }

    @Test
    fun aCabRideThatWasWalkedIsSensedAndOnceAcceptedItsFareIsAsked() = runBlocking {
        val tripId = manager.start("Home", home, "Office", office, "CAB", emptyMap())
        var t = System.currentTimeMillis()
        var lat = home.lat
        // There are 14 ticks of 0.0004° (about 44.5 m) every 30 s, roughly 5.3 km/h. They cover
        // about 623 m over 7 minutes on a CAB leg.
        repeat(14) { lat -= 0.0004; t += 30_000; manager.onTick(fix(t, lat, home.lng, 5.0)) }   // 5 km/h on foot
        val sensed = manager.sensedStage.value!!
        assertEquals(StageSense.Reason.WALKED_INSTEAD to "WALK", sensed.reason to sensed.mode)
        // After dismissSensedStage, the legs read CAB then WALK.
        manager.dismissSensedStage()
        assertEquals(listOf("CAB", "WALK"), dao.legs(tripId).map { it.mode })
        // Exactly one expense opportunity exists, a pending cab fare. Saving an expense under its
        // id with amount 150 turns it RECORDED.
        val fare = manager.expenseOpportunities(tripId).single()
        assertEquals(Expenses.Category.CAB_FARE to Expenses.Status.PENDING, fare.category to fare.status)
        dao.upsertExpense(ExpenseEntity(fare.id, tripId, t, 150.0))
        assertEquals(Expenses.Status.RECORDED, manager.expenseOpportunities(tripId).single().status)
    }

    @Test
    fun aStartTimeInThePastIsWhenTheJourneyStarted() = runBlocking {
        val startedAt = System.currentTimeMillis() - 30 * 60_000
        // The trailing argument backdates the start by 30 minutes. The trip, its single leg and
        // the TRIP_STARTED event all carry that time.
        val tripId = manager.start("Home", home, "Office", office, "WALK", emptyMap(), startedAt)
        assertEquals(startedAt, dao.trip(tripId)!!.startedAtMs)
        assertEquals(startedAt, dao.legs(tripId).single().startedAtMs)
        assertEquals(startedAt, dao.eventsOf(tripId).single { it.type == EventTypes.TRIP_STARTED }.eventTimeMs)
    }

    /**
     * Polls every 10 ms for up to 5 s of wall-clock time. The inner call resolves to the standard
     * library check, which throws IllegalStateException("timed out") once time runs out.
     */
    private suspend fun waitFor(check: suspend () -> Boolean) {
        val until = System.currentTimeMillis() + 5_000
        while (!check()) {
            check(System.currentTimeMillis() < until) { "timed out" }
            Thread.sleep(10)
        }
    }
}
