/*
 * The report Surface as PDF pages, written by hand: android.graphics.pdf.PdfDocument has no
 * native side under Robolectric. Each page is a content stream; text is set in the standard
 * Helvetica fonts (WinAnsi, not embedded; characters outside it are dropped, ₹ and → spelled out);
 * shapes are filled and stroked paths, curves as Béziers or short segments; raster pictures become
 * deflated image objects with a soft mask for their transparency. Colours with an alpha are mixed
 * with the white page. Coordinates are in points from the top-left corner, as the blocks draw.
 */
package com.pellevio.app.data.export

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.pellevio.app.core.Profile
import com.pellevio.app.data.export.report.Face
import com.pellevio.app.data.export.report.Surface
import com.pellevio.app.data.export.report.TextStyle
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import java.text.Normalizer
import java.util.Locale
import java.util.zip.DeflaterOutputStream
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.sin

/** PDF pages of [width] by [height] points; [bytes] gives the finished document. */
internal class PdfSurface(private val context: Context, val width: Float, val height: Float) : Surface {

    /**
     * One embedded picture: w×h RGB triples, plus an optional one-byte-per-pixel alpha mask that
     * is null when every pixel is fully opaque.
     */
    private class Img(val w: Int, val h: Int, val rgb: ByteArray, val alpha: ByteArray?)

    /**
     * Each page is a content stream kept as text. The list starts with one page so drawing can
     * begin at once, and page points at the stream now receiving operators.
     */
    private val pages = mutableListOf(StringBuilder())
    private var page = pages[0]
    /**
     * Images are shared by all pages. bytes() writes them in list order, so the image at index i
     * is named /Im i in every page's resources.
     */
    private val images = mutableListOf<Img>()
    /**
     * Maps a picture name, or "mark" plus its alpha, to its image index so a drawable is decoded
     * and embedded once. A stored null is treated as absent by getOrPut, so a missing drawable is
     * looked up again on the next call.
     */
    private val named = HashMap<String, Int?>()

    val pageCount: Int get() = pages.size

    /**
     * Appends a page and makes it current; later drawing lands there until onPage switches back.
     */
    fun newPage() { page = StringBuilder().also { pages.add(it) } }

    /** Draws on page [index] again (0-based), e.g. for the page footers. */
    fun onPage(index: Int) { page = pages[index] }

    /**
     * Adds the Helvetica widths (per 1000 em), scales them by size, then adds tracking per
     * character. For example, "Hi" regular at size 10 gives (722 + 222) × 10 / 1000 = 9.44, plus
     * tracking × 10 × 2.
     */
    override fun measure(text: String, style: TextStyle): Float {
        val t = encode(text)
        val widths = if (bold(style)) BOLD else REGULAR
        return t.sumOf { width(it, widths) } * style.size / 1000f + style.tracking * style.size * t.length
    }

    override fun text(text: String, x: Float, baseline: Float, style: TextStyle) {
        // Text that encodes to nothing writes no text object at all.
        val t = encode(text).ifEmpty { return }
        // F1 and F2 are the names bytes() gives the regular and bold font objects in the shared
        // resources.
        page.append("BT /").append(if (bold(style)) "F2 " else "F1 ").append(n(style.size)).append(" Tf ")
        colour(style.color, "rg")
        // Tc applies the same per-character tracking that measure adds. Tm places the baseline
        // with y flipped, because PDF's origin is the bottom-left corner.
        page.append(n(style.tracking * style.size)).append(" Tc 1 0 0 1 ").append(n(x)).append(' ')
            .append(n(height - baseline)).append(" Tm (")
        // Parentheses and backslashes are escaped inside the literal string. encode already made
        // each char a single byte.
        t.forEach { if (it == '(' || it == ')' || it == '\\') page.append('\\'); page.append(it) }
        page.append(") Tj ET\n")
    }

    override fun rect(l: Float, t: Float, r: Float, b: Float, color: Int, radius: Float) {
        // Fill colour is set on every call, so this needs no q/Q save.
        colour(color, "rg"); round(l, t, r, b, radius); page.append("f\n")
    }

    override fun strokeRect(l: Float, t: Float, r: Float, b: Float, color: Int, width: Float, radius: Float) {
        // q/Q keep this stroke colour and width from leaking into later drawing.
        page.append("q "); colour(color, "RG"); page.append(n(width)).append(" w ")
        round(l, t, r, b, radius); page.append("S Q\n")
    }

