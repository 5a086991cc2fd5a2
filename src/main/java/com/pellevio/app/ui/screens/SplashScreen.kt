/*
 * The in-app splash drawn over the navigation host on a cold launch: the brand mark and name on
 * the theme background for a moment, then onFinished lets the host fade it out.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.pellevio.app.R
import com.pellevio.app.ui.components.KoodeMarkTile
import com.pellevio.app.ui.theme.KoodeTheme
import kotlinx.coroutines.delay

private const val SPLASH_MS = 900L

@Composable
fun SplashScreen(onFinished: () -> Unit) {
    val colors = KoodeTheme.colors
    LaunchedEffect(Unit) {
        delay(SPLASH_MS)
        onFinished()
    }
    Column(
        Modifier.fillMaxSize().background(colors.background),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        KoodeMarkTile(size = 72.dp, contentDescription = null)
        Text(stringResource(R.string.t_koode_0eaf0), style = MaterialTheme.typography.displaySmall, color = colors.textHigh)
        Text(stringResource(R.string.tagline), style = MaterialTheme.typography.bodyMedium, color = colors.textMid)
    }
}
