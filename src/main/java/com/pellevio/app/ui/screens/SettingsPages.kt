/*
 * The settings pages that have bodies: recording, currency, contacts, profile and privacy. Each is
 * a scrolling column under a back arrow and a title; the bodies come from their own files, and the
 * helpers they call (mode picker, contact rows, profile fields) live here.
 */
package com.pellevio.app.ui.screens

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.ContactsContract
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.pellevio.app.R
import com.pellevio.app.core.InputRules
import com.pellevio.app.core.LocationCadence
import com.pellevio.app.core.Profile
import com.pellevio.app.domain.Measures
import com.pellevio.app.ui.SettingsVm
import com.pellevio.app.ui.components.BackButton
import com.pellevio.app.ui.components.KoodeCard
import com.pellevio.app.ui.components.KoodeChip
import com.pellevio.app.ui.components.PrimaryButton
import com.pellevio.app.ui.components.ProfileAvatar
import com.pellevio.app.ui.components.SecondaryButton
import com.pellevio.app.ui.theme.KoodeColors
import com.pellevio.app.ui.theme.KoodeTheme
import com.pellevio.app.ui.theme.LocalMarket
import com.pellevio.app.ui.theme.Spacing

/** A settings page: back arrow and title over a scrolling column of groups. */
@Composable
private fun SettingsPageFrame(nav: NavHostController, title: String, content: @Composable ColumnScope.() -> Unit) {
    val colors = KoodeTheme.colors
    Column(Modifier.fillMaxSize().background(colors.background).statusBarsPadding()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            BackButton { nav.popBackStack() }
            Text(title, style = MaterialTheme.typography.titleLarge, color = colors.textHigh)
        }
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = Spacing.md).padding(bottom = Spacing.scrollBottom),
            verticalArrangement = Arrangement.spacedBy(Spacing.md),
            content = content,
        )
    }
}

@Composable
private fun settingsVm(): SettingsVm = viewModel(factory = SettingsVm.Factory)

@Composable
internal fun RecordingPage(nav: NavHostController) {
    val vm = settingsVm()
    val settings = vm.settings.collectAsStateWithLifecycle()
    val colors = KoodeTheme.colors
    val context = LocalContext.current
    val permMessage = remember {
        mutableStateOf(
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) null
            else "Location permission is off, so journeys cannot be recorded. Allow it when you start a journey."
        )
    }
    SettingsPageFrame(nav, stringResource(R.string.t_journey_recording_84ffb)) {
        if (permMessage.value != null) KoodeCard(tint = colors.warn) { PermissionWarningContent(colors, permMessage) }
        KoodeCard(title = "Location cadence") { RecordingCadenceContent(vm, settings, colors) }
        KoodeCard(title = "Follower refresh") { RecordingRefreshContent(colors, vm, settings) }
        KoodeCard(title = stringResource(R.string.t_battery_4a9be)) { RecordingBatteryContent(colors, vm, settings) }
    }
}

/** One chip per cadence; the stored one is selected. */
@Composable
internal fun RecordingModePicker(current: LocationCadence, onChange: (LocationCadence) -> Unit) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.sm), verticalArrangement = Arrangement.spacedBy(Spacing.sm)) {
        LocationCadence.entries.forEach { cadence -> KoodeChip(modeShortLabel(cadence), cadence == current, { onChange(cadence) }) }
    }
}

/** "Frequent", "Balanced", "Saver". */
internal fun modeShortLabel(cadence: LocationCadence): String = cadence.name.lowercase().replaceFirstChar { it.uppercase() }

/** "30 s", "2 min", "1 min 30 s". */
internal fun seconds(s: Int): String = when {
    s < 60 -> "$s s"
    s % 60 == 0 -> "${s / 60} min"
    else -> "${s / 60} min ${s % 60} s"
}

@Composable
internal fun CurrencyPage(nav: NavHostController) {
    val vm = settingsVm()
    val settings = vm.settings.collectAsStateWithLifecycle()
    SettingsPageFrame(nav, stringResource(R.string.t_currency_e070d)) {
        KoodeCard { with(CurrencyPageBody(vm, settings)) { invoke() } }
        Text(
            "Amounts show as ${Measures(settings.value.currencyCode).money(1250.0)}",
            style = MaterialTheme.typography.bodyMedium,
            color = KoodeTheme.colors.textMid,
        )
    }
}

/** Asks the system contact picker for one phone number. */
private object PickPhoneContact : ActivityResultContract<Unit, Uri?>() {
    override fun createIntent(context: Context, input: Unit) =
        Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI)

    override fun parseResult(resultCode: Int, intent: Intent?): Uri? = intent?.data.takeIf { resultCode == Activity.RESULT_OK }
}

/** Remembers which slot asked, then opens the contact picker. */
internal fun pickContact(launcher: ManagedActivityResultLauncher<Unit, Uri?>, pickingSlot: MutableIntState, slot: Int) {
    pickingSlot.intValue = slot
    launcher.launch(Unit)
}

private fun readContact(context: Context, uri: Uri): Profile.Contact? = runCatching {
    val columns = arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER)
    context.contentResolver.query(uri, columns, null, null, null)?.use { c ->
        if (c.moveToFirst()) Profile.Contact(c.getString(0).orEmpty(), c.getString(1).orEmpty()) else null
    }
}.getOrNull()

