/*
 * Declaration order sets event sort order; BREAKOUT sorts first, INFECTION last.
 */
package de.jaldetro.games.pandemic.model

enum class EventPriority {
    BREAKOUT,
    RESEARCH,
    MASK,
    DONATION,
    RIOT,
    NATURAL_DISASTER,
    LABORATORY_EXPLOSION,
    MASK_SABOTAGE,
    GENIUS_RESEARCH,
    GOOD_WEATHER,
    INFECTION
}
