/*
 * Shows the profile group by placing the shared profile name and avatar-style fields inside
 * GroupBody, passing the caller's MutableState holders through so the caller owns both values.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.pellevio.app.core.Profile
import com.pellevio.app.ui.theme.KoodeColors

/** Display name + avatar style. */
@Composable
internal fun ColumnScope.ProfileGroupContent(
    colors: KoodeColors,
    name: MutableState<String>,
    gender: MutableState<Profile.AvatarStyle>,
) {
    GroupBody {
        profileFields(colors, name, gender)
    }
}
