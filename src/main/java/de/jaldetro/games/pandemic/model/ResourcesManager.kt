/*
 * Loads the game's localized texts from Android string resources once and keeps them in a single
 * process-wide ResourcesManager instance. initializePandemicResourcesManager must run before any
 * call to getPandemicResourcesManager or the pandemicResourcesManager property. Both dereference
 * the shared nullable instance with !!, so they throw a NullPointerException while it is still
 * null. gotResourcesManager lets callers check that state first. Once the first initialization has
 * run, the stored strings never change, because later initialization calls return without reading
 * the Resources they are given.
 */
package de.jaldetro.games.pandemic.model

import android.content.res.Resources

import de.jaldetro.games.pandemic.R

/**
 * Immutable holder of already resolved texts. Every value is a String or, for CHART_HEADERS, a
 * String array, so nothing here refers back to Resources after construction. CHART_HEADERS holds
 * four entries in the order infected, recovered, dead, incidence, so index 2 gives the dead
 * header.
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

/**
 * Shared instance. It is null until the first initializePandemicResourcesManager call, and it is
 * private so that only that function assigns it.
 */
private          var pandemicResourcesManagerInstance : ResourcesManager? = null
fun getPandemicResourcesManager()                     : ResourcesManager  =
                     pandemicResourcesManagerInstance !!
/**
 * Without JvmName, this property's getter would compile to getPandemicResourcesManager() on the
 * JVM and clash with the function above. Both return the same instance.
 */
@get:JvmName("pandemicResourcesManager") val pandemicResourcesManager get() = getPandemicResourcesManager()
/**
 * True only after initialization, so callers can use it to avoid the NullPointerException thrown
 * by the accessors.
 */
fun gotResourcesManager()                             : Boolean           =
                     pandemicResourcesManagerInstance != null

/**
 * Takes Resources so that getString resolves each text for the configuration active at the moment
 * of the call.
 */
fun initializePandemicResourcesManager(resources: Resources)
{
    // The null check makes repeated calls harmless: a second call, for example one made after a
    // configuration change with other Resources, keeps the first texts. The arguments below are
    // positional, so each must stay in the same order as the ResourcesManager parameters. Swapping
    // two String arguments still compiles but attaches the texts to the wrong fields.
    if (pandemicResourcesManagerInstance == null) {
        // @formatter:off
        pandemicResourcesManagerInstance =
        ResourcesManager(
            resources.getString(R.string.virus_breakout_title),
            resources.getString(R.string.virus_breakout_message),
            resources.getString(R.string.virus_unknown_name),
            resources.getString(R.string.infection_event_title),
            resources.getString(R.string.infection_event_message),
            resources.getString(R.string.research_event_title),
            resources.getString(R.string.research_knowledge_event_message),
            resources.getString(R.string.research_treatment_event_message),
            resources.getString(R.string.research_vaccine_event_message),
            resources.getString(R.string.research_masks_event_message),
            resources.getString(R.string.event_donation_title),
            resources.getString(R.string.event_donation_message),
            resources.getString(R.string.event_riot_title),
            resources.getString(R.string.event_riot_message),
            resources.getString(R.string.chart_focused_value),
            arrayOf(
                    resources.getString(R.string.header_infected),
                    resources.getString(R.string.header_recovered),
                    resources.getString(R.string.header_dead),
                    resources.getString(R.string.header_incidence)
            ),
            resources.getString(R.string.daily_progress),
            resources.getString(R.string.money),
            resources.getString(R.string.todays_revenue),
            resources.getString(R.string.total_cost),
            resources.getString(R.string.research_cost),
            resources.getString(R.string.treatment_cost),
            resources.getString(R.string.quarantine_cost),
            resources.getString(R.string.lockdown_cost),
            resources.getString(R.string.mask_policy_cost),
            resources.getString(R.string.event_natural_disaster_title),
            resources.getString(R.string.event_natural_disaster_message),
            resources.getString(R.string.laboratory_explosion_title),
            resources.getString(R.string.laboratory_explosion_message),
            resources.getString(R.string.laboratory_explosion_message_single),
            resources.getString(R.string.laboratory_explosion_message_no_dead),
            resources.getString(R.string.genius_research_event_title),
            resources.getString(R.string.genius_research_mask_event_message),
            resources.getString(R.string.genius_research_knowledge_event_message),
            resources.getString(R.string.genius_research_treatment_event_message),
            resources.getString(R.string.genius_research_vaccine_event_message),
            resources.getString(R.string.good_weather_event_title),
            resources.getString(R.string.good_weather_event_message),
            resources.getString(R.string.mask_sabotage_event_title),
            resources.getString(R.string.mask_sabotage_event_message)
        )
        // @formatter:on
    }
}
