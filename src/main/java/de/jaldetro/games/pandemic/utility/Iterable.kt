/*
 * Sums a Long selector over any Iterable; empty input gives 0.
 */
package de.jaldetro.games.pandemic.utility

inline fun <T> Iterable<T>.sumByLong(selector: (T) -> Long): Long {
    var sum = 0L
    for (element in this) {
        sum += selector(element)
    }
    return sum
}
