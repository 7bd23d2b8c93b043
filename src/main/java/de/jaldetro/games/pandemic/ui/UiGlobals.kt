/*
 * Holds shared constants and helpers for the UI layer in a companion object, so callers reach them
 * as UiGlobals.X without an instance. The constants cover display limits, hex color strings, the
 * scenario, map and virus identifiers of pack I, format patterns, asset folder and file names, and
 * WebView base URLs. The three helpers show a long Snackbar, test whether a scenario name marks a
 * custom game, and pick a drawable from the player's purchase tier.
 */
package de.jaldetro.games.pandemic.ui

import android.view.View
import com.google.android.material.snackbar.Snackbar
import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.uiHelper.InAppPurchases

class UiGlobals {
  companion object {
    // display
    const val NULL_STRING = "null"
    const val CUSTOM_PANDEMIC = "custom_pandemic"
    const val MAX_SCIENTISTS_TO_HIRE = 20
    const val INCIDENCE_100K = 100000.0
    const val PERCENT_100 = 100

    // colors
    const val COLOR_RED = "#FF2D00"
    const val COLOR_ORANGE = "#FFA500"
    const val COLOR_GREEN = "#5DFF00"
    const val COLOR_YELLOW = "#EEFF24"

    // scenario list for pack I
    private const val AFRICAN_PANDEMIC = "african_pandemic"
    private const val BRAZILIAN_PANDEMIC = "brazilian_pandemic"
    private const val INDIAN_PANDEMIC = "indian_pandemic"
    private const val UNITED_STATES_PANDEMIC = "united_states_pandemic"
    val PACK_I_SCENARIOS = listOf(
            AFRICAN_PANDEMIC,
            BRAZILIAN_PANDEMIC,
            INDIAN_PANDEMIC,
            UNITED_STATES_PANDEMIC)

    // maps list for pack I
    private const val AFRICA = "africa"
    private const val BRAZIL = "brazil"
    private const val INDIA = "india"
    private const val UNITED_STATES_OF_AMERICA = "united_states_of_america"
    val PACK_I_MAPS = listOf(
            AFRICA,
            BRAZIL,
            INDIA,
            UNITED_STATES_OF_AMERICA)

    // viruses list for pack I
    private const val VEGGIE_BRAIN_PLAGUE = "veggie_brain_plague"
    private const val SX_43 = "sx_43"
    private const val SPACE_FLU = "space_flu"
    private const val BURSTING_INTESTINE_SYNDROME = "bursting_intestine_syndrome"
    val PACK_I_VIRUSES = listOf(
            VEGGIE_BRAIN_PLAGUE,
            SX_43,
            SPACE_FLU,
            BURSTING_INTESTINE_SYNDROME)

    // formatters
    const val FLOAT_STAT_FORMATTER = "%.5f"
    const val PERCENT_FORMATTER = "%.2f"
    /**
     * Three numbers with two decimals each, separated by slashes, e.g. 1.5, 2 and 3.25 become
     * "1.50/2.00/3.25".
     */
    const val RESEARCH_PROGRESS_FORMATTER = "%.2f/%.2f/%.2f"
    const val RESEARCH_SCIENTISTS_FORMATTER = "%d/%d/%d"

    // strings
    const val UNKNOWN_VALUE = "???"

    // paths
    const val MAPS_FILES_PATH = "maps"
    const val SCENARIO_FILES_PATH = "scenarios"
    const val HELP_FILES_PATH = "help"
    const val LEADERBOARDS = "leaderboards"

    // Json files
    const val SCENARIO_VERSION = "1.0"
    const val SCENARIOS_CONFIGURATION_FILE = "scenarios"
    const val PLAY_STORE_FILE_PATH = "play_store.json"
    const val VIRUSES_LIST_FILE = "viruses"

    // extensions
    const val JSON_EXTENSION = ".json"
    const val HTML_EXTENSION = ".html"

    // base paths for webView
    const val PANDEMIC_INTERNAL_WEB = "file:///"
    const val PANDEMIC_ASSETS = "file:///android_asset/"

    fun showMessage(view: View, message: String) {
      Snackbar.make(view, message, Snackbar.LENGTH_LONG)
        .setAction("Action", null).show()
    }

    fun isGameCustom(scenarioName: String): Boolean {
      // Exact, case-sensitive match, so "Custom_Pandemic" returns false.
      return scenarioName == CUSTOM_PANDEMIC
    }

    fun getBackground(inAppPurchases: InAppPurchases): Int {
      // Tiers are checked from gold down, so a player who qualifies for several gets the highest;
      // with none, the default foreground drawable is returned.
      return when {
        inAppPurchases.isGold() -> R.drawable.ic_pandemic_gold
        inAppPurchases.isSilver() -> R.drawable.ic_pandemic_silver
        inAppPurchases.isBronze() -> R.drawable.ic_pandemic_bronze
        else -> R.drawable.ic_pandemic_foreground
      }
    }
  }
}
