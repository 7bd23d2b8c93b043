/*
 * Names the kinds of game event; this order differs from EventPriority.
 */
package de.jaldetro.games.pandemic.model

enum class EventType {
    BREAKOUT,
    INFECTION,
    RESEARCH,
    MASK,
    DONATION,
    RIOT,
    NATURAL_DISASTER,
    LABORATORY_EXPLOSION,
    MASK_SABOTAGE,
    GENIUS_RESEARCH,
    GOOD_WEATHER
}
