@file:JvmName("GameDifficultyKt")

package de.jaldetro.games.pandemic.model

/**
 * Any difficulty other than EASY or NORMAL takes the else branch, which is HARD.
 */
fun getMoneyFactorForDifficulty(difficulty: GameDifficulty) = when (difficulty) {
    GameDifficulty.EASY -> 2.5
    GameDifficulty.NORMAL -> 1.0
    else -> 0.5
}

fun getGoodWeatherFactorForDifficulty(difficulty: GameDifficulty) = when (difficulty) {
    GameDifficulty.EASY -> 0.09
    GameDifficulty.NORMAL -> 0.05
    else -> 0.01
}
