/*
 * Builds the list of viruses whose breakout is known, with one row per virus. On every resume,
 * updateViruses sorts the game's viruses by the number in their unknown name and keeps those with
 * knownBreakout. addVirusToList turns each kept virus into a string map keyed by the companion
 * constants, summing per-city figures over game.cities. The maps go as an array to a fresh
 * VirusListAdapter. Figures that research has not yet revealed are set to UiGlobals.UNKNOWN_VALUE.
 */
package de.jaldetro.games.pandemic.ui

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.model.ResearchType
import de.jaldetro.games.pandemic.model.Virus
import de.jaldetro.games.pandemic.model.game
import de.jaldetro.games.pandemic.uiHelper.InGameActivityBase
import de.jaldetro.games.pandemic.uiHelper.VirusListAdapter

class VirusListActivity : InGameActivityBase() {
    /**
     * These values are the map keys of each row handed to VirusListAdapter, so each one must stay
     * distinct or one field overwrites another in the row map.
     */
    companion object {
        const val TAG = "VirusListActivity"
        const val VIRUS_NAME = "virusName"
        const val VIRUS_DISPLAY_NAME = "virusDisplayName"
        const val VIRUS_KEY = "virusKey"
        const val CURRENT_INFECTIONS = "current_infections"
        const val CURRENT_CONTAGIOUS = "current_contagious"
        const val CURRENT_DAY_INFECTIONS = "current_day_infections"
        const val TOTAL_INFECTIONS = "total_infections"
        const val DEATHS = "deaths"
        const val QUARANTINED = "quarantined"
        const val QUARANTINE_CAPACITY = "quarantine_capacity"
        const val ASSIGNED_SCIENTISTS = "assigned_scientists"
        const val RESEARCH_PROGRESS = "research_progress"
        const val DEADLINESS = "deadliness"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_virus_list)
    }

    override fun onResume() {
        super.onResume()

        // The whole list is rebuilt on every resume, so the rows show the game state current at
        // that moment.
        updateViruses()
    }

    override fun getHelpClassName(): String {
        return VirusListActivity::class.java.simpleName
    }

    private fun updateViruses() {
        val virusList = mutableListOf<Map<String, String>>()
        game.viruses.sortedBy {
            // The localized virus string and all spaces are stripped before parsing. If
            // R.string.virus is "Virus", then "Virus 10" becomes 10 and "Virus 2" becomes 2, so 10
            // sorts after 2 rather than before it as plain text would. Any other leftover text
            // makes toInt throw NumberFormatException.
            it.unknownName.replace(getString(R.string.virus),"").replace(" ","").toInt()
        }.forEach {
            // Viruses without a known breakout get no row at all.
            if (it.knownBreakout) {
                addVirusToList(it, virusList)
            }
        }

        val recyclerView = findViewById<RecyclerView>(R.id.virusList)
        recyclerView.setHasFixedSize(true)

        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        // A new adapter is set each time, replacing the rows from the previous resume.
        recyclerView.adapter = VirusListAdapter(virusList.toTypedArray(), this)
    }

    private fun addVirusToList(virus: Virus, virusList: MutableList<Map<String, String>>) {
        // This flag gates only the deadliness field below.
        val knowledgeAvailable = virus.research.detailsKnown()
        val currentVirus = HashMap<String, String>(2)
        currentVirus[VIRUS_KEY] = virus.name
        currentVirus[VIRUS_NAME] = virus.displayName
        currentVirus[VIRUS_DISPLAY_NAME] = virus.completeDisplayName
        currentVirus[CURRENT_INFECTIONS] = game.calculateSumOfKnownCurrentlyInfected(virus.name).toString()
        // The incidence key comes from the adapter's companion rather than this class.
        currentVirus[VirusListAdapter.CURRENT_INCIDENCE] = game.calculate7DaysIncidenceForVirus(virus.name).toString()
        // The contagious total is shown only once research can detect infections during
        // incubation.
        currentVirus[CURRENT_CONTAGIOUS] =
            if (virus.research.detectInIncubationTime()) {
                var sumContagious = 0L
                game.cities.forEach { sumContagious += it.getInfection(virus.name).contagious }
                sumContagious.toString()
            } else UiGlobals.UNKNOWN_VALUE

        // The totals use Long accumulators because they add up values over every city.
        var currentDayInfected = 0L
        game.cities.forEach { currentDayInfected += it.getCurrentDayKnownInfected(virus.name) }
        currentVirus[CURRENT_DAY_INFECTIONS] = currentDayInfected.toString()

        var quarantined = 0L
        game.cities.forEach { quarantined += it.getInfection(virus.name).quarantined }
        currentVirus[QUARANTINED] = quarantined.toString()

        var quarantinedCapacity = 0L
        game.cities.forEach { quarantinedCapacity += it.getInfection(virus.name).assignedQuarantineCapacity }
        currentVirus[QUARANTINE_CAPACITY] = quarantinedCapacity.toString()

        // The three scientist counts are always passed in the order knowledge, treatment, vaccine,
        // which the formatter's arguments must match.
        currentVirus[ASSIGNED_SCIENTISTS] = String.format(
            UiGlobals.RESEARCH_SCIENTISTS_FORMATTER,
            virus.research.getScientists(ResearchType.KNOWLEDGE),
            virus.research.getScientists(ResearchType.TREATMENT),
            virus.research.getScientists(ResearchType.VACCINE)
        )

        currentVirus[TOTAL_INFECTIONS] = game.calculateSumOfKnownTotalInfected(virus.name).toString()
        currentVirus[DEATHS] = game.getDeathToll(virus.name).toString()
        currentVirus[DEADLINESS] = if (knowledgeAvailable) String.format(UiGlobals.FLOAT_STAT_FORMATTER, virus.deadliness) else UiGlobals.UNKNOWN_VALUE
        // Each progress value is multiplied by UiGlobals.PERCENT_100 before formatting, in the
        // same knowledge, treatment, vaccine order.
        currentVirus[RESEARCH_PROGRESS] = String.format(
            UiGlobals.RESEARCH_PROGRESS_FORMATTER,
            virus.research.getProgress(ResearchType.KNOWLEDGE) * UiGlobals.PERCENT_100,
            virus.research.getProgress(ResearchType.TREATMENT) * UiGlobals.PERCENT_100,
            virus.research.getProgress(ResearchType.VACCINE) * UiGlobals.PERCENT_100
        )
        virusList.add(currentVirus)
    }
}
