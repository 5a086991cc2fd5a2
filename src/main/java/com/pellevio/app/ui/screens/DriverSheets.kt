/*
 * The dialogs and sheets of the live journey screen, each shown while its flag is set: the halt
 * question, the checkpoint sheet, notes, the spending sheet, adding an expense, editing the journey,
 * editing a timeline entry, and the end review.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.pellevio.app.R
import com.pellevio.app.core.InputRules
import com.pellevio.app.domain.EventTypes
import com.pellevio.app.domain.Halts
import com.pellevio.app.ui.DriverVm
import com.pellevio.app.ui.components.PrimaryButton
import com.pellevio.app.ui.theme.KoodeColors
import com.pellevio.app.ui.theme.KoodeTheme
import com.pellevio.app.ui.theme.Spacing
import java.util.UUID

@Composable
fun DriverSheets(
    vm: DriverVm,
    nav: NavHostController,
    showHalt: MutableState<Boolean>,
    showCheckpoint: MutableState<Boolean>,
    showNotes: MutableState<Boolean>,
    showSpending: MutableState<Boolean>,
    showExpense: MutableState<Boolean>,
    showEdit: MutableState<Boolean>,
    editing: MutableState<TimelineItem?>,
    showEndReview: MutableState<Boolean>,
) {
    val colors = KoodeTheme.colors
    if (showHalt.value) HaltDialog(vm, colors, showHalt)
    if (showCheckpoint.value) CheckpointSheet(vm, colors, showCheckpoint)
    if (showNotes.value) NotesSheet(vm, colors, showNotes)
    if (showSpending.value) {
        val expenseRows = vm.expenses.collectAsStateWithLifecycle()
        DriverSheet({ showSpending.value = false }) { SpendingSheetContent(vm, expenseRows, showSpending, showExpense) }
    }
    if (showExpense.value) ExpenseSheet(vm, colors, showExpense)
    if (showEdit.value) EditJourneySheet(vm, colors, showEdit)
    editing.value?.let { EditEntrySheetContent(it, vm, editing) }
    EndReview(vm, nav, showEndReview)
}

/** A bottom sheet opened in full with a scrolling column of [content]; [onDismiss] closes it. */
@Composable
internal fun DriverSheet(onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = KoodeTheme.colors.backgroundElevated,
    ) {
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState())
                .padding(start = Spacing.md, end = Spacing.md, bottom = Spacing.lg),
            verticalArrangement = Arrangement.spacedBy(Spacing.sm),
            content = content,
        )
    }
}

/**
 * The halt question, opened by the traveller or, with [askFirst], asked when a stop is sensed: a
 * confirmed halt is logged; declining logs that no halt is being taken, so the stop is not asked about again.
 */
@Composable
internal fun HaltDialog(vm: DriverVm, colors: KoodeColors, showHalt: MutableState<Boolean>, askFirst: Boolean = false) {
    val typeState = remember { mutableStateOf<Halts.Type?>(null) }
    val sinceMinState = remember { mutableStateOf(0) }
    val durationState = remember { mutableStateOf<Halts.Duration?>(null) }
    AlertDialog(
        onDismissRequest = { showHalt.value = false },
        confirmButton = {},
        title = { Text("Taking a halt?", color = colors.textHigh) },
        text = {
            HaltDialogContent(
                askFirst = askFirst,
                colors = colors,
                onConfirm = { type, minutes, sinceMs ->
                    vm.confirmHalt(type, minutes, sinceMs)
                    showHalt.value = false
                },
                onDecline = {
                    vm.addNote(EventTypes.HALT_CANCELLED, "No halt")
                    showHalt.value = false
                },
                typeState = typeState,
                sinceMinState = sinceMinState,
                durationState = durationState,
            )
        },
        containerColor = colors.backgroundElevated,
    )
}

/** A note in the traveller's own words, logged as a quick note on the timeline. */
@Composable
private fun NotesSheet(vm: DriverVm, colors: KoodeColors, showNotes: MutableState<Boolean>) {
    val text = remember { mutableStateOf("") }
    DriverSheet({ showNotes.value = false }) {
        Text(stringResource(R.string.t_add_a_note_f9ee6), color = colors.textHigh, style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(
            value = text.value,
            onValueChange = { text.value = InputRules.itemText(it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Note") },
        )
        PrimaryButton(stringResource(R.string.t_save_efc00), {
            vm.addNote(EventTypes.QUICK_NOTE, InputRules.itemTextForStorage(text.value))
            showNotes.value = false
        }, enabled = text.value.isNotBlank())
    }
}

/** An expense no prompt asked about: an amount, kept as a private expense of the journey now. */
@Composable
private fun ExpenseSheet(vm: DriverVm, colors: KoodeColors, showExpense: MutableState<Boolean>) {
    val amount = remember { mutableStateOf("") }
    DriverSheet({ showExpense.value = false }) {
        Text(stringResource(R.string.t_add_an_expense_52852), color = colors.textHigh, style = MaterialTheme.typography.titleMedium)
        Text(
            stringResource(R.string.t_used_for_your_private_trip_spending_it_i_f1dea),
            color = colors.textLow, style = MaterialTheme.typography.bodySmall,
        )
        AmountField(amount)
        PrimaryButton(stringResource(R.string.t_add_expense_d8356), {
            amount.value.toDoubleOrNull()?.let { vm.recordExpenseAmount(UUID.randomUUID().toString(), it) }
            showExpense.value = false
        }, enabled = amount.value.toDoubleOrNull() != null)
    }
}

/** An amount typed as money: digits with one decimal point, under the "Amount" label. */
@Composable
internal fun AmountField(amount: MutableState<String>) {
    OutlinedTextField(
        value = amount.value,
        onValueChange = { amount.value = InputRules.amountText(it) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.t_amount_43dc8)) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        singleLine = true,
    )
}
