/*
 * Enumerates the game's lifecycle values: ACTIVE, GAME_OVER and SUBMITTED.
 */
package de.jaldetro.games.pandemic.model

enum class GameState {
    ACTIVE,
    GAME_OVER,
    SUBMITTED
}
