/*
 * Holds one statistics row, a Long value keyed by day, city, virus and type, with id defaulting to
 * 0.
 */
package de.jaldetro.games.pandemic.database.entity

data class Statistics(val            id:            Int = 0,
                      val            day:           Int,
                      val            city:          Int,
                      val            virus:         Int,
                      val            type:          Int,
                      val            value:         Long)
