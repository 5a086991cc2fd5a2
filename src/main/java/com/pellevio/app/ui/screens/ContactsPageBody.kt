/*
 * Draws three contact rows stacked with small gaps, each bound to its own mutable contact state.
 * All rows share one contact-picker launcher and one pickingSlot state. Only the slot number
 * passed to pickContact tells them apart.
 */
package com.pellevio.app.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.pellevio.app.core.Profile
import com.pellevio.app.ui.theme.Spacing

/**
 * Contacts page: three contact slots, each filled from the contact picker.
 */
class ContactsPageBody(
    private val contactPicker: ManagedActivityResultLauncher<Unit, Uri?>,
    private val c1: MutableState<Profile.Contact?>,
    private val pickingSlot: MutableIntState,
    private val c2: MutableState<Profile.Contact?>,
    private val c3: MutableState<Profile.Contact?>,
) {
    /**
     * Runs as an extension on ColumnScope, so the rows go into whatever column the caller opened
     * rather than into a layout of their own.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        // Reading c1.value here ties this row to that state, so any new contact redraws it;
        // onChange replaces the whole value instead of editing it in place.
        ContactRow(
            "Contact 1",
            c1.value,
            onPick = { pickContact(contactPicker, pickingSlot, 1) },
            onChange = { c1.value = it },
        )
        Spacer(Modifier.height(Spacing.sm))
        ContactRow(
            "Contact 2",
            c2.value,
            onPick = { pickContact(contactPicker, pickingSlot, 2) },
            onChange = { c2.value = it },
        )
        Spacer(Modifier.height(Spacing.sm))
        ContactRow(
            "Contact 3",
            c3.value,
            onPick = { pickContact(contactPicker, pickingSlot, 3) },
            onChange = { c3.value = it },
        )
    }
}
