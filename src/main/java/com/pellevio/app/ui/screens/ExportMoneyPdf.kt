/*
 * Hands a Report to JourneyPdf.write and returns the File that writer produces.
 */
package com.pellevio.app.ui.screens

import android.content.Context
import com.pellevio.app.data.export.JourneyPdf
import com.pellevio.app.data.export.report.Report
import java.io.File

/**
 * Suspending, so callers must run it from a coroutine or another suspend function.
 */
internal suspend fun exportMoneyPdf(context: Context, doc: Report): File =
    JourneyPdf.write(context, doc)
