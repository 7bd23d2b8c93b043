/*
 * Holds four counters that split people by quarantine state and illness stage.
 */
package de.jaldetro.games.pandemic.model

class QuarantineStatus {
    var quarantinedInIncubationTime: Long = 0L
    var quarantinedInBed: Long = 0L
    var freeInIncubationTime: Long = 0L
    var freeInBed: Long = 0L
}
