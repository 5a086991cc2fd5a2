/*
 * The few vector icons the screens draw, taken from the core Material set where it has them, and
 * the brand mark shown on a rounded tile.
 */
package com.pellevio.app.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.materialIcon
import androidx.compose.material.icons.materialPath
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import com.pellevio.app.R
import com.pellevio.app.ui.theme.navy

/** Icons drawn with Icon(); they take the tint they are given. */
object KoodeIcons {
    val trash: ImageVector = Icons.Filled.Delete
    val alert: ImageVector = Icons.Filled.Warning

    /** A plain shield, for safety and privacy promises. */
    val shield: ImageVector = materialIcon(name = "Koode.Shield") {
        materialPath {
            moveTo(12f, 2f)
            lineTo(4f, 5f)
            verticalLineToRelative(6f)
            curveToRelative(0f, 5.55f, 3.84f, 10.74f, 8f, 12f)
            curveToRelative(4.16f, -1.26f, 8f, -6.45f, 8f, -12f)
            verticalLineTo(5f)
            close()
        }
    }
}

/** The Koode mark on a navy tile with rounded corners, [size] on each side. */
@Composable
fun KoodeMarkTile(size: Dp, contentDescription: String?) {
    Image(
        painterResource(R.drawable.ic_koode_mark), contentDescription,
        Modifier.size(size).clip(RoundedCornerShape(size * 0.28f)).background(navy).padding(size * 0.16f),
    )
}
