/*
 * Draws the onboarding welcome page as one scrolling column: a brand row, a headline and tagline,
 * two promise cards, the privacy points with policy and terms links, then the continue and skip
 * actions. WelcomeScreen keeps no state of its own. It reports the user's choice only through its
 * two callbacks, so the caller decides where navigation goes next. The private Promise composable
 * draws each card from an icon, an accent colour and two strings. Privacy rows come from iterating
 * PrivacyNotice.POINTS. Each row shows a picture when the art lookup finds one and a text glyph
 * otherwise.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pellevio.app.R
import com.pellevio.app.domain.PrivacyNotice
import com.pellevio.app.ui.components.ArtImage
import com.pellevio.app.ui.components.KoodeArt
import com.pellevio.app.ui.components.KoodeIcons
import com.pellevio.app.ui.components.KoodeMarkTile
import com.pellevio.app.ui.components.PrimaryButton
import com.pellevio.app.ui.theme.KoodeTheme
import com.pellevio.app.ui.theme.Radii
import com.pellevio.app.ui.theme.Spacing

/**
 * The very first screen people see — the product's promise and how it treats their data, in plain
 * language. The brand mark up top, two short promise cards, the privacy points, links to the privacy
 * policy and terms, then one primary button and a quieter way to skip.
 */
@Composable
fun WelcomeScreen(
    onGetStarted: () -> Unit,
    onSkip: () -> Unit,
) {
    // The theme colours are read once here and shared by every child below, so all sections follow
    // the same palette.
    val colors = KoodeTheme.colors
    // The handler is read during composition because a CompositionLocal can't be read inside the
    // click lambdas that later call openUri.
    val uriHandler = LocalUriHandler.current
    // Modifier order matters here. The background comes before the inset padding, so it also fills
    // behind the status and navigation bars. The inset padding comes before verticalScroll, so it
    // stays fixed outside the scrolling area. The final padding comes after verticalScroll, so it
    // belongs to the content and scrolls with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background)
            // Swallows taps on the background without showing a ripple.
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
            ) {}
            .statusBarsPadding()
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 28.dp),
        verticalArrangement = Arrangement.spacedBy(28.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The mark has a null description because the text beside it already names the app, so
            // screen readers don't announce the name twice.
            KoodeMarkTile(size = 40.dp, contentDescription = null)
            Spacer(Modifier.width(10.dp))
            Text(
                stringResource(R.string.t_koode_0eaf0),
                style = MaterialTheme.typography.headlineSmall,
                color = colors.textHigh,
            )
        }
        // This inner column uses 12dp spacing, tighter than the outer 28dp, so the headline and
        // tagline read as one block.
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(
                "Koode travels with you.",
                style = MaterialTheme.typography.displaySmall,
                color = colors.textHigh,
                fontSize = 32.sp,
                lineHeight = 38.sp,
            )
            Text(
                "It looks after you on the road — water, food and breaks, suggested the way you travel " +
                    "— and keeps the people you choose informed.",
                style = MaterialTheme.typography.bodyLarge,
                color = colors.textMid,
            )
        }
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // The two cards differ only by icon, accent colour and text. Their shape, padding and
            // layout all come from Promise.
            Promise(
                icon = KoodeIcons.shield,
                accent = colors.accent,
                title = "Looks after you",
                body = "Suggestions that fit a car, a bike, a bus or a train",
            )
            Promise(
                icon = KoodeIcons.alert,
                accent = colors.danger,
                title = "SOS in one tap",
                body = "With a few seconds to cancel a mistake",
            )
        }
        // Privacy notice: every point from `PrivacyNotice`, with its picture or, failing that, its glyph.
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(
                stringResource(R.string.t_your_data_48cd1),
                style = MaterialTheme.typography.labelLarge,
                color = colors.textLow,
            )
            // There is one row per entry, in the order POINTS lists them. If the list is empty,
            // only the heading, summary and links remain.
            for (point in PrivacyNotice.POINTS) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A null result means no picture exists for this point, and the glyph branch
                    // takes over.
                    val art = KoodeArt.file(point.picture)
                    if (art != null) {
                        // The picture is drawn at 44dp, the same size as the glyph box below, so
                        // the text column starts at the same x position in every row whichever
                        // branch runs.
                        ArtImage(art, 44.dp, Modifier, null)
                    } else {
                        // A fixed 44dp box centres the glyph so it fills exactly the space a
                        // picture would.
                        Box(Modifier.size(44.dp), contentAlignment = Alignment.Center) {
                            Text(point.glyph, fontSize = 26.sp)
                        }
                    }
                    Spacer(Modifier.width(12.dp))
                    // Title and body stack at the top of their column, while the row centres the
                    // whole column against the picture.
                    Column(verticalArrangement = Arrangement.Top) {
                        Text(
                            point.title,
                            style = MaterialTheme.typography.titleSmall,
                            color = colors.textHigh,
                        )
                        Text(
                            point.body,
                            style = MaterialTheme.typography.bodySmall,
                            color = colors.textMid,
                        )
                    }
                }
            }
            Text(
                "No account, no ads, no analytics. Contacts, messages, photos and your money tracker " +
                    "never leave your phone.",
                style = MaterialTheme.typography.bodySmall,
                color = colors.textMid,
            )
            // Each link opens the published page through the UriHandler.
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.md)) {
                Text(
                    stringResource(R.string.t_privacy_policy_7ceac),
                    style = MaterialTheme.typography.labelLarge,
                    color = colors.accent,
                    modifier = Modifier.clickable { uriHandler.openUri("https://docs.example/koode/PRIVACY.md") },
                )
                Text(
                    stringResource(R.string.t_terms_a55a2),
                    style = MaterialTheme.typography.labelLarge,
                    color = colors.accent,
                    modifier = Modifier.clickable { uriHandler.openUri("https://docs.example/koode/TERMS.md") },
                )
            }
        }
        // This spacer sits between two 28dp gaps from the outer arrangement. The space before the
        // actions is therefore 28dp + Spacing.sm + 28dp, which sets the buttons apart from the
        // privacy section.
        Spacer(Modifier.height(Spacing.sm))
        Column(verticalArrangement = Arrangement.spacedBy(Spacing.sm)) {
            // The callback is passed straight through, so whatever the caller does on "get
            // started" runs on tap with nothing done here first.
            PrimaryButton(
                text = stringResource(R.string.t_i_understand_get_started_916b3),
                onClick = onGetStarted,
            )
            // This notice sits directly under the primary button, so continuing is what the
            // sentence refers to.
            Text(
                "By continuing you agree to the Privacy policy and the Terms.",
                style = MaterialTheme.typography.bodySmall,
                color = colors.textLow,
            )
            // Tertiary escape hatch: a borderless link that skips onboarding, plainly distinct from the
            // primary action above.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp) // meets the 48dp touch-target floor
                    .clip(RoundedCornerShape(Radii.md))
                    .clickable(role = Role.Button, onClick = onSkip),
                contentAlignment = Alignment.Center,
            ) {
                // The label has no click handler of its own. The surrounding full-width 48dp box
                // takes the tap. It is clipped before clickable so the ripple follows the rounded
                // corners, and it is reported to accessibility services as a button.
                Text(
                    stringResource(R.string.t_look_around_first_35442),
                    style = MaterialTheme.typography.labelLarge,
                    color = colors.accent,
                )
            }
        }
    }
}

