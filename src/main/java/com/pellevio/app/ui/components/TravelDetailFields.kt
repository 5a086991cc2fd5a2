/*
 * Builds the detail form for a travel type, taking its fields from TravelDetails.fieldsFor for the
 * current market. Each field becomes either a chip group or a filtered text field. The caller owns
 * the values map, keyed by field.key, and gets every edit back through onChange, so what shows on
 * screen is always the value the caller passes back in.
 */
package com.pellevio.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardCapitalization
import com.pellevio.app.core.InputRules
import com.pellevio.app.domain.DetailField
import com.pellevio.app.domain.TravelDetails
import com.pellevio.app.ui.theme.KoodeTheme
import com.pellevio.app.ui.theme.LocalMarket
import com.pellevio.app.ui.theme.Spacing

/**
 * Renders the detail fields for a travel type in the current market.
 * Choice fields show chips, the rest show text fields; edits go through [onChange].
 */
@Composable
fun TravelDetailFields(
    type: String?,
    values: Map<String, String>,
    onChange: (key: String, value: String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = KoodeTheme.colors
    val market = LocalMarket.current
    val fields = TravelDetails.fieldsFor(type, market)
    // With no fields for this type and market, nothing is emitted at all, not even an empty
    // Column.
    if (fields.isEmpty()) return

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Spacing.md),
    ) {
        fields.forEach { field ->
            if (field.isChoice) {
                ChoiceField(field, values, onChange)
            } else {
                TextField(field, values, onChange)
            }
            // The hint, when present, is drawn under either kind of field.
            field.hint?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, color = colors.textLow)
            }
        }
    }
}

@Composable
private fun ChoiceField(
    field: DetailField,
    values: Map<String, String>,
    onChange: (String, String) -> Unit,
) {
    val colors = KoodeTheme.colors
    // A missing key counts as empty, so no chip starts selected.
    val current = values[field.key].orEmpty()
    // A value is custom when it is non-empty and matches no option. For example, with options Bus
    // and Other, the value " " is custom but "Bus" is not.
    val isCustom = current.isNotEmpty() && current !in field.options
    Column {
        Text(
            field.label + if (field.required) "" else " (optional)",
            style = MaterialTheme.typography.labelSmall,
            color = colors.textLow,
        )
        Spacer(Modifier.height(Spacing.sm))
        FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
            field.options.forEach { opt ->
                val isOther = opt.equals("Other", ignoreCase = true)
                // "Other" is selected by any custom value, while the other chips need an exact,
                // case-sensitive match.
                val selected = if (isOther) isCustom else current == opt
                KoodeChip(
                    label = opt,
                    selected = selected,
                    // "Other" stores a space so the free-text field opens.
                    onClick = { onChange(field.key, if (isOther) " " else opt) },
                )
            }
        }
        // The free-text field stays open only while the value is custom, so picking a regular chip
        // hides it again.
        if (isCustom) {
            Spacer(Modifier.height(Spacing.sm))
            // The value is " " when nothing's been typed yet or all of it was deleted; strip the
            // placeholder.
            val customText = current.trimStart()
            OutlinedTextField(
                value = customText,
                onValueChange = { onChange(field.key, InputRules.itemText(it).ifEmpty { " " }) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(field.label) },
                singleLine = true,
            )
        }
    }
}

@Composable
private fun TextField(
    field: DetailField,
    values: Map<String, String>,
    onChange: (String, String) -> Unit,
) {
    // A missing key shows as an empty field.
    val value = values[field.key].orEmpty()
    OutlinedTextField(
        value = value,
        onValueChange = { raw ->
            val filtered = when {
                field.digitsOnly -> InputRules.digits(raw)
                field.alphanumeric -> InputRules.alnum(raw)
                // Uppercase fields keep only letters, digits, '-' and '/'.
                field.uppercase -> raw.uppercase().filter { it.isLetterOrDigit() || it == '-' || it == '/' }
                else -> InputRules.itemText(raw)
            }
            onChange(field.key, filtered)
        },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(field.label + if (field.required) "" else " (optional)") },
        keyboardOptions = KeyboardOptions(
            capitalization = if (field.uppercase || field.alphanumeric) {
                // The keyboard capitalizes every character for uppercase and alphanumeric fields.
                // Every other field, digitsOnly included, gets word capitalization.
                KeyboardCapitalization.Characters
            } else {
                KeyboardCapitalization.Words
            },
        ),
        singleLine = true,
    )
}
