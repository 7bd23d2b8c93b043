/*
 * Kinds of research; Research keeps progress and assignments only for KNOWLEDGE, TREATMENT and
 * VACCINE.
 */
package de.jaldetro.games.pandemic.model

enum class ResearchType {
    KNOWLEDGE, TREATMENT, VACCINE, MASK
}