@Composable
internal fun ContactsPage(nav: NavHostController) {
    val context = LocalContext.current
    val stored = remember { Profile.contacts(context) }
    val c1 = remember { mutableStateOf(stored[0]) }
    val c2 = remember { mutableStateOf(stored[1]) }
    val c3 = remember { mutableStateOf(stored[2]) }
    val pickingSlot = remember { mutableIntStateOf(0) }
    val launcher = rememberLauncherForActivityResult(PickPhoneContact) { uri ->
        val picked = uri?.let { readContact(context, it) } ?: return@rememberLauncherForActivityResult
        when (pickingSlot.intValue) { 1 -> c1.value = picked; 2 -> c2.value = picked; 3 -> c3.value = picked }
    }
    LaunchedEffect(c1.value, c2.value, c3.value) { Profile.saveContacts(context, listOf(c1.value, c2.value, c3.value)) }
    SettingsPageFrame(nav, stringResource(R.string.t_emergency_contacts_61689)) {
        with(ContactsPageBody(launcher, c1, pickingSlot, c2, c3)) { invoke() }
    }
}

/** One contact slot: name and number, typed or picked from the phone's contacts. */
@Composable
internal fun ContactRow(label: String, contact: Profile.Contact?, onPick: () -> Unit, onChange: (Profile.Contact?) -> Unit) {
    val name = contact?.name.orEmpty()
    val phone = contact?.phone.orEmpty()
    fun change(n: String, p: String) = onChange(Profile.Contact(n, p).takeIf { n.isNotBlank() || p.isNotBlank() })
    KoodeCard(title = label) {
        OutlinedTextField(name, { change(InputRules.itemText(it), phone) }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.t_name_709a2)) })
        OutlinedTextField(
            phone, { change(name, it.filter { ch -> ch.isDigit() || ch == '+' || ch == ' ' }) }, Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.t_phone_77064)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
        )
        TextButton(onClick = onPick) { Text(stringResource(R.string.t_pick_from_contacts_7b281), color = KoodeTheme.colors.accent) }
    }
}

@Composable
internal fun ProfilePage(nav: NavHostController) {
    val context = LocalContext.current
    val colors = KoodeTheme.colors
    val revision by Profile.revision.collectAsStateWithLifecycle()
    val hasPhoto = remember(revision) { Profile.photoPath(context) != null }
    val name = remember { mutableStateOf(Profile.name(context).orEmpty()) }
    val gender = remember { mutableStateOf(Profile.avatarStyle(context)) }
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { context.contentResolver.openInputStream(it) }?.let { Profile.savePhoto(context, it) }
    }
    SettingsPageFrame(nav, stringResource(R.string.t_edit_profile_15141)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
            ProfileAvatar(72.dp)
            TextButton(onClick = { photoPicker.launch("image/*") }) { ProfilePagePhotoLabel(hasPhoto, colors) }
            if (hasPhoto) TextButton(onClick = { Profile.removePhoto(context) }) { ProfilePageRemoveLabel(colors) }
        }
        ProfileGroupContent(colors, name, gender)
        PrimaryButton(stringResource(R.string.t_save_efc00), onClick = {
            Profile.save(context, name.value, gender.value)
            nav.popBackStack()
        })
    }
}

/** A group of fields on one card. */
@Composable
internal fun GroupBody(content: @Composable ColumnScope.() -> Unit) = KoodeCard(content = content)

/** The name followers see and the avatar style. */
@Composable
internal fun profileFields(colors: KoodeColors, name: MutableState<String>, gender: MutableState<Profile.AvatarStyle>) {
    OutlinedTextField(
        name.value, { name.value = InputRules.itemText(it) }, Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.t_your_name_ab422)) },
    )
    Text(stringResource(R.string.t_gender_8a754), color = colors.textMid, style = MaterialTheme.typography.titleSmall)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
        listOf(
            Profile.AvatarStyle.MALE to stringResource(R.string.t_male_3f3a4),
            Profile.AvatarStyle.FEMALE to stringResource(R.string.t_female_b7c17),
            Profile.AvatarStyle.NEUTRAL to stringResource(R.string.t_other_6e6a6),
        ).forEach { (style, label) -> KoodeChip(label, gender.value == style, { gender.value = style }) }
    }
}

@Composable
internal fun PrivacyPage(nav: NavHostController) {
    val vm = settingsVm()
    val colors = KoodeTheme.colors
    val market = LocalMarket.current
    val busy = remember { mutableStateOf(false) }
    val confirmErase = remember { mutableStateOf(false) }
    val done = remember { mutableStateOf("") }
    SettingsPageFrame(nav, stringResource(R.string.t_privacy_data_bc345)) {
        with(PrivacyPageBody(market)) { invoke() }
        when {
            done.value.isNotEmpty() -> PrivacyPageDoneText(done.value)
            busy.value -> CircularProgressIndicator(color = colors.accent)
            confirmErase.value -> KoodeCard(tint = colors.danger) { PrivacyPageEraseContent(vm, busy, confirmErase, done) }
            else -> SecondaryButton(stringResource(R.string.t_erase_everything_ba938), { confirmErase.value = true }, color = colors.danger)
        }
    }
}
