/*
 * A Compose screen for following a trip: it collects a trip code, an optional passcode and a
 * viewer name, checks them locally through TripCredentials, and passes them to JoinVm.join. On
 * success, join hands back an access key, and the screen navigates to the viewer route with it.
 * JoinVm's flows (saved trips, busy, error, notice, awaiting approval) decide which cards and
 * buttons show. The three inputs live in local remembered state and are pre-filled once from
 * FollowLinkInbox.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController

import com.pellevio.app.R
import com.pellevio.app.core.TripCredentials
import com.pellevio.app.ui.FollowLinkInbox
import com.pellevio.app.ui.JoinVm
import com.pellevio.app.ui.Routes
import com.pellevio.app.ui.components.AdaptiveContainer
import com.pellevio.app.ui.components.BackButton
import com.pellevio.app.ui.components.CodeInputStrategy
import com.pellevio.app.ui.components.KoodeCard
import com.pellevio.app.ui.components.KoodeOtpInput
import com.pellevio.app.ui.components.PrimaryButton
import com.pellevio.app.ui.components.SecondaryButton
import com.pellevio.app.ui.theme.KoodeTheme
import com.pellevio.app.ui.theme.Spacing

/** Follow a trip by JourneyCode [+ passcode]; also lists recently-followed trips. With a passcode
 *  you are in instantly; without it you tap "Ask to follow" and the owner lets you in from their app. */
