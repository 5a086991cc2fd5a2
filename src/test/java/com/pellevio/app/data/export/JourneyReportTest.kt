/*
 * Builds one finished trip from hand-made entity rows and runs JourneyAnalytics.report over them
 * once, at construction. The rows are two legs, five location samples 15 min apart, a food halt
 * with its resume, a completed cab leg and two expenses. The first test checks the report's
 * distances, stop and cost breakdown against values worked out from those same rows. The second
 * test passes the report through ReportFactory.journey and JourneyPdf.write, once with the money
 * flag off and once on, and searches the raw PDF bytes for place names.
 */
package com.pellevio.app.data.export

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.pellevio.app.core.Geo
import com.pellevio.app.data.local.ActiveTripEntity
import com.pellevio.app.data.local.EventEntity
import com.pellevio.app.data.local.ExpenseEntity
import com.pellevio.app.data.local.LocationSampleEntity
import com.pellevio.app.data.local.TripLegEntity
import com.pellevio.app.domain.EventTypes
import com.pellevio.app.domain.Expenses
import com.pellevio.app.domain.GeoPoint
import com.pellevio.app.domain.JourneyAnalytics
import com.pellevio.app.domain.Measures
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A recorded journey's report and its two PDFs, from hand-made rows. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class JourneyReportTest {
    /**
     * t0 is a fixed base time in epoch milliseconds, and min is one minute in milliseconds, so
     * every offset below reads as minutes after t0.
     */
    private val t0 = 1_700_000_000_000L
    private val min = 60_000L
    /**
     * The trip spans t0 to t0 + 60 min with status COMPLETED, and its origin and destination names
     * are the ones the PDF test looks for.
     */
    private val trip = ActiveTripEntity("trip-1", "s", "key", "Indiranagar", 12.97, 77.64, "Whitefield", 12.97, 77.75,
        null, null, t0, null, t0, t0 + 60 * min, null, "COMPLETED", false, false, 0.0, null)
    /**
     * Leg 0 is a car from 0 to 30 min and leg 1 is a cab from 30 to 60 min; Marathahalli, where
     * they meet, is named only by the legs.
     */
    private val legs = listOf(
        TripLegEntity("trip-1", 0, "CAR", "Indiranagar", 12.97, 77.64, "Marathahalli", 12.96, 77.70, t0, t0 + 30 * min, null),
        TripLegEntity("trip-1", 1, "CAB", "Marathahalli", 12.96, 77.70, "Whitefield", 12.97, 77.75, t0 + 30 * min, t0 + 60 * min, null),
    )
    /**
     * The samples fall at 0, 15, 30, 45 and 60 min, and the third one (i = 2, at 30 min) sits
     * exactly on the leg boundary, so samples 0 to 2 trace leg 0.
     */
    private val samples = listOf(12.97 to 77.64, 12.965 to 77.67, 12.96 to 77.70, 12.965 to 77.72, 12.97 to 77.75)
        .mapIndexed { i, (lat, lng) -> LocationSampleEntity(0, "trip-1", t0 + i * 15 * min, lat, lng, 10.0, null, null, "GPS") }
    /**
     * The halt is confirmed at 10 min and resumed at 25 min, which gives the single 15-minute stop
     * labelled Food that the first test expects.
     */
    private val events = listOf(
        EventEntity("halt", "trip-1", EventTypes.HALT_CONFIRMED, t0 + 10 * min, """{"type":"FOOD"}"""),
        EventEntity("resume", "trip-1", EventTypes.HALT_RESUMED, t0 + 25 * min, "{}"),
        EventEntity("ride", "trip-1", EventTypes.LEG_COMPLETED, t0 + 60 * min, """{"mode":"CAB"}"""),
    )
    /**
     * The expense ids equal the event ids "halt" and "ride", and the test expects 420 as CAB_FARE
     * and 180 as FOOD, which sum to 600.
     */
    private val expenses = listOf(ExpenseEntity("halt", "trip-1", t0 + 20 * min, 180.0), ExpenseEntity("ride", "trip-1", t0 + 60 * min, 420.0))
    /**
     * JUnit creates a new instance for each test, so each test gets its own report built from
     * these rows.
     */
    private val report = JourneyAnalytics.report(trip, legs, samples, events, expenses)

    @Test
    fun reportTakesItsFiguresFromTheRows() {
        // The expected distances come from Geo.pathLengthM over the same sample points, so these
        // checks pin the report to the sample path, within 1 m.
        val points = samples.map { GeoPoint(it.lat, it.lng) }
        assertEquals(Geo.pathLengthM(points), report.metres, 1.0)
        // Leg 0 is expected to measure only the first three samples, from 0 to 30 min.
        assertEquals(Geo.pathLengthM(points.take(3)), report.legs[0].metres, 1.0)
        assertEquals(listOf("Food"), report.stops.map { it.label })
        assertEquals(15 * min, report.stoppedMs)
        // The expected order puts CAB_FARE (420) before FOOD (180).
        assertEquals(listOf(Expenses.Category.CAB_FARE to 420.0, Expenses.Category.FOOD to 180.0),
            report.costs.map { it.category to it.amount })
        assertEquals(600.0, report.totalCost, 0.0)
    }

    @Test
    fun writesTimelineAndMoneyPdfsNamingThePlaces() = runBlocking {
        // With Main swapped for an unconfined test dispatcher, work posted to Main runs inline on
        // this thread; the finally block puts Main back for other tests.
        Dispatchers.setMain(UnconfinedTestDispatcher())
        try {
            val context = ApplicationProvider.getApplicationContext<Application>()
            // The PDF is written twice: first without money (false), then with it (true).
            for (money in listOf(false, true)) {
                val doc = ReportFactory.journey(context, trip, report, Measures("INR"), 0, events, samples, "Indiranagar",
                    "Whitefield", "", emptyList(), expenses, emptyList(), money)
                // ISO-8859-1 maps each byte to one char, so the header and any text stored as
                // plain bytes can be searched as a string.
                val text = String(JourneyPdf.write(context, doc).readBytes(), Charsets.ISO_8859_1)
                assertTrue(text.startsWith("%PDF"))
                assertTrue(text.contains("Indiranagar") && text.contains("Whitefield"))
                // Marathahalli, the point where the two legs meet, is expected to appear only in
                // the PDF without money.
                if (!money) assertTrue(text.contains("Marathahalli"))
            }
        } finally {
            Dispatchers.resetMain()
        }
    }
}
