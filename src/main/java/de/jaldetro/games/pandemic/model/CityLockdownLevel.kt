/*
 * Lists the five lockdown levels for a single city, each holding a string resource ID; list
 * resolves them into labels in declaration order, upper-cased with the device's default locale.
 */
package de.jaldetro.games.pandemic.model

import android.content.Context
import de.jaldetro.games.pandemic.R
import java.util.Locale

@Suppress("unused")
enum class CityLockdownLevel(val value: Int) {
    NONE(R.string.none),
    PREPARE(R.string.prepare),
    REDUCE(R.string.reduce),
    RESTRICT(R.string.restrict),
    LOCKDOWN(R.string.lockdown);

    companion object {
        fun list(context: Context): List<String> {
            val result = mutableListOf<String>()
            for (level: CityLockdownLevel in values()) {
                result.add(context.getString(level.value).uppercase(Locale.getDefault()))
            }
            return result
        }
    }
}
