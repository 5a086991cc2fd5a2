/*
 * Composables that draw the bundled art. ArtImage paints one drawable resource id inside a box of
 * the requested size. ModeArt resolves a transport key through KoodeArt to such an id, or draws
 * the catalogue emoji as text when no drawable exists. Both branches keep the same box size, so
 * either one fills the same space.
 */
package com.pellevio.app.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import com.pellevio.app.domain.TransportCatalog

/**
 * Renders one of the bundled pixel-art PNGs (KoodeArt) edge-to-edge in its `size`
 * box, optionally mirrored horizontally.
 */
@Composable
fun ArtImage(
    id: Int,
    size: Dp,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    mirrored: Boolean = false,
) {
    // ContentScale.Fit keeps the image's aspect ratio inside the box. The scaleX of -1 flips the
    // layer around its centre, so the mirrored image stays in place.
    Image(
        painter = painterResource(id),
        contentDescription = contentDescription,
        modifier = modifier
            .size(size)
            .graphicsLayer { if (mirrored) scaleX = -1f },
        contentScale = ContentScale.Fit,
    )
}

/** A mode's illustration, or its emoji when KoodeArt has no drawable for the key. */
@Composable
fun ModeArt(key: String?, size: Dp, modifier: Modifier = Modifier, mirrored: Boolean = false) {
    val id = KoodeArt.mode(key)
    if (id != null) {
        // Only left-facing art is flipped. For example, mirrored=true on a mode whose art does not
        // face left draws it unflipped.
        ArtImage(id, size, modifier,
            contentDescription = TransportCatalog.profile(key).label,
            mirrored = mirrored && KoodeArt.modeFacesLeft(key))
    } else {
        // Emoji fallback, sized relative to the box.
        Box(modifier.size(size), contentAlignment = Alignment.Center) {
            // The emoji is drawn at 0.6 of the box. A 40.dp box gives 24.sp text, because the dp
            // number is reused as sp.
            Text(TransportCatalog.emoji(key), fontSize = (size.value * 0.6f).sp)
        }
    }
}
