/*
 * getGame and game throw if no game is set; gotGame checks first.
 */
@file:JvmName("GameKt")

package de.jaldetro.games.pandemic.model

fun getGame(): Game {
    return Game.game!!
}

@get:JvmName("game") val game get() = getGame()

fun gotGame() = Game.game != null
