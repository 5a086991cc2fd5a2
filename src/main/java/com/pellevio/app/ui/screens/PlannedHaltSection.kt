/*
 * Lets the user type a planned halt name, then commit or clear it through onPlannedHalt. The typed
 * text is a local draft that is reported only when a button is pressed. When the caller passes a
 * plan with a different plannedHalt, the draft is replaced by that value.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.pellevio.app.R
import com.pellevio.app.domain.JourneyPlan
import com.pellevio.app.ui.components.SecondaryButton
import com.pellevio.app.ui.theme.KoodeColors
import com.pellevio.app.ui.theme.Spacing

@Composable
internal fun ColumnScope.PlannedHaltSection(
    plan: JourneyPlan?,
    onPlannedHalt: (String?) -> Unit,
    colors: KoodeColors
) {
    // Keyed on plan?.plannedHalt, so the draft is thrown away and re-seeded whenever the stored
    // halt changes. A null halt seeds an empty field.
    val textState =
        remember(plan?.plannedHalt) { mutableStateOf(plan?.plannedHalt ?: "") }
    OutlinedTextField(
        value = textState.value,
        onValueChange = { input: String ->
            // Halt names are capped at 60 characters.
            textState.value = input.take(60)
        },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Planned halt") },
        singleLine = true
    )
    Spacer(modifier = Modifier.height(Spacing.sm))
    Row(
        horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
        verticalAlignment = Alignment.Top
    ) {
        Box(
            modifier = Modifier.weight(1.0f),
            contentAlignment = Alignment.TopStart
        ) {
            SecondaryButton(
                text = if (plan?.plannedHalt == null) {
                    "Plan this halt"
                } else {
                    "Update halt"
                },
                onClick = {
                    val newHalt = textState.value.trim()
                    onPlannedHalt(newHalt.ifBlank { null })
                },
                height = 44.dp
            )
        }
        // The remove button appears only while a halt is stored. Without it, the commit button's
        // weight of 1 makes it fill the whole row.
        if (plan?.plannedHalt != null) {
            Box(
                modifier = Modifier.weight(1.0f),
                contentAlignment = Alignment.TopStart
            ) {
                SecondaryButton(
                    text = stringResource(R.string.t_remove_e9639),
                    onClick = {
                        textState.value = ""
                        onPlannedHalt(null)
                    },
                    height = 44.dp,
                    textColor = colors.textMid
                )
            }
        }
    }
}
