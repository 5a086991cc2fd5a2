package com.pellevio.app.ui.screens

/** A labelled value with a caption; [art] optionally names an artwork resource to show with it. */
data class CoachTile(
    val label: String,
    val value: String,
    val caption: String,
    @androidx.annotation.RawRes val art: Int? = null,
)