@Composable
fun JoinViewerScreen(nav: NavHostController) {
    // The view model is created through JoinVm.factory and scoped to the nearest
    // ViewModelStoreOwner, so it outlives recompositions of this screen.
    val vm: JoinVm = viewModel(factory = JoinVm.factory)
    val c = KoodeTheme.colors
    val saved by vm.saved.collectAsStateWithLifecycle()
    val busy by vm.busy.collectAsStateWithLifecycle()
    val error by vm.error.collectAsStateWithLifecycle()
    val notice by vm.notice.collectAsStateWithLifecycle()
    val awaiting by vm.awaitingApproval.collectAsStateWithLifecycle()
    // These fields are saveable state held by this composition, not by the view model, so they
    // outlive a recreated activity; they reach JoinVm only when the primary button is tapped.
    var code by rememberSaveable { mutableStateOf("") }
    var passcode by rememberSaveable { mutableStateOf("") }
    var viewerName by rememberSaveable { mutableStateOf("") }
    // The Unit key makes this run once when the screen enters composition. If take() returns a
    // pending link, its code and passcode overwrite whatever the fields hold.
    LaunchedEffect(Unit) {
        FollowLinkInbox.take()?.let { p -> code = p.code; passcode = p.passcode }
    }
    // codeOk only drives the error and accent styling of the code field. Submitting needs just a
    // non-blank code.
    val codeOk = TripCredentials.isCompleteCode(code)
    // Either a complete passcode or a non-blank name enables submit. For example, code "1234",
    // passcode "" and name "Ann" gives true, while passcode "12" with an empty name gives false.
    val canSubmit = code.isNotBlank() && (TripCredentials.isCompletePasscode(passcode) || viewerName.isNotBlank())

    Column(Modifier.fillMaxSize().background(c.background).verticalScroll(rememberScrollState()).statusBarsPadding()) {
        Spacer(Modifier.height(Spacing.xs))
        AdaptiveContainer {
            BackButton { nav.popBackStack() }
            Text(stringResource(R.string.t_follow_a_journey_a75a3), style = MaterialTheme.typography.displaySmall, color = c.textHigh)
            Text("Type the number your traveller shared. If they gave you a 6-digit passcode too, you're in straight away — otherwise they'll get a request to let you in.",
                style = MaterialTheme.typography.bodyLarge, color = c.textMid)
            Spacer(Modifier.height(Spacing.sm))
            KoodeCard(title = stringResource(R.string.t_journey_number_2040b)) {
                // hasError stays false while the field is empty, so an untouched field is not
                // shown in the error style. showAccent turns on once the code is complete.
                KoodeOtpInput(
                    value = code,
                    onValueChange = { code = it },
                    length = TripCredentials.CODE_LENGTH,
                    strategy = CodeInputStrategy.Segmented(groupSize = 4, separator = ' '),
                    hasError = code.isNotEmpty() && !codeOk,
                    showAccent = codeOk,
                    contentDescription = "Trip number",
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            KoodeCard(title = stringResource(R.string.t_passcode_optional_deb85)) {
                KoodeOtpInput(
                    value = passcode,
                    onValueChange = { passcode = it.take(TripCredentials.PASSCODE_LENGTH) },
                    length = TripCredentials.PASSCODE_LENGTH,
                    strategy = CodeInputStrategy.Segmented(groupSize = 3, separator = ' '),
                    hasError = passcode.isNotEmpty() && !TripCredentials.isCompletePasscode(passcode),
                    showAccent = TripCredentials.isCompletePasscode(passcode),
                    contentDescription = "6-digit passcode",
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            KoodeCard(title = stringResource(R.string.t_your_name_ab422)) {
                OutlinedTextField(
                    value = viewerName, onValueChange = { viewerName = it }, singleLine = true,
                    placeholder = { Text(stringResource(R.string.t_a_name_your_traveller_can_rec1634), color = c.textLow) },
                    modifier = Modifier.fillMaxWidth(),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = c.textHigh, unfocusedTextColor = c.textHigh,
                        focusedBorderColor = c.accent, unfocusedBorderColor = c.surfaceRaised,
                        cursorColor = c.accent),
                )
            }
            // The view model's error text gets a danger-bordered card whenever it is non-null.
            error?.let { msg ->
                KoodeCard(borderColor = c.danger) {
                    Text(msg, color = c.danger, style = MaterialTheme.typography.bodyMedium)
                }
            }
            // A notice is shown only when there is no error, so at most one message card appears.
            notice?.let { msg ->
                if (error == null) KoodeCard(borderColor = c.accent) {
                    Text(msg, color = c.accent, style = MaterialTheme.typography.bodyMedium)
                }
            }
            // This is only an informational line; the follow button is still built when the cloud
            // is unavailable.
            if (!vm.cloudAvailable()) {
                Text("This build is in local mode — following someone needs the cloud backend configured.",
                    color = c.textLow, style = MaterialTheme.typography.bodySmall)
            }
            // While a request awaits approval, this card with its cancel action replaces both the
            // spinner and the primary button below.
            if (awaiting) {
                KoodeCard(borderColor = c.accent) {
                    Text(stringResource(R.string.t_asked_awaiting_approval_c5681), color = c.accent, style = MaterialTheme.typography.titleSmall)
                    Spacer(Modifier.height(Spacing.xs))
                    Text(stringResource(R.string.s_your_request_is_waiting77b54),
                        color = c.textMid, style = MaterialTheme.typography.bodySmall)
                    Spacer(Modifier.height(Spacing.md))
                    SecondaryButton("Cancel request", onClick = { vm.cancelRequest() })
                }
            }
            Spacer(Modifier.height(Spacing.xs))
            // The spinner box is 54dp tall so the layout keeps roughly a button's height while
            // join is running.
            if (busy && !awaiting) Box(Modifier.fillMaxWidth().height(54.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = c.accent, strokeWidth = 2.dp)
            }
            else if (!awaiting) PrimaryButton(
                text = if (passcode.isBlank()) "Ask to follow" else "Follow journey",
                enabled = canSubmit,
                onClick = { vm.join(code, passcode, viewerName) { key -> nav.navigate(Routes.viewer(key)) { popUpTo(Routes.HOME) } } },
            )
            // The back action sits outside the busy/awaiting branch, so it stays available while a
            // request is pending.
            SecondaryButton(stringResource(R.string.t_back_b52b3), onClick = { nav.popBackStack() },
                textColor = c.textMid, height = 44.dp)
            if (saved.isNotEmpty()) {
                Spacer(Modifier.height(Spacing.sm))
                Text(stringResource(R.string.t_recently_followed_43ab8), style = MaterialTheme.typography.titleMedium, color = c.textMid)
                // Each saved trip opens the viewer directly with its stored accessKey, skipping
                // join. No popUpTo is used, so Back returns to this screen.
                saved.forEach { trip ->
                    KoodeCard(onClick = { nav.navigate(Routes.viewer(trip.accessKey)) }) {
                        // A blank destination is shown as "A trip". The second line falls back to
                        // the trip's role when no viewer name was stored.
                        Text(trip.destination.ifBlank { "A trip" }, color = c.textHigh,
                            style = MaterialTheme.typography.titleSmall)
                        Text(trip.viewerName ?: trip.role, color = c.accent, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
            // Bottom padding keeps the last card clear of the screen edge when scrolled to the
            // end.
            Spacer(Modifier.height(Spacing.scrollBottom))
        }
    }
}
