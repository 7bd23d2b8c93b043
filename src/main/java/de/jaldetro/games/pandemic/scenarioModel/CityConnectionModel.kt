/*
 * Holds a link between two named cities with its traveller count and revenue; dump logs it at
 * debug level.
 */
package de.jaldetro.games.pandemic.scenarioModel

import android.util.Log

class CityConnectionModel(val cityA: String, val cityB: String, val travellers: Long, val revenue: Long) {
    fun dump() {
        Log.d(TAG, "$cityA <-> $cityB ($travellers travellers)")
    }

    companion object {
        const val TAG = "CityConnectionModel"
    }
}