    /**
     * A circle is a rounded square with radius r. round clamps r to half the side, so the outline
     * becomes four Bézier quarter arcs.
     */
    override fun circle(cx: Float, cy: Float, r: Float, color: Int) = rect(cx - r, cy - r, cx + r, cy + r, color, r)

    override fun strokeCircle(cx: Float, cy: Float, r: Float, color: Int, width: Float) =
        strokeRect(cx - r, cy - r, cx + r, cy + r, color, width, r)

    override fun arc(cx: Float, cy: Float, r: Float, startDeg: Float, sweepDeg: Float, color: Int, width: Float) {
        // Splits the arc into segments of at most 4 degrees, with at least 2. A 90° sweep gives
        // ceil(22.5) = 23 steps and 24 points. With y pointing down, a positive sweep runs
        // clockwise on the page.
        val steps = ceil(Math.abs(sweepDeg) / 4f).toInt().coerceAtLeast(2)
        val pts = FloatArray((steps + 1) * 2)
        for (i in 0..steps) {
            val a = Math.toRadians((startDeg + sweepDeg * i / steps).toDouble())
            pts[i * 2] = cx + r * cos(a).toFloat(); pts[i * 2 + 1] = cy + r * sin(a).toFloat()
        }
        path(pts, color, width, cap = 0)
    }

    override fun line(x1: Float, y1: Float, x2: Float, y2: Float, color: Int, width: Float, dash: Float) {
        page.append("q ")
        // Dashes and gaps have equal length, with phase 0.
        if (dash > 0f) page.append('[').append(n(dash)).append(' ').append(n(dash)).append("] 0 d ")
        colour(color, "RG")
        page.append(n(width)).append(" w ").append(n(x1)).append(' ').append(n(height - y1)).append(" m ")
            .append(n(x2)).append(' ').append(n(height - y2)).append(" l S Q\n")
    }

    /**
     * Polylines get round caps; arcs use butt caps (0).
     */
    override fun polyline(pts: FloatArray, color: Int, width: Float) = path(pts, color, width, cap = 1)

    override fun polygon(pts: FloatArray, color: Int) {
        // At least three points are needed. h closes the path before the fill.
        if (pts.size < 6) return
        colour(color, "rg"); moves(pts); page.append("h f\n")
    }

    override fun picture(name: String, l: Float, t: Float, w: Float, h: Float, mirrored: Boolean): Boolean {
        // The resource name is "art_" plus the name with hyphens turned into underscores, so
        // "city-map" looks up art_city_map. When the resource is missing or unreadable, the method
        // returns false.
        val i = named.getOrPut(name) { drawable("art_" + name.replace('-', '_'))?.let { add(it, 1f) } } ?: return false
        place(i, l, t, w, h, mirrored)
        return true
    }

    override fun mark(l: Float, t: Float, size: Float, alpha: Float): Boolean {
        // Alpha is baked into the image's mask, so each distinct alpha embeds its own copy of the
        // mark.
        val i = named.getOrPut("mark $alpha") { drawable("ic_koode_mark")?.let { add(it, alpha) } } ?: return false
        place(i, l, t, size, size, false)
        return true
    }

    override fun avatar(cx: Float, cy: Float, r: Float): Boolean {
        // The profile photo is decoded at four times the radius in pixels. Without a photo, a
        // drawable named after the avatar style is used instead; either one is clipped to a circle
        // through image's radius.
        val photo = Profile.photoPath(context)?.let { Profile.decodePhoto(it, (r * 4).toInt()) }
        val bmp = photo ?: drawable("ic_avatar_" + Profile.avatarStyle(context).name.lowercase(Locale.ROOT)) ?: return false
        return image(bmp, cx - r, cy - r, r * 2, r * 2, r)
    }

    override fun image(image: Any, l: Float, t: Float, w: Float, h: Float, radius: Float): Boolean {
        // Only a Bitmap is accepted. Every call embeds a new image, even for the same bitmap.
        val i = (image as? Bitmap)?.let { add(it, 1f) } ?: return false
        // W n sets the rounded rectangle as the clip without painting it. The surrounding q/Q ends
        // the clip after the image.
        page.append("q "); round(l, t, l + w, t + h, radius); page.append("W n\n")
        place(i, l, t, w, h, false)
        page.append("Q\n")
        return true
    }

