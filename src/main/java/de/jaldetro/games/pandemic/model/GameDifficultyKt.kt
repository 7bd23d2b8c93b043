/*
 * Maps a difficulty to its money and good-weather factors from GameMagic; both functions send any
 * value other than EASY or NORMAL to the HARD factor.
 */
@file:JvmName("GameDifficultyKt")

package de.jaldetro.games.pandemic.model

fun getMoneyFactorForDifficulty(difficulty: GameDifficulty) = when (difficulty) {
    GameDifficulty.EASY -> GameMagic.DIFFICULTY_EASY_MONEY_FACTOR
    GameDifficulty.NORMAL -> GameMagic.DIFFICULTY_NORMAL_MONEY_FACTOR
    else -> GameMagic.DIFFICULTY_HARD_MONEY_FACTOR
}

fun getGoodWeatherFactorForDifficulty(difficulty: GameDifficulty) = when (difficulty) {
    GameDifficulty.EASY -> GameMagic.DIFFICULTY_EASY_GOOD_WEATHER_FACTOR
    GameDifficulty.NORMAL -> GameMagic.DIFFICULTY_NORMAL_GOOD_WEATHER_FACTOR
    else -> GameMagic.DIFFICULTY_HARD_GOOD_WEATHER_FACTOR
}
