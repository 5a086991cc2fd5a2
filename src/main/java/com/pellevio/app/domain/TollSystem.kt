/*
 * Enumerates toll-charging schemes, each with an optional pass label and a flag for plaza-level
 * data.
 */
package com.pellevio.app.domain

enum class TollSystem(val passName: String?, val hasPlazaData: Boolean) {
    FASTAG("FASTag annual pass", hasPlazaData = true),
    ETC("ETC", hasPlazaData = false),
    TAG("toll tag", hasPlazaData = false),
    VIGNETTE("vignette", hasPlazaData = false),
    NONE(null, hasPlazaData = false),
}
