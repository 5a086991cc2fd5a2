/*
 * Chooses what an avatar shows: the photo when there is one, else the name's initial on a colour
 * picked from the name, else the neutral style icon.
 */
package com.pellevio.app.domain

/** What an avatar circle shows. */
sealed class AvatarFace {
    object Photo : AvatarFace()
    data class Initial(val mark: Mark) : AvatarFace()
    object Neutral : AvatarFace()

    /** An initial and its background colour (ARGB); one name always gets the same colour. */
    data class Mark(val initial: String, val argb: Int)

    companion object {
        private val COLOURS = listOf(0xFF8FD3C8, 0xFFA9C8F5, 0xFFF5C98F, 0xFFE8A9C9, 0xFFC3B5F0, 0xFFB8E0A0)
            .map { it.toInt() }

        fun resolve(hasPhoto: Boolean, name: String?): AvatarFace {
            if (hasPhoto) return Photo
            val clean = name?.trim().orEmpty()
            val first = clean.firstOrNull { it.isLetterOrDigit() } ?: return Neutral
            return Initial(Mark(first.uppercase(), COLOURS[Math.floorMod(clean.lowercase().hashCode(), COLOURS.size)]))
        }
    }
}
