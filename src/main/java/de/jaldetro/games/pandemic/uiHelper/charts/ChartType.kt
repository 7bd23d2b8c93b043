/*
 * Lists the three kinds of chart subject: map, virus and city.
 */
package de.jaldetro.games.pandemic.uiHelper.charts

enum class ChartType {
    MAP, VIRUS, CITY
}
