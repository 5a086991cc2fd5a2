/*
 * Shows the expense section of a driver card from three inputs: stored expense rows, open expense
 * opportunities and a count of deferred ones. The stored amounts are summed and formatted through
 * the view model's money measure. Open opportunities show either as one reminder line or, when
 * safeToAsk is true, as up to three inline prompts. Each prompt answers through
 * recordExpenseAmount, markNoExpense or deferExpense on the view model, always keyed by the
 * opportunity id.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType

import com.pellevio.app.core.InputRules
import com.pellevio.app.data.local.ExpenseEntity
import com.pellevio.app.domain.Expenses
import com.pellevio.app.ui.DriverVm
import com.pellevio.app.ui.theme.KoodeColors
import com.pellevio.app.ui.theme.Spacing

// Expense card content: running total, pending expense prompts (only while it is safe to ask) and the skipped count.
@Composable
internal fun ColumnScope.ExpenseContent(
    expenseRows: List<ExpenseEntity>,
    pendingAsk: List<Expenses.Opportunity>,
    deferred: Int,
    safeToAsk: Boolean,
    vm: DriverVm,
    colors: KoodeColors,
) {
    // An empty list sums to 0, so the headline still shows a formatted zero total.
    val total = expenseRows.sumOf { it.amount }
    Text(vm.measures.money(total), style = MaterialTheme.typography.headlineSmall, color = colors.textHigh)
    if (expenseRows.isNotEmpty()) {
        Text(
            "${expenseRows.size} ${if (expenseRows.size == 1) "entry" else "entries"} · tap to see, correct or remove",
            style = MaterialTheme.typography.bodySmall, color = colors.textLow,
        )
    }
    // The reminder appears only while prompts are withheld; once safeToAsk is true the prompts
    // below take its place, so the two never show together.
    if (pendingAsk.isNotEmpty() && !safeToAsk) {
        Text(
            "${pendingAsk.size} expense${if (pendingAsk.size == 1) "" else "s"} to note when you next stop — never while you drive.",
            style = MaterialTheme.typography.bodySmall, color = colors.textMid,
        )
    }
    if (safeToAsk) {
        // Only the first three opportunities get prompts; later ones stay hidden until earlier
        // ones leave pendingAsk.
        pendingAsk.take(3).forEach { opportunity ->
            var amount by remember(opportunity.id) { mutableStateOf("") }
            Spacer(Modifier.height(Spacing.sm))
            Text(
                "${opportunity.category.emoji} ${Expenses.question(opportunity)}",
                style = MaterialTheme.typography.titleSmall, color = colors.textHigh,
            )
            Text(opportunity.label, style = MaterialTheme.typography.bodySmall, color = colors.textLow)
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = amount,
                    onValueChange = { amount = InputRules.amountText(it) },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("Amount £") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                )
                // The button is enabled only when the text parses as a Double: "12.50" records
                // 12.5, while "" or "." keeps it disabled. The click parses again, so nothing is
                // sent for unparsable text.
                TextButton(
                    onClick = { amount.toDoubleOrNull()?.let { vm.recordExpenseAmount(opportunity.id, it) } },
                    enabled = amount.toDoubleOrNull() != null,
                ) { Text("Spent it", color = colors.accentStrong) }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm), verticalAlignment = Alignment.Top) {
                TextButton(onClick = { vm.markNoExpense(opportunity.id) }) {
                    Text("Nothing spent here", color = colors.textLow)
                }
                TextButton(onClick = { vm.deferExpense(opportunity.id) }) {
                    Text("Note later", color = colors.textLow)
                }
            }
        }
    }
    // deferred is only a count; zero or less hides the line.
    if (deferred > 0) {
        Text(
            "$deferred skipped — you can add ${if (deferred == 1) "it" else "them"} when you review " +
                "the journey.",
            style = MaterialTheme.typography.bodySmall, color = colors.textLow,
        )
    }
}
