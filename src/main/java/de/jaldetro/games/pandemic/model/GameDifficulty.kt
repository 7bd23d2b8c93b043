/*
 * Lists the three difficulties, each holding a string resource ID for its key.
 */
package de.jaldetro.games.pandemic.model

import de.jaldetro.games.pandemic.R

@Suppress("unused")
enum class GameDifficulty(val value: Int) {
    EASY(R.string.easy_key),
    NORMAL(R.string.normal_key),
    HARD(R.string.hard_key)
}
