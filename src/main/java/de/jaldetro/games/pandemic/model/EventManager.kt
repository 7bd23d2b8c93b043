/*
 * Collects events in insertion order and returns a copy sorted by priority ordinal, then city
 * name, then virus name, with nulls first.
 */
package de.jaldetro.games.pandemic.model

class EventManager {
    private val events = mutableListOf<Event>()
    var forceShow = true

    fun getEvents() =
        events.toList()
            .sortedWith(compareBy({ it.priority }, { it.city?.name }, { it.virus?.name }))

    fun clear() {
        events.clear()
    }

    fun addEvent(event: Event) {
        events.add(event)
    }

    fun gotEvents() = events.isNotEmpty()
}
