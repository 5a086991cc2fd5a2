/*
 * Tests the driver's bottom sheets and dialogs by composing DriverSheets alone around a DriverVm
 * instead of the whole app. Each sheet is shown by setting its MutableState flag from the test,
 * and editing holds the timeline entry that the edit sheet works on. The sheets set these states
 * back when they finish. Actions go through the view model to the database off the main thread, so
 * until() runs the main looper on each poll. Results are checked as event, break, expense and trip
 * rows, with event payloads decoded through EventCodec.
 */
package com.pellevio.app.ui.screens

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.pellevio.app.PelleVioApp
import com.pellevio.app.data.EventCodec
import com.pellevio.app.data.TripManager
import com.pellevio.app.data.local.EventEntity
import com.pellevio.app.domain.EventTypes
import com.pellevio.app.domain.GeoPoint
import com.pellevio.app.ui.DriverVm
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DriverSheetsTest {
    /**
     * Not a rule by itself: the chain below wraps it, so it starts only after the activity is
     * registered.
     */
    private val rule = createComposeRule()

    /** The compose rule's ComponentActivity is in no manifest here: it is made known first. */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            // Registers ComponentActivity with the shadow package manager so the compose rule can
            // launch it.
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }).around(rule)
    private val app get() = ApplicationProvider.getApplicationContext<PelleVioApp>()
    private val dao get() = app.graph.db.tripDao()
    /**
     * One flag per sheet; the test sets a flag to true to open that sheet.
     */
    private val halt = mutableStateOf(false)
    private val checkpoint = mutableStateOf(false)
    private val notes = mutableStateOf(false)
    private val spending = mutableStateOf(false)
    private val expense = mutableStateOf(false)
    private val edit = mutableStateOf(false)
    /**
     * A non-null value puts the entry sheet on screen for this item.
     */
    private val editing = mutableStateOf<TimelineItem?>(null)
    /**
     * Set by open(), so every helper that reads events must run after it.
     */
    private lateinit var tripId: String

    /** A journey from Home to Office by cab, with its sheets composed. */
    private fun open(): DriverVm {
        tripId = runBlocking { app.graph.tripManager.start("Home", GeoPoint(12.9716, 77.5946), "Office", GeoPoint(12.9352, 77.6245), "CAB", emptyMap()) }
        // Built directly here instead of through a factory, and bound to the trip just started.
        val vm = DriverVm(app.graph, tripId)
        rule.setContent {
            // The last flag is a fresh state that stays false, and no test opens that sheet.
            DriverSheets(vm, rememberNavController(), halt, checkpoint, notes, spending, expense, edit, editing, mutableStateOf(false))
        }
        return vm
    }

    /** Waits for [check], running what the view model posted to the main looper meanwhile. */
    private fun until(check: () -> Boolean) = rule.waitUntil(5_000) { ShadowLooper.idleMainLooper(); check() }

    /**
     * Matches the exact text and scrolls first, since the option may lie below the fold of the
     * sheet.
     */
    private fun tap(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Reads all events of the trip and keeps those of one type; it is called again on each poll.
     */
    private fun events(type: String): List<EventEntity> = runBlocking { dao.eventsOf(tripId) }.filter { it.type == type }

    private fun event(type: String): EventEntity {
        until { events(type).isNotEmpty() }
        // single() also asserts that no second event of the type was logged.
        return events(type).single()
    }

    @Test
    fun aHaltConfirmedInTheDialogAndACheckpointSubmittedFromTheSheetAreLogged() {
        open()
        halt.value = true
        tap("Food")
        // "1 h ago" sets the halt's time an hour back, which is checked below to within a minute.
        tap("1 h ago")
        tap("30 min")
        tap("Halt for 30 min")
        val h = event(EventTypes.HALT_CONFIRMED)
        val payload = EventCodec.payloadFromJson(h.payloadJson)
        assertEquals("FOOD", payload["type"])
        assertEquals(30, (payload["minutes"] as Number).toInt())
        // The expected time is now minus 3,600,000 ms, and the 60,000 ms tolerance covers the time
        // between the tap and this check.
        assertEquals(System.currentTimeMillis() - 3_600_000.0, h.eventTimeMs.toDouble(), 60_000.0)
        // Confirming is expected to close the dialog by setting its flag back to false.
        assertFalse(halt.value)

        checkpoint.value = true
        tap("Restroom")
        // The checkpoint's break starts 20 minutes back and lasts 15 minutes, so its row spans
        // exactly 900,000 ms.
        tap("20 min ago")
        tap("15 min")
        tap("Save")
        val c = EventCodec.payloadFromJson(event(EventTypes.BREAK_CHECKPOINT).payloadJson)
        // Only Restroom was tapped, so nourished is expected to be false.
        assertEquals(true, c["restroom"])
        assertEquals(false, c["nourished"])
        val b = runBlocking { app.graph.db.breakDao().allForTrip(tripId) }.single()
        assertEquals(15 * 60_000L, b.endedAtMs!! - b.startedAtMs)
        assertEquals(System.currentTimeMillis() - 20 * 60_000.0, b.startedAtMs.toDouble(), 60_000.0)
    }

    @Test
    fun anAddedExpenseIsCorrectedThenRemovedOnlyAfterTheSecondAsk() {
        open()
        expense.value = true
        // 120.50 as typed is stored as the number 120.5.
        rule.onNodeWithText("Amount").performTextInput("120.50")
        tap("Add expense")
        until { runBlocking { dao.expenses(tripId) }.isNotEmpty() }
        assertEquals(120.5, runBlocking { dao.expenses(tripId) }.single().amount, 0.0)

        spending.value = true
        // The first tap opens the correction field and the second submits the new amount.
        tap("Correct amount")
        rule.onNodeWithText("Amount").performTextInput("99")
        tap("Correct amount")
        until { runBlocking { dao.expenses(tripId) }.single().amount == 99.0 }
        tap("Remove")
        // Keep cancels the first Remove, and the row is only deleted after Remove is pressed twice
        // in a row.
        tap("Keep")
        tap("Remove")
        tap("Remove")
        until { runBlocking { dao.expenses(tripId) }.isEmpty() }
    }

    @Test
    fun aNoteIsMovedInTheEntrySheet_andACheckpointEntryRemovesItsBreak() {
        val vm = open()
        notes.value = true
        rule.onNodeWithText("Note").performTextInput("Stopped for chai")
        tap("Save")
        val note = event(EventTypes.QUICK_NOTE)
        assertEquals("Stopped for chai", EventCodec.payloadFromJson(note.payloadJson)["text"])

        editing.value = TimelineItem(note.eventTimeMs, "📝", "Stopped for chai", null, eventId = note.eventId, type = note.type)
        // Seven minutes past the note's minute, wrapped past the hour: a note at 10:55 gives 2,
        // which is written as 02.
        val minute = (Calendar.getInstance().apply { timeInMillis = note.eventTimeMs }.get(Calendar.MINUTE) + 7) % 60
        // The second text field of the entry sheet is taken as the minute field, so replacing its
        // text moves the note.
        rule.onAllNodes(hasSetTextAction())[1].performTextReplacement("%02d".format(minute))
        tap("Save")
        // The move is logged as its own TIMELINE_EDIT event, while the note keeps a single row
        // with its new time.
        until { events(EventTypes.TIMELINE_EDIT).isNotEmpty() }
        val moved = events(EventTypes.QUICK_NOTE).single().eventTimeMs
        assertEquals(minute, Calendar.getInstance().apply { timeInMillis = moved }.get(Calendar.MINUTE))
        assertTrue(editing.value == null)

        // Submitted straight through the view model to produce a checkpoint with a break row
        // behind it.
        vm.submitCheckpoint(TripManager.Checkpoint(rested = true))
        val entry = event(EventTypes.BREAK_CHECKPOINT)
        // The breakId copied from the payload links the timeline entry to its break row, so
        // removing the entry can remove the break too.
        editing.value = TimelineItem(entry.eventTimeMs, "😴", "Break", null, eventId = entry.eventId, type = entry.type,
            payload = mapOf("breakId" to EventCodec.payloadFromJson(entry.payloadJson)["breakId"] as String))
        tap("Remove this entry")
        until { events(EventTypes.BREAK_CHECKPOINT).isEmpty() }
        assertTrue(runBlocking { app.graph.db.breakDao().allForTrip(tripId) }.isEmpty())
    }

    @Test
    fun editJourneyPlansAHaltCorrectsTheLegAndTakesANewDestinationFromSharedCoordinates() {
        open()
        edit.value = true
        rule.onNodeWithText("Planned halt").performTextInput("Salem")
        tap("Plan this halt")
        // Planning a halt makes a new plan version, which the sheet shows as v2.
        until { rule.onAllNodesWithText("v2").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("→ Office · by cab, halt Salem", substring = true).assertExists()

        tap("Edit leg")
        tap("Walk")
        tap("Save")
        // Editing the leg changes both the trip's transport mode and its one leg.
        until { runBlocking { dao.trip(tripId) }!!.transportMode == "WALK" }
        assertEquals("WALK", runBlocking { dao.legs(tripId) }.single().mode)

        tap("Change destination")
        // The text has lat,lng after other words, and the trip is expected to take 12.95, 77.64
        // from it.
        rule.onNodeWithText("A place, a map link or lat,lng").performTextInput("Meet here: 12.9500, 77.6400")
        tap("Change destination")
        until { runBlocking { dao.trip(tripId) }!!.destLat == 12.95 }
        assertEquals(77.64, runBlocking { dao.trip(tripId) }!!.destLng, 1e-9)
        // Asserts that exactly one destination change was logged.
        event(EventTypes.DESTINATION_CHANGED)
    }
}
