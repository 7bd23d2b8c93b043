/*
 * Random helpers: rng(10) yields a multiplier from 0.90 to 1.10 in steps of 0.01, rngPercent gives
 * 0.00–1.00, and rngPositiveInt gives 0 up to max − 1.
 */
package de.jaldetro.games.pandemic.utility

fun rng(percent: Int) : Double {
    val rng = kotlin.random.Random.nextInt(-percent, percent + 1)

    return (100 + rng) / 100.0
}

fun rngPercent(): Double {
    return kotlin.random.Random.nextInt(0, 100 + 1) / 100.0
}

fun rngPositiveInt(max: Int): Int {
    return kotlin.random.Random.nextInt(0, max)
}