/** One short promise card: an accent-tinted icon medallion, a bold line and a quiet sub-line. */
@Composable
private fun Promise(icon: ImageVector, accent: Color, title: String, body: String) {
    val colors = KoodeTheme.colors
    // The same 18dp shape is used to clip, fill and outline the card, so the border lines up with
    // the background corners. The 14dp padding is applied last, inside the border.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(colors.backgroundElevated)
            .border(1.dp, colors.surfaceRaised, RoundedCornerShape(18.dp))
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The medallion is the accent colour at 14% opacity. For example, the SOS card gets a
        // faint danger-tinted square behind a fully danger-tinted icon.
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(accent.copy(alpha = 0.14f)),
            contentAlignment = Alignment.Center,
        ) {
            // The icon is marked decorative with a null description because the title text beside
            // it carries the meaning.
            Icon(icon, contentDescription = null, tint = accent, modifier = Modifier.size(20.dp))
        }
        Spacer(Modifier.width(14.dp))
        // The title uses the high-emphasis colour and the body the mid-emphasis colour, which
        // gives the bold line and the quieter sub-line their contrast.
        Column(verticalArrangement = Arrangement.Top) {
            Text(title, style = MaterialTheme.typography.titleMedium, color = colors.textHigh)
            Text(body, style = MaterialTheme.typography.bodyMedium, color = colors.textMid)
        }
    }
}
