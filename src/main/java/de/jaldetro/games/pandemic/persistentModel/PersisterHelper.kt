/*
 * Rewrites saved-game text written by an older game engine. getGameEngineCompatibleVersion
 * extracts the engine version from the raw string and compares it with Game.currentGameEngine.
 * Only when the current engine is greater does it swap boolean lockdown and blocked entries for
 * integer lockdown values by plain text replacement. Otherwise the text is returned unchanged.
 */
package de.jaldetro.games.pandemic.persistentModel

import android.util.Log
import de.jaldetro.games.pandemic.model.Game
import de.jaldetro.games.pandemic.utility.Version

class PersisterHelper {
    companion object{
        private const val TAG = "PersisterHelper"

        /**
         * Marks where the version value begins, so the extractor skips past this key and its
         * opening quote.
         */
        private const val GAME_ENGINE_SEARCH_KEY = "gameEngineVersion\":\""
        private const val COMMA = ","
        // old values
        private const val CITY_LOCKED_DOWN_OLD = "\"lockdown\":false"
        private const val CITY_NOT_LOCKED_DOWN_OLD = "\"lockdown\":true"
        private const val CITY_CONNECTION_BLOCKED_OLD = "\"blocked\":true"
        private const val CITY_CONNECTION_UNBLOCKED_OLD = "\"blocked\":false"

        //new values
        private const val CITY_NOT_LOCKED_DOWN_NEW = "\"lockdown\":4"
        private const val CITY_LOCKED_DOWN_NEW = "\"lockdown\":0"
        private const val CITY_CONNECTION_BLOCKED_NEW = "\"lockdown\":3"
        private const val CITY_CONNECTION_UNBLOCKED_NEW = "\"lockdown\":0"

        fun getGameEngineCompatibleVersion(persistedData: String): String {
            val fileGameEngineVersion = getGameEngineVersionFromString(persistedData)
            return if (Game.currentGameEngine.isGreater(Version(fileGameEngineVersion))){
                Log.i(TAG, "Saved game file game engine is $fileGameEngineVersion  and it is smaller then ${Game.currentGameEngine}")

                applyLockdownConversion(persistedData)
            } else
                 persistedData
        }

        private fun getGameEngineVersionFromString(input: String): String{
            val startIndex = input.indexOf(GAME_ENGINE_SEARCH_KEY) + GAME_ENGINE_SEARCH_KEY.length
            val filteredInput = input.substring(startIndex, input.length)
            // Assumes the version is followed by a closing quote and then a comma. Example: after
            // the key, 1.2.0","... has its comma at index 6, so endIndex is 5 and the result is
            // 1.2.0.
            val endIndex = filteredInput.indexOf(COMMA) - 1 // -1 because of "

            return filteredInput.substring(0, endIndex)
        }

        /**
         * The four patterns use different old keys, so no replacement's output matches a later
         * pattern, and their order does not change the result.
         */
        private fun applyLockdownConversion(input: String): String{
            var result = input
            result = result.replace(CITY_LOCKED_DOWN_OLD, CITY_LOCKED_DOWN_NEW)
            result = result.replace(CITY_NOT_LOCKED_DOWN_OLD, CITY_NOT_LOCKED_DOWN_NEW)
            result = result.replace(CITY_CONNECTION_BLOCKED_OLD, CITY_CONNECTION_BLOCKED_NEW)
            result = result.replace(CITY_CONNECTION_UNBLOCKED_OLD, CITY_CONNECTION_UNBLOCKED_NEW)

            return result
        }
    }
}
