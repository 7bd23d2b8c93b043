/*
 * Holds an event's type, priority and texts, with an optional city and virus.
 */
package de.jaldetro.games.pandemic.model

class Event(
    @Suppress("unused")
    val type: EventType,
    val title: String,
    val description: String,
    val city: City? = null,
    val virus: Virus? = null,
    @Suppress("unused")
    val priority: EventPriority
)
