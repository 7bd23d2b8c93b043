/*
 * Lists the lockdown levels for a city connection, each holding a string resource ID; list turns
 * them into display labels in declaration order, which matches the ordinals.
 */
package de.jaldetro.games.pandemic.model

import android.content.Context
import de.jaldetro.games.pandemic.R

@Suppress("unused")
enum class CityConnectionLockdownLevel(val value: Int) {
    NONE(R.string.none),
    REDUCE(R.string.reduce),
    RESTRICT(R.string.restrict),
    LOCKDOWN(R.string.lockdown);

    companion object {
        fun list(context: Context): List<String> {
            val result = mutableListOf<String>()
            for (level: CityConnectionLockdownLevel in values()) {
                result.add(context.getString(level.value))
            }
            return result
        }
    }
}
