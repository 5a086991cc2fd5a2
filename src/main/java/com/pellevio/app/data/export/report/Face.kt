package com.pellevio.app.data.export.report

/** The typefaces used by the report: one for headings, one for body text. */
enum class Face { HEAD, BODY }
