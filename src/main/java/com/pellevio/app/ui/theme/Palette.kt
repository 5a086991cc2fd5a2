/*
 * The raw palette that KoodeColors maps its roles onto: navy surfaces with light text for the dark
 * set, paper surfaces with navy text for the light set, and the brand teal, sky, amber and danger
 * hues shared by both.
 */
package com.pellevio.app.ui.theme

import androidx.compose.ui.graphics.Color

// Dark set: backgrounds and layered surfaces.
val navy = Color(0xFF0B1726)
val navyElevated = Color(0xFF102034)
val surface1 = Color(0xFF152640)
val surface2 = Color(0xFF1C2F4C)
val surface3 = Color(0xFF243A5A)
val outlineDark = Color(0xFF2E4565)

// Dark set: text, high to low emphasis.
val textHigh = Color(0xFFF1F5F9)
val textMid = Color(0xFFB3C1D3)
val textLow = Color(0xFF7E90A8)

// Brand hues.
val teal = Color(0xFF1FB5A6)
val tealDeep = Color(0xFF0E7C72)
val sky = Color(0xFF38BDF8)
val skyDeep = Color(0xFF0277B6)
val amber = Color(0xFFF2A93B)
val danger = Color(0xFFE5484D)

// Light set: backgrounds, surfaces and text.
val paper = Color(0xFFF6F8FB)
val paperElevated = Color(0xFFFFFFFF)
val lightSurface1 = Color(0xFFFFFFFF)
val lightSurface2 = Color(0xFFEEF2F7)
val lightSurface3 = Color(0xFFE1E7EF)
val outlineLight = Color(0xFFCBD4E0)
val lightTextHigh = Color(0xFF0B1726)
val lightTextMid = Color(0xFF3D4E66)
val lightTextLow = Color(0xFF66768C)