    /** The whole document. */
    fun bytes(): ByteArray {
        // An object's number is its index plus one, and the local add returns that number. For a
        // stream, dropLast(2) removes the closing ">>" so /Length can be inserted before it.
        val objs = ArrayList<ByteArray>()
        fun add(dict: String, stream: ByteArray? = null): Int {
            val out = ByteArrayOutputStream()
            out.write((if (stream == null) dict else dict.dropLast(2) + "/Length ${stream.size} >>").latin1())
            stream?.let { out.write("\nstream\n".latin1()); out.write(it); out.write("\nendstream".latin1()) }
            objs.add(out.toByteArray())
            return objs.size
        }
        // The catalog is object 1. Object 2 is left empty for the page tree, which both the
        // catalog and every page point to; it is filled in once the page objects exist.
        add("<< /Type /Catalog /Pages 2 0 R >>")
        objs.add(ByteArray(0))
        // The fonts become objects 3 and 4. Their WinAnsiEncoding matches the bytes that encode
        // produces.
        val f1 = add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>")
        val f2 = add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>")
        val xobjects = images.mapIndexed { i, img ->
            val size = "/Width ${img.w} /Height ${img.h} /BitsPerComponent 8 /Filter /FlateDecode"
            // The mask object is written first so the colour image can point to it through /SMask.
            val mask = img.alpha?.let { add("<< /Type /XObject /Subtype /Image $size /ColorSpace /DeviceGray >>", deflate(it)) }
            val obj = add("<< /Type /XObject /Subtype /Image $size /ColorSpace /DeviceRGB " +
                (mask?.let { "/SMask $it 0 R " } ?: "") + ">>", deflate(img.rgb))
            "/Im$i $obj 0 R"
        }
        // A single resources dictionary lists every font and image and is shared by all pages.
        val resources = "<< /Font << /F1 $f1 0 R /F2 $f2 0 R >> /XObject << ${xobjects.joinToString(" ")} >> >>"
        val kids = pages.map {
            val content = add("<< >>", it.toString().latin1())
            add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${n(width)} ${n(height)}] /Resources $resources /Contents $content 0 R >>")
        }
        objs[1] = "<< /Type /Pages /Kids [${kids.joinToString(" ") { "$it 0 R" }}] /Count ${kids.size} >>".latin1()

