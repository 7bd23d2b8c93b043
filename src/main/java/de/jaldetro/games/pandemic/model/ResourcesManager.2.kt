package de.jaldetro.games.pandemic.model

import android.content.res.Resources

import de.jaldetro.games.pandemic.R

/**
 * Holds the single shared instance. It stays null until initializePandemicResourcesManager has
 * run.
 */
private          var pandemicResourcesManagerInstance : ResourcesManager? = null
/**
 * Throws NullPointerException if called before initialization. Use gotResourcesManager first when
 * that order is not certain.
 */
fun getPandemicResourcesManager()                     : ResourcesManager  =
                     pandemicResourcesManagerInstance !!
fun gotResourcesManager()                             : Boolean           =
                     pandemicResourcesManagerInstance != null

/**
 * Only the first call builds the instance. Later calls are ignored, so strings stay in the
 * language of the first Resources passed, even if the locale changes.
 */
fun initializePandemicResourcesManager(resources: Resources)
{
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
