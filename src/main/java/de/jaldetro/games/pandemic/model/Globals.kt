/*
 * Shared constants: path names for city and virus files, and RNG_PERCENT.
 */
package de.jaldetro.games.pandemic.model

class Globals {
    companion object {
        const val CITY_FILES_PATH = "cities"
        const val VIRUS_FILES_PATH = "viruses"

        const val RNG_PERCENT = 25
    }
}
