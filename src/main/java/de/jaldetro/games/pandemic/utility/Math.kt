/*
 * Numeric helpers: a geometric series sum, a Double comparison within a tolerance, and a quadratic
 * hygiene modifier.
 */
package de.jaldetro.games.pandemic.utility

import kotlin.math.abs
import kotlin.math.pow

fun calculateGeometricSum(q: Double, n: Int): Double {
    // Closed form of q^0 + … + q^n, for example q = 2, n = 2 gives (8 − 1) / 1 = 7; q = 1 gives
    // 0/0, which is NaN.
    return (q.pow(n + 1) - 1) / (q - 1)
}

fun doubleEquals(d1: Double, d2: Double, epsilon: Double): Boolean {
    return abs(d1 - d2) <= epsilon
}

fun hygieneModifier(hygieneLevel: Double): Double {
    return 0.021 * hygieneLevel.pow(2) - 5 * hygieneLevel + 366
}
