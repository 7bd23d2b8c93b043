package de.jaldetro.games.pandemic.model

/**
 * Holds the display texts for events, charts and cost labels, all supplied once at construction.
 * Every parameter except CHART_HEADERS is a String without a default, so positional arguments that
 * swap two texts still compile. CHART_HEADERS is an Array, so any holder can still change its
 * elements.
 */
class ResourcesManager(
    val BREAKOUT_EVENT_TITLE: String,
    val BREAKOUT_EVENT_MESSAGE: String,
    val VIRUS_UNKNOWN_NAME: String,
    val INFECTION_EVENT_TITLE: String,
    val INFECTION_EVENT_MESSAGE: String,
    val RESEARCH_EVENT_TITLE: String,
    val RESEARCH_KNOWLEDGE_EVENT_MESSAGE: String,
    val RESEARCH_TREATMENT_EVENT_MESSAGE: String,
    val RESEARCH_VACCINE_EVENT_MESSAGE: String,
    val RESEARCH_MASK_EVENT_MESSAGE: String,
    val DONATION_EVENT_TITLE: String,
    val DONATION_EVENT_MESSAGE: String,
    val RIOT_EVENT_TITLE: String,
    val RIOT_EVENT_MESSAGE: String,
    val CHART_FOCUSED_VALUE: String,
    val CHART_HEADERS: Array<String>,
    val MAP_CHART_DESCRIPTION: String,
    val LABEL_AVAILABLE_MONEY: String,
    val LABEL_TODAY_REVENUE: String,
    val LABEL_TOTAL_COST: String,
    val LABEL_RESEARCH_COST: String,
    val LABEL_TREATMENT_COST: String,
    val LABEL_QUARANTINE_COST: String,
    val LABEL_LOCKDOWN_COST: String,
    val LABEL_MASK_POLICY_COST: String,
    val NATURAL_DISASTER_EVENT_TITLE: String,
    val NATURAL_DISASTER_EVENT_MESSAGE: String,
    val LABORATORY_EXPLOSION_EVENT_TITLE: String,
    val LABORATORY_EXPLOSION_EVENT_MESSAGE: String,
    val LABORATORY_EXPLOSION_EVENT_MESSAGE_SINGLE: String,
    val LABORATORY_EXPLOSION_EVENT_MESSAGE_NO_DEAD: String,
    val GENIUS_RESEARCH_EVENT_TITLE: String,
    val GENIUS_RESEARCH_MASK_EVENT_MESSAGE: String,
    val GENIUS_RESEARCH_KNOWLEDGE_EVENT_MESSAGE: String,
    val GENIUS_RESEARCH_TREATMENT_EVENT_MESSAGE: String,
    val GENIUS_RESEARCH_VACCINE_EVENT_MESSAGE: String,
    val GOOD_WEATHER_EVENT_TITLE: String,
    val GOOD_WEATHER_EVENT_MESSAGE: String,
    val MASK_SABOTAGE_EVENT_TITLE: String,
    val MASK_SABOTAGE_EVENT_MESSAGE: String
)
