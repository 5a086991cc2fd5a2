/*
 * Walks the settings pages of a freshly launched MainActivity as a guest and checks what each
 * choice writes to settings, profile or database. open() passes onboarding through "Look around
 * first", then goes to Settings and the named page. Stored values are read from the activity's
 * AppGraph, or from Profile, which reads them through the activity context. The last test seeds
 * data in every store and checks that the erase flow returns each one to its default.
 */
package com.pellevio.app.ui.screens

import android.database.sqlite.SQLiteDatabase
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.core.content.contentValuesOf
import com.pellevio.app.core.KoodeSettings
import com.pellevio.app.core.LocationCadence
import com.pellevio.app.core.Profile
import com.pellevio.app.di.AppGraph
import com.pellevio.app.ui.MainActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsPagesTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Taken from the running activity's application, so it is the same graph the screens use.
     */
    private val graph get() = rule.activity.let { (it.application as com.pellevio.app.PelleVioApp).graph }

    private fun open(page: String) {
        rule.onNodeWithText("Look around first").performScrollTo().performClick()
        rule.onNodeWithText("Settings").performClick()
        rule.onNodeWithText(page).performClick()
    }

    @Test
    fun aChosenCadenceIsSelectedAndSurvivesARestartOfTheGraph() {
        open("Journey recording")
        rule.onAllNodesWithText("Saver")[0].performClick()
        // A new AppGraph reads the stored settings afresh, so SAVER here shows the choice was
        // written, not only held in memory.
        assertEquals(LocationCadence.SAVER, AppGraph(rule.activity.application).settings.state.value.locationCadence)
    }

    @Test
    fun aPickedCurrencyFormatsAmounts() {
        open("Currency")
        rule.onNodeWithText("GBP").performClick()
        // The sample line is expected to use the picked currency's symbol and grouping.
        rule.onNodeWithText("Amounts show as £1,250.00").assertExists()
        rule.onNodeWithText("Match my region").performClick()
        // Match my region is expected to clear the stored code rather than set another one.
        assertEquals("", graph.settings.state.value.currencyCode)
    }

    @Test
    fun aTypedContactFillsItsSlot() {
        open("Emergency contacts")
        // Index 1 is the second of three contact slots, and the assertion below expects the first
        // and third to stay null.
        rule.onAllNodesWithText("Name")[1].performTextInput("Amma")
        rule.onAllNodesWithText("Phone")[1].performTextInput("+91 98400")
        // Lets the text input settle into the stored contacts before they are read.
        rule.waitForIdle()
        assertEquals(listOf(null, Profile.Contact("Amma", "+91 98400"), null), Profile.contacts(rule.activity))
    }

    @Test
    fun aSavedNameAndAvatarCompleteTheProfile() {
        open("Edit profile")
        rule.onNodeWithText("Your name").performTextInput("Asha")
        rule.onNodeWithText("Female").performClick()
        rule.onNodeWithText("Save").performClick()
        assertEquals("Asha" to Profile.AvatarStyle.FEMALE, Profile.name(rule.activity) to Profile.avatarStyle(rule.activity))
        rule.onNodeWithText("Home").performClick()
        // The home prompt asking for a name is expected to disappear once the profile has one.
        rule.onAllNodesWithText("So they know who's asking").assertCountEquals(0)
    }

    @Test
    fun erasingEverythingEmptiesTheDatabaseSettingsAndProfile() {
        graph.settings.update { it.copy(currencyCode = "EUR") }
        Profile.save(rule.activity, "Asha", Profile.AvatarStyle.MALE)
        // Inserted with raw SQL into the saved_places table; CONFLICT_ABORT makes the insert fail
        // on a constraint clash.
        graph.db.openHelper.writableDatabase.insert(
            "saved_places", SQLiteDatabase.CONFLICT_ABORT, contentValuesOf("name" to "Home", "lat" to 1.0, "lng" to 2.0, "timeMs" to 3L),
        )
        open("Privacy & data")
        rule.onNodeWithText("Erase everything").performClick()
        // Erasing asks first, and the confirmation offers Keep my data.
        rule.onNodeWithText("Keep my data").assertExists()
        // The confirmation repeats the button's label, so the node to click is picked by index.
        rule.onAllNodesWithText("Erase everything")[0].performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Everything has been erased", substring = true).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(runBlocking { graph.db.savedPlaceDao().allFlow().first() }.isEmpty())
        // Equal to a default-constructed KoodeSettings, so every setting is back at its default.
        assertEquals(KoodeSettings(), graph.settings.state.value)
        assertEquals(null, Profile.name(rule.activity))
    }
}
