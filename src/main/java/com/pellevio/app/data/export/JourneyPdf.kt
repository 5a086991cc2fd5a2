/*
 * Writes a Report as an A4 PDF under the app's files (files/reports/<name>.pdf): a heading with
 * the brand mark on the first page, then each section's blocks top to bottom, starting a new page
 * when a block does not fit; every page gets a faint mark as watermark and a footer with its number.
 */
package com.pellevio.app.data.export

import android.content.Context
import com.pellevio.app.data.export.report.Ink
import com.pellevio.app.data.export.report.Report
import com.pellevio.app.data.export.report.Type
import com.pellevio.app.data.export.report.fit
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The PDF writer of the reports. */
object JourneyPdf {
    private const val PAGE_W = 595f
    private const val PAGE_H = 842f
    private const val MARGIN = 40f
    /** The lowest a block may reach; the footer sits below it. */
    private const val BOTTOM = PAGE_H - 56f

    /** Writes [report] and returns its file, overwriting an earlier one of the same name. */
    suspend fun write(context: Context, report: Report): File = withContext(Dispatchers.IO) {
        val s = PdfSurface(context, PAGE_W, PAGE_H)
        val w = PAGE_W - MARGIN * 2
        s.mark(MARGIN, MARGIN, 30f)
        val title = Type.title.forText(report.title)
        s.text(s.fit(report.title, title, w - 42f), MARGIN + 42f, MARGIN + 16f, title)
        s.text(report.subtitle, MARGIN + 42f, MARGIN + 30f, Type.small)
        s.line(MARGIN, MARGIN + 44f, PAGE_W - MARGIN, MARGIN + 44f, Ink.RULE, 0.8f)
        var y = MARGIN + 58f
        for (section in report.sections) {
            section.blocks.forEachIndexed { i, block ->
                val head = if (i == 0 && section.heading != null) 22f else 0f
                val h = block.height(s, w)
                if (y + head + h > BOTTOM && y > MARGIN) { s.newPage(); y = MARGIN }
                if (head > 0f) { s.text(section.heading!!, MARGIN, y + 12f, Type.heading); y += head }
                block.draw(s, MARGIN, y, w)
                y += h
            }
        }
        for (p in 0 until s.pageCount) {
            s.onPage(p)
            s.mark(PAGE_W / 2 - 120f, PAGE_H / 2 - 120f, 240f, alpha = 0.05f)
            val number = "${p + 1} / ${s.pageCount}"
            s.text(s.fit(report.footer, Type.tiny, w - 60f), MARGIN, PAGE_H - 30f, Type.tiny)
            s.text(number, PAGE_W - MARGIN - s.measure(number, Type.tiny), PAGE_H - 30f, Type.tiny)
        }
        File(File(context.filesDir, "reports").apply { mkdirs() }, "${report.fileName}.pdf")
            .apply { writeBytes(s.bytes()) }
    }
}
