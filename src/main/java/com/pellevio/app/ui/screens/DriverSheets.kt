/*
 * The dialogs and sheets of the live journey screen, each shown while its flag is set: the halt
 * question, the checkpoint sheet, notes, the spending sheet, adding an expense, editing the journey,
 * editing a timeline entry, and the end review.
 */
package com.pellevio.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.pellevio.app.ui.DriverVm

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
    EndReview(vm, nav, showEndReview)
}
