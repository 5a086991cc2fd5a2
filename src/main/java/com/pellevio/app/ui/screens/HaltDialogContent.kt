/*
 * Builds the scrollable body of the halt dialog: an intro line, type chips, an optional "since
 * when" row, duration chips, a confirm button and one or two decline buttons. The three
 * MutableStates are shared with HaltTypeChips, HaltSinceChips and HaltDurationChips. Those functions
 * write the states on tap, and this body reads them to set the confirm label and enabled flag and,
 * when confirm is pressed, to build the arguments for onConfirm. askFirst switches between an
 * automatic prompt, with no since row and two decline buttons, and a user-opened dialog with the
 * since row and a single decline button.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.pellevio.app.R
import com.pellevio.app.domain.Halts
import com.pellevio.app.ui.components.PrimaryButton
import com.pellevio.app.ui.components.SecondaryButton
import com.pellevio.app.ui.theme.KoodeColors
import com.pellevio.app.ui.theme.Spacing

@Composable
internal fun HaltDialogContent(
    askFirst: Boolean,
    colors: KoodeColors,
    onConfirm: (Halts.Type, Int?, Long?) -> Unit,
    onDecline: () -> Unit,
    typeState: MutableState<Halts.Type?>,
    sinceMinState: MutableState<Int>,
    durationState: MutableState<Halts.Duration?>,
) {
            // The scroll state is remembered so the scroll position survives recomposition.
            // verticalScroll keeps every row reachable when the content is taller than the dialog.
            val contentScroll = rememberScrollState()
            Column(
                modifier =
                    Modifier.verticalScroll(contentScroll),
                verticalArrangement = Arrangement.spacedBy(Spacing.sm),
            ) {
                // The intro wording depends on askFirst: it is a question in prompt mode and an
                // explanation otherwise.
                Text(
                    text =
                        if (askFirst) {
                            "Looks like you've stopped for a while. Are you taking a halt?"
                        } else {
                            "A room, family, or a proper rest: the people following you will " +
                                "see you've halted."
                        },
                    color = colors.textMid,
                    style = MaterialTheme.typography.bodyMedium,
                )

                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
                    verticalArrangement = Arrangement.spacedBy(Spacing.sm),
                ) { HaltTypeChips(typeState) }

                // Since when: only asked when the dialog isn't an automatic prompt.
                if (!askFirst) {
                    Text(
                        text = stringResource(R.string.t_since_when_3fbbd),
                        color = colors.textLow,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
                        verticalArrangement = Arrangement.spacedBy(Spacing.sm),
                    ) { HaltSinceChips(sinceMinState) }
                }

                Text(
                    text = stringResource(R.string.t_for_about_optional_93471),
                    color = colors.textLow,
                    style = MaterialTheme.typography.labelSmall,
                )
                // The duration row is shown in both modes and is optional: leaving it empty sends
                // a null duration.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
                    verticalArrangement = Arrangement.spacedBy(Spacing.sm),
                ) { HaltDurationChips(durationState) }
                Spacer(Modifier.height(Spacing.xs))

                // The label is recomputed on every recomposition, so it follows each tap on a
                // duration chip.
                val confirmText = Halts.confirmLabel(durationState.value)
                // This lambda reads the states when it is pressed, not when it is built. With no
                // type chosen the let block does not run and nothing is sent, in addition to the
                // button being disabled.
                val confirmClick: () -> Unit =
                    {
                        typeState.value?.let { t ->
                            val d = durationState.value
                            onConfirm(
                                t,
                                d?.minutes,
                                // Halt start, backdated by the chosen number of minutes.
                                if (sinceMinState.value > 0) {
                                    // For example, a since value of 30 gives the current time
                                    // minus 30 × 60,000 = 1,800,000 ms. The product is computed as
                                    // a Long.
                                    System.currentTimeMillis() -
                                        sinceMinState.value
                                        .toLong() * 60_000L
                                } else {
                                    // A since value of 0, the "Just now" option, sends null rather
                                    // than the current time.
                                    null
                                },
                            )
                        }
                    }
                // Only the type is required, because a null duration and a since value of 0 both
                // map to null arguments.
                val confirmEnabled = (typeState.value != null)
                PrimaryButton(
                    text = confirmText,
                    onClick = confirmClick,
                    enabled = confirmEnabled,
                    height = 46.dp,
                )

                // In prompt mode both buttons call the same onDecline, so the caller cannot tell
                // which one was pressed.
                if (askFirst) {
                    SecondaryButton(
                        text = stringResource(R.string.t_just_a_long_break_dc30f),
                        onClick = onDecline,
                        height = 44.dp,
                    )
                    SecondaryButton(
                        text = stringResource(R.string.t_not_stopped_yet_f7943),
                        onClick = onDecline,
                        textColor = colors.textMid,
                        height = 44.dp,
                    )
                } else {
                    SecondaryButton(
                        text = stringResource(R.string.t_not_now_e4571),
                        onClick = onDecline,
                        textColor = colors.textMid,
                        height = 44.dp,
                    )
                }
                Text(
                    text =
                        "The people following this journey are told only if you confirm a halt.",
                    color = colors.textLow,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
}
