/*
 * Shows the game's events as a scrolling list of cards. Each event from the game's event manager
 * is flattened into a string map; SimpleAdapter binds its image, title and description entries to
 * the card views. The overridden getView reads the city and virus entries to show or hide buttons
 * that open the matching detail screens. A top-level function builds the intent that opens this
 * screen.
 */
package de.jaldetro.games.pandemic.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.SimpleAdapter
import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.model.Event
import de.jaldetro.games.pandemic.model.EventType
import de.jaldetro.games.pandemic.model.game
import de.jaldetro.games.pandemic.uiHelper.InGameActivityBase

class EventsActivity : InGameActivityBase() {

    override fun getHelpClassName(): String = EventsActivity::class.java.simpleName

    /**
     * Map keys shared by addEventToList and the adapter; only the first three are bound by
     * SimpleAdapter, the city and virus entries are read by hand in getView.
     */
    companion object {
        const val EVENT_IMAGE = "eventImage"
        const val EVENT_TITLE = "eventTitle"
        const val EVENT_DESCRIPTION = "eventDescription"
        const val EVENT_CITY = "cityName"
        const val EVENT_VIRUS = "virusName"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_events)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        initializeEventsList()
    }

    private fun initializeEventsList() {
        val eventList: MutableList<Map<String, String>> = mutableListOf()
        for (event in game.eventManager.getEvents()) {
            addEventToList(event, eventList)
        }

        val eventListAdapter = object : SimpleAdapter(this@EventsActivity, eventList,
                R.layout.event_card_view,
                arrayOf(EVENT_IMAGE, EVENT_TITLE, EVENT_DESCRIPTION),
                intArrayOf(R.id.eventImage, R.id.eventTitle, R.id.eventDescription)) {

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // The parent inflates or recycles the card and fills the bound fields. Because
                // cards are reused, both buttons below must have their visibility set on every
                // pass, or a button from an earlier event could show on this one.
                val listView = super.getView(position, convertView, parent)

                val cityButton = listView.findViewById<Button>(R.id.showCity)
                // getValue throws on a missing key, but addEventToList always stores both city and
                // virus, so an empty string is what marks "no city" here.
                val cityName = eventList[position].getValue(EVENT_CITY)
                if (!cityName.isNullOrEmpty()) {
                    cityButton.visibility = View.VISIBLE
                    cityButton.setOnClickListener {
                        startActivityWithoutSave(getCityDetailActivityIntent(this@EventsActivity, cityName))
                    }
                    // The label uses the game's display name, looked up by the stored city name.
                    cityButton.text = game.getCity(cityName).displayName
                } else {
                    cityButton.visibility = View.GONE
                }

                val virusName = eventList[position].getValue(EVENT_VIRUS)
                val virusButton = listView.findViewById<Button>(R.id.showVirus)
                virusButton.visibility = if (virusName.isNullOrEmpty()) View.GONE else View.VISIBLE
                // The listener is attached even when the button is gone; a gone view receives no
                // clicks, so it only fires for events that have a virus.
                virusButton.setOnClickListener {
                    startActivityWithoutSave(getVirusDetailsActivityIntent(this@EventsActivity, virusName))
                }
                if (!virusName.isNullOrEmpty()) {
                    virusButton.text = game.getVirus(virusName).displayName
                }

                // The image entry holds the drawable resource id as a string
                val eventImage = listView.findViewById<ImageView>(R.id.eventImage)
                eventImage.setImageResource(eventList[position].getValue(EVENT_IMAGE).toInt())

                return listView
            }
        }

        val listView = findViewById<ListView>(R.id.eventList)
        listView.adapter = eventListAdapter
    }

    private fun addEventToList(event: Event, eventList: MutableList<Map<String, String>>) {
        val item = HashMap<String, String>(2)
        item[EVENT_IMAGE] = getEventImage(event.type).toString()
        item[EVENT_TITLE] = event.title
        item[EVENT_DESCRIPTION] = event.description
        // The map holds only strings, so a missing city or virus is stored as "" rather than null.
        item[EVENT_CITY] = event.city?.name ?: ""
        item[EVENT_VIRUS] = event.virus?.name ?: ""
        eventList.add(item)
    }

    /**
     * Picks the card icon for an event type, for example RIOT gives ic_thief; any type not listed
     * falls back to ic_info.
     */
    private fun getEventImage(eventType: EventType): Int {
        return when (eventType) {
            EventType.BREAKOUT -> R.drawable.ic_breakout
            EventType.INFECTION -> R.drawable.ic_infection
            EventType.RESEARCH -> R.drawable.ic_research
            EventType.MASK -> R.drawable.ic_mask
            EventType.DONATION -> R.drawable.ic_donation
            EventType.RIOT -> R.drawable.ic_thief
            EventType.NATURAL_DISASTER -> R.drawable.ic_disaster
            EventType.LABORATORY_EXPLOSION -> R.drawable.ic_laboratory_explosive
            EventType.GENIUS_RESEARCH -> R.drawable.ic_nobel
            EventType.GOOD_WEATHER -> R.drawable.ic_sun
            EventType.MASK_SABOTAGE -> R.drawable.ic_vandalism
            else -> R.drawable.ic_info
        }
    }
}

/**
 * The intent carries no extras; the screen reads its events from the shared game state.
 */
fun getEventsActivityIntent(context: Context): Intent {
    return Intent(context, EventsActivity::class.java)
}
