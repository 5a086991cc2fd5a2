/*
 * Draws a circular avatar from the current user's profile or from any given photo path, name and
 * style. ProfileAvatar reads the photo path, name and style again only when Profile.revision
 * changes, then hands them to AvatarImage. AvatarImage decodes the photo and lets
 * AvatarFace.resolve pick between a cropped photo, a coloured initial or a tinted style icon. An
 * optional ring is drawn around the circle.
 */
package com.pellevio.app.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pellevio.app.R
import com.pellevio.app.core.Profile
import com.pellevio.app.domain.AvatarFace
import com.pellevio.app.ui.theme.KoodeTheme
import com.pellevio.app.ui.theme.displayFamily
import com.pellevio.app.ui.theme.navy

/**
 * Only the Neutral face uses this drawable.
 */
fun avatarRes(style: Profile.AvatarStyle): Int = when (style) {
    Profile.AvatarStyle.MALE -> R.drawable.ic_avatar_male
    Profile.AvatarStyle.FEMALE -> R.drawable.ic_avatar_female
    Profile.AvatarStyle.NEUTRAL -> R.drawable.ic_avatar_neutral
}

/**
 * Your avatar — the picture you took (center-cropped into a circle), the default
 * style icon, or your name's initial.
 */
@Composable
fun ProfileAvatar(size: Dp, modifier: Modifier = Modifier, ring: Color? = null) {
    val ctx = LocalContext.current
    // Profile values are re-read only when this revision changes, so updating the profile must
    // bump it for on-screen avatars to refresh.
    val revision by Profile.revision.collectAsStateWithLifecycle()
    val path = remember(revision) { Profile.photoPath(ctx) }
    val name = remember(revision) { Profile.name(ctx) }
    val style = remember(revision) { Profile.avatarStyle(ctx) }
    // Passing revision through also keys the photo cache below, so a new photo saved under the
    // same path is decoded again.
    AvatarImage(path, name, style, size, modifier, ring, revision)
}

/**
 * Draws an avatar from a local photo path, a name and a style — yours or someone else's.
 */
@Composable
fun AvatarImage(
    photoPath: String?,
    name: String?,
    style: Profile.AvatarStyle,
    size: Dp,
    modifier: Modifier = Modifier,
    ring: Color? = null,
    revision: Long = 0L,
) {
    val k = KoodeTheme.colors
    val density = LocalDensity.current
    // Small avatars decode at no fewer than 64 pixels. For example, 24.dp at density 2 gives 48
    // px, which is raised to 64.
    val px = with(density) { size.roundToPx() }.coerceAtLeast(64)
    // Decode once per file, render size and revision rather than on every recomposition.
    val photo = remember(revision, photoPath, px) {
        photoPath?.let { Profile.decodePhoto(it, px) }
    }
    // The choice depends on whether decoding produced a bitmap, not merely on the path being
    // non-null.
    val face = AvatarFace.resolve(photo != null, name)
    // The 2.dp stroke with 4.dp of padding makes the outer box 8.dp wider than size.
    val base = if (ring != null) modifier.border(2.dp, ring, CircleShape).padding(4.dp) else modifier
    // Only the initial face gets a colour from its mark; the photo and icon sit on the raised
    // surface colour.
    val fill = when (face) {
        is AvatarFace.Initial -> Color(face.mark.argb)
        else -> k.surfaceRaised
    }
    Box(
        modifier = base.size(size).clip(CircleShape).background(fill),
        contentAlignment = Alignment.Center,
    ) {
        when (face) {
            AvatarFace.Photo -> Image(
                photo!!.asImageBitmap(), contentDescription = "Profile photo",
                modifier = Modifier.size(size).clip(CircleShape),
                contentScale = ContentScale.Crop,
            )
            is AvatarFace.Initial -> Text(
                face.mark.initial, color = navy,
                fontSize = (size.value * 0.40f).sp, fontWeight = FontWeight.Bold,
                fontFamily = displayFamily,
            )
            // The icon fills 68% of the circle, tinted with the theme's mid text colour.
            AvatarFace.Neutral -> Image(
                painter = androidx.compose.ui.res.painterResource(avatarRes(style)),
                contentDescription = "Profile avatar",
                modifier = Modifier.size(size * 0.68f),
                colorFilter = ColorFilter.tint(k.textMid),
            )
        }
    }
}

/**
 * This is the user's own avatar, always drawn without a ring.
 */
@Composable
fun OwnerAvatar(size: Dp, modifier: Modifier = Modifier) = ProfileAvatar(size, modifier, null)

/**
 * Someone else's avatar when only their name is known: their initial, or the neutral icon for a
 * blank name.
 */
@Composable
fun PersonAvatar(name: String?, size: Dp) = AvatarImage(null, name, Profile.AvatarStyle.NEUTRAL, size)
