/*
 * The sheet that corrects one timeline entry: its time of day and, for a break, what it cost;
 * or removes it. Saving reports the new time only when it moved.
 */
package com.pellevio.app.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TimeInput
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.pellevio.app.R
import com.pellevio.app.ui.components.PrimaryButton
import com.pellevio.app.ui.components.SecondaryButton
import com.pellevio.app.ui.theme.KoodeTheme
import java.util.Calendar

/** [onSave] gets the new time (null when unchanged) and the new cost (null when none was typed). */
@Composable
internal fun EditEntrySheet(
    item: TimelineItem,
    onSave: (Long?, Double?) -> Unit,
    onDelete: () -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = KoodeTheme.colors
    val at = Calendar.getInstance().apply { timeInMillis = item.timeMs }
    val state = rememberTimePickerState(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE))
    val cost = remember { mutableStateOf("") }
    DriverSheet(onDismiss) {
        Text(stringResource(R.string.t_correct_this_entry_f7815), color = colors.textHigh, style = MaterialTheme.typography.titleMedium)
        Text("${item.emoji} ${item.label}", color = colors.textMid, style = MaterialTheme.typography.bodyMedium)
        TimeInput(state = state)
        if (item.breakId != null) {
            AmountField(cost)
        }
        PrimaryButton(stringResource(R.string.t_save_efc00), {
            // Same day and seconds as before; only the hour and minute change.
            val moved = Calendar.getInstance().apply {
                timeInMillis = item.timeMs
                set(Calendar.HOUR_OF_DAY, state.hour)
                set(Calendar.MINUTE, state.minute)
            }.timeInMillis
            onSave(moved.takeIf { it != item.timeMs }, cost.value.toDoubleOrNull())
        })
        SecondaryButton(stringResource(R.string.t_remove_this_entry_b9aca), onDelete, textColor = colors.danger)
    }
}
