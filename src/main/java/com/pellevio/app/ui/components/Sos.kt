/*
 * The SOS controls of the live journey screen: the red SOS button, and the countdown dialog that
 * raises SOS when it runs out (or at once on "Send now") unless the traveller cancels.
 */
package com.pellevio.app.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.pellevio.app.R
import com.pellevio.app.ui.theme.KoodeTheme
import com.pellevio.app.ui.theme.Radii
import kotlinx.coroutines.delay

/** Seconds the countdown gives the traveller to cancel. */
const val SOS_COUNTDOWN_S = 5

/** The SOS button; nothing is drawn while [show] is false. */
@Composable
fun SosButton(show: Boolean, onClick: () -> Unit) {
    if (!show) return
    Button(
        onClick, Modifier.fillMaxWidth().height(56.dp), shape = RoundedCornerShape(Radii.md),
        colors = ButtonDefaults.buttonColors(containerColor = KoodeTheme.colors.danger, contentColor = Color.White),
    ) { Text(stringResource(R.string.t_sos_2b6eb), style = MaterialTheme.typography.titleMedium) }
}

/**
 * Counts down [SOS_COUNTDOWN_S] seconds, then [onCall]; [recipients] are named as the people who
 * will be told, and [supportNumber] is the emergency number to ring.
 */
@Composable
fun SosCountdown(recipients: List<String>, onCall: () -> Unit, onCancel: () -> Unit, supportNumber: String) {
    val c = KoodeTheme.colors
    var left by remember { mutableIntStateOf(SOS_COUNTDOWN_S) }
    LaunchedEffect(Unit) {
        while (left > 0) { delay(1_000); left-- }
        onCall()
    }
    AlertDialog(
        onDismissRequest = onCancel,
        title = { Text("Sending SOS in $left s", color = c.danger) },
        text = {
            Text(
                (if (recipients.isEmpty()) "No one follows this journey yet." else "We'll alert ${recipients.joinToString(", ")}.") +
                    " In danger? Call $supportNumber.",
                color = c.textMid,
            )
        },
        confirmButton = { TextButton(onCall) { Text(stringResource(R.string.t_send_now_dae33), color = c.danger) } },
        dismissButton = { TextButton(onCancel) { Text(stringResource(R.string.t_cancel_i_m_okay_0836d)) } },
    )
}
