package com.pellevio.app.ui.screens

/** Which kind of PDF to export. */
enum class PdfKind { TIMELINE, MONEY }
