/*
 * A report ready to be written: its file name, the heading of its first page, its sections of
 * blocks and the line at the foot of every page.
 */
package com.pellevio.app.data.export.report

/** A report document; JourneyPdf lays its sections out over A4 pages. */
class Report(
    /** File name without the extension. */
    val fileName: String,
    val title: String,
    val subtitle: String,
    val sections: List<Section>,
    val footer: String,
) {
    /** Blocks under an optional heading; the heading keeps to the page of its first block. */
    class Section(val heading: String?, val blocks: List<Block>)
}
