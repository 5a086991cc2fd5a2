package com.pellevio.app.ui.screens

import android.content.Context
import com.pellevio.app.data.export.JourneyPdf
import com.pellevio.app.data.export.report.Report
import java.io.File

// -----------------------------------------------------------------------------
// PDF EXPORTER
// Writes the Report to a file and returns the File.
// The writer lives in data/export/JourneyPdf.
// -----------------------------------------------------------------------------

internal suspend fun exportPdf(context: Context, doc: Report): File =
    JourneyPdf.write(context, doc)