        val out = ByteArrayOutputStream()
        // The second line is a comment of high bytes that marks the file as binary.
        out.write("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n".latin1())
        // Each offset is taken before its object is written, because the xref table needs every
        // object's starting byte.
        val offsets = objs.mapIndexed { i, body ->
            out.size().also { out.write("${i + 1} 0 obj\n".latin1()); out.write(body); out.write("\nendobj\n".latin1()) }
        }
        val xref = out.size()
        // Entry 0 is the free-list head. Every entry is exactly 20 bytes, including the newline.
        out.write("xref\n0 ${objs.size + 1}\n0000000000 65535 f \n".latin1())
        offsets.forEach { out.write(String.format(Locale.ROOT, "%010d 00000 n \n", it).latin1()) }
        out.write("trailer\n<< /Size ${objs.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n".latin1())
        return out.toByteArray()
    }

    private fun path(pts: FloatArray, color: Int, width: Float, cap: Int) {
        // Fewer than two points draw nothing. J sets the cap style, and 1 j gives round joins.
        if (pts.size < 4) return
        page.append("q ").append(cap).append(" J 1 j "); colour(color, "RG"); page.append(n(width)).append(" w ")
        moves(pts); page.append("S Q\n")
    }

    private fun moves(pts: FloatArray) {
        for (i in 0 until pts.size / 2) {
            // The first point moves; every later point draws a line. y is flipped to PDF's
            // bottom-up axis.
            page.append(n(pts[i * 2])).append(' ').append(n(height - pts[i * 2 + 1])).append(if (i == 0) " m " else " l ")
        }
    }

    /** A rectangle with corners rounded by [radius], as a path (top-down coordinates in). */
    private fun round(l: Float, t: Float, r: Float, b: Float, radius: Float) {
        // The radius is clamped to half the shorter side: a 100×20 box with radius 15 gets rr =
        // 10.
        val rr = minOf(radius, (r - l) / 2, (b - t) / 2)
        val x0 = l; val x1 = r; val y0 = height - b; val y1 = height - t
        // With no radius, re takes the bottom-left corner and a positive width and height.
        if (rr <= 0f) { page.append("${n(x0)} ${n(y0)} ${n(x1 - x0)} ${n(y1 - y0)} re "); return }
        // 0.5523 is the usual Bézier factor for approximating a quarter circle.
        val k = 0.5523f * rr
        // The path starts on the bottom edge and runs counter-clockwise: right side, top, left
        // side, then closes.
        page.append("${n(x0 + rr)} ${n(y0)} m ${n(x1 - rr)} ${n(y0)} l ")
            .append("${n(x1 - rr + k)} ${n(y0)} ${n(x1)} ${n(y0 + rr - k)} ${n(x1)} ${n(y0 + rr)} c ${n(x1)} ${n(y1 - rr)} l ")
            .append("${n(x1)} ${n(y1 - rr + k)} ${n(x1 - rr + k)} ${n(y1)} ${n(x1 - rr)} ${n(y1)} c ${n(x0 + rr)} ${n(y1)} l ")
            .append("${n(x0 + rr - k)} ${n(y1)} ${n(x0)} ${n(y1 - rr + k)} ${n(x0)} ${n(y1 - rr)} c ${n(x0)} ${n(y0 + rr)} l ")
            .append("${n(x0)} ${n(y0 + rr - k)} ${n(x0 + rr - k)} ${n(y0)} ${n(x0 + rr)} ${n(y0)} c h ")
    }

    private fun place(i: Int, l: Float, t: Float, w: Float, h: Float, mirrored: Boolean) {
        // cm maps the image's unit square onto the box. Mirroring uses a negative x scale and
        // shifts the origin to l + w.
        val m = if (mirrored) "${n(-w)} 0 0 ${n(h)} ${n(l + w)}" else "${n(w)} 0 0 ${n(h)} ${n(l)}"
        page.append("q $m ${n(height - t - h)} cm /Im$i Do Q\n")
    }

    private fun colour(c: Int, op: String) {
        // The colour is ARGB, and alpha is mixed with the white page. 0x80FF0000 gives a ≈ 0.502,
        // so red = 1 and green = blue ≈ 0.498, written as "1 0.498 0.498 rg".
        val a = (c ushr 24) / 255f
        fun ch(shift: Int) = n(((c shr shift and 0xFF) * a + 255 * (1 - a)) / 255f)
        page.append(ch(16)).append(' ').append(ch(8)).append(' ').append(ch(0)).append(' ').append(op).append(' ')
    }

    /**
     * getIdentifier returns 0 for an unknown name. A failed decode also yields null.
     */
    private fun drawable(name: String): Bitmap? =
        context.resources.getIdentifier(name, "drawable", context.packageName).takeIf { it != 0 }
            ?.let { runCatching { BitmapFactory.decodeResource(context.resources, it) }.getOrNull() }

    /** Adds [bmp] as an image, its transparency scaled by [alpha]; null when its pixels can't be read. */
    private fun add(bmp: Bitmap, alpha: Float): Int? = runCatching {
        val px = IntArray(bmp.width * bmp.height)
        // getPixels fills ARGB ints. Each int is split into three colour bytes and an alpha scaled
        // by the alpha argument; toByte keeps the low 8 bits.
        bmp.getPixels(px, 0, bmp.width, 0, 0, bmp.width, bmp.height)
        val rgb = ByteArray(px.size * 3)
        val mask = ByteArray(px.size)
        px.forEachIndexed { i, p ->
            rgb[i * 3] = (p shr 16).toByte(); rgb[i * 3 + 1] = (p shr 8).toByte(); rgb[i * 3 + 2] = p.toByte()
            mask[i] = ((p ushr 24) * alpha).toInt().toByte()
        }
        // The mask is dropped only when every byte is 0xFF, which can happen only with alpha 1 and
        // an opaque bitmap.
        images.add(Img(bmp.width, bmp.height, rgb, mask.takeIf { m -> m.any { it != (-1).toByte() } }))
        images.lastIndex
    }.getOrNull()

    private companion object {
        // windows-1252 is the byte set behind PDF's WinAnsiEncoding.
        val WIN = Charset.forName("windows-1252")

        /** Helvetica and Helvetica-Bold advance widths (1/1000 em) of the characters 32..126. */
        val REGULAR = intArrayOf(
            278, 278, 355, 556, 556, 889, 667, 191, 333, 333, 389, 584, 278, 333, 278, 278,
            556, 556, 556, 556, 556, 556, 556, 556, 556, 556, 278, 278, 584, 584, 584, 556,
            1015, 667, 667, 722, 722, 667, 611, 778, 722, 278, 500, 667, 556, 833, 722, 778,
            667, 778, 722, 667, 611, 722, 667, 944, 667, 667, 611, 278, 278, 278, 469, 556,
            333, 556, 556, 500, 556, 556, 278, 556, 556, 222, 222, 500, 222, 833, 556, 556,
            556, 556, 333, 500, 278, 556, 500, 722, 500, 500, 500, 334, 260, 334, 584,
        )
        val BOLD = intArrayOf(
            278, 333, 474, 556, 556, 889, 722, 238, 333, 333, 389, 584, 278, 333, 278, 278,
            556, 556, 556, 556, 556, 556, 556, 556, 556, 556, 333, 333, 584, 584, 584, 611,
            975, 722, 722, 722, 722, 667, 611, 778, 722, 278, 556, 722, 611, 833, 722, 778,
            667, 778, 722, 667, 611, 722, 667, 944, 667, 667, 611, 333, 278, 333, 584, 556,
            333, 556, 611, 556, 611, 556, 333, 611, 611, 278, 278, 556, 278, 889, 611, 611,
            611, 611, 389, 556, 333, 611, 556, 778, 556, 556, 500, 389, 280, 389, 584,
        )

        // The HEAD face, or any weight of 600 or more, uses Helvetica-Bold.
        fun bold(style: TextStyle) = style.face == Face.HEAD || style.weight >= 600

        /** The text as WinAnsi codes, one char per byte. */
        fun encode(text: String): String = buildString {
            val enc = WIN.newEncoder()
            // Surrogates (such as emoji), control characters and anything windows-1252 can't
            // encode are dropped. Everything else becomes a char whose code is its single
            // windows-1252 byte, so '€' becomes char 0x80.
            for (ch in text) when {
                ch == '₹' -> append("Rs ")
                ch == '→' -> append("->")
                ch.isSurrogate() || ch < ' ' || !enc.canEncode(ch) -> Unit
                else -> append(String(ch.toString().toByteArray(WIN), Charsets.ISO_8859_1))
            }
        }

        // Printable ASCII reads the table. A few windows-1252 codes have fixed widths. Letters
        // from 0xC0 to 0xFF take the width of their base letter after NFD, so 'é' measures as 'e'
        // (556); anything else counts as 556.
        fun width(c: Char, widths: IntArray): Int = when (c.code) {
            in 32..126 -> widths[c.code - 32]
            0x85, 0x97 -> 1000
            0x95 -> 350
            0xA0, 0xB7 -> 278
            in 0xC0..0xFF -> Normalizer.normalize(c.toString(), Normalizer.Form.NFD)[0]
                .takeIf { it.code in 32..126 }?.let { widths[it.code - 32] } ?: 556
            else -> 556
        }

        // Prints up to three decimals without trailing zeros: 12.5 prints "12.5" and 3.0 prints
        // "3". Locale.ROOT keeps the decimal point, and a tiny negative value such as -0.0004
        // becomes "0" rather than "-0".
        fun n(v: Float): String =
            String.format(Locale.ROOT, "%.3f", v).trimEnd('0').trimEnd('.').let { if (it == "-0") "0" else it }

        // ISO-8859-1 writes each char from 0 to 255 as the same byte, so encoded text reaches the
        // stream unchanged.
        fun String.latin1() = toByteArray(Charsets.ISO_8859_1)

        // DeflaterOutputStream writes zlib data, which is the format FlateDecode reads.
        fun deflate(bytes: ByteArray): ByteArray =
            ByteArrayOutputStream().also { o -> DeflaterOutputStream(o).use { it.write(bytes) } }.toByteArray()
    }
}
