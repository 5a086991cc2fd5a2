/*
 * Stand-in for MapLibre's Style (see stubs/maplibre): only the builder that names a style URI.
 */
package org.maplibre.android.maps

class Style {
    class Builder {
        var uri: String? = null
            private set

        fun fromUri(uri: String): Builder = apply { this.uri = uri }
    }
}
