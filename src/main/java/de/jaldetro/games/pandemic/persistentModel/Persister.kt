/*
 * Loads scenario, map and virus definitions from the app's assets and turns a scenario name into
 * the file names it uses on disk and in assets. Starting a new game reads a scenario model, checks
 * its version against SCENARIO_VERSION, reads its map, builds a GameFactory and then starts the
 * package-level game. Loading reads a saved game file from a directory and runs its text through
 * PersisterHelper before Gson parses it. It then checks the versions of both the save and its
 * scenario, rebuilds the factory and hands the saved model to game.loadGame. In both paths a
 * GameFactory is constructed before game is called.
 */
package de.jaldetro.games.pandemic.persistentModel

import android.content.Context
import android.content.res.AssetManager
import android.content.res.Resources
import android.util.Log
import com.google.gson.Gson
import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.model.GameDifficulty
import de.jaldetro.games.pandemic.model.GameFactory
import de.jaldetro.games.pandemic.model.JsonReader
import de.jaldetro.games.pandemic.model.ModelException
import de.jaldetro.games.pandemic.model.game
import de.jaldetro.games.pandemic.scenarioModel.MapConfigurationModel
import de.jaldetro.games.pandemic.scenarioModel.MapModel
import de.jaldetro.games.pandemic.scenarioModel.ScenarioConfigurationModel
import de.jaldetro.games.pandemic.scenarioModel.ScenarioModel
import de.jaldetro.games.pandemic.scenarioModel.VirusConfigurationModel
import de.jaldetro.games.pandemic.scenarioModel.VirusModel
import de.jaldetro.games.pandemic.ui.UiGlobals
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.Locale

private const val GEO_JSON_FILES_PATH = "geoJSON/"
/**
 * Saved games and scenario files must both carry exactly this string; the checks use plain string
 * equality, so "1.00" would be rejected.
 */
const val SCENARIO_VERSION = "1.0"
private const val JSON_EXTENSION = ".json"
private const val PANDEMIC_EXTENSION = ".pandemic"

fun getListOfScenarios(assetManager: AssetManager): List<ScenarioConfigurationModel> {
    return JsonReader.readScenariosModel(assetManager, "scenarios/scenarios.json").scenarios
}

fun getListOfMaps(assetManager: AssetManager): List<MapConfigurationModel> {
    return JsonReader.readMapsModel(assetManager, "scenarios/maps.json").maps
}

fun getListOfViruses(assetManager: AssetManager): List<VirusConfigurationModel> {
    return JsonReader.readVirusesModel(assetManager, "viruses/viruses.json").viruses
}

/**
 * The virus name is used verbatim as the file base name, so "flu" reads "viruses/flu.json"; unlike
 * scenario names, it is neither lowercased nor stripped of spaces.
 */
fun getVirusModel(assetManager: AssetManager, virus: String): VirusModel {
    return JsonReader.readVirusModel(assetManager, "viruses/${virus}.json")
}

/**
 * Only tests that the file exists; it says nothing about whether the save can be parsed or is
 * version-compatible.
 */
fun savedGameExists(directory: File, scenarioName: String): Boolean {
    val gameFile = getGameFile(directory, scenarioName)
    return gameFile.exists()
}


fun startNewGame(scenarioName: String, difficulty: GameDifficulty, context: Context) {
    val scenarioFilePath = getScenarioFilePath(scenarioName)
    // Custom scenarios are read from the app's files directory under their saved-game file name,
    // with the .pandemic extension; built-in ones are read from assets under scenarios/.
    val scenarioModel: ScenarioModel =
        if (UiGlobals.isGameCustom(scenarioName))
            JsonReader.readCustomScenarioModel(context.filesDir, scenarioNameToSavedGameFileName(scenarioName))
        else
            JsonReader.readScenarioModel(context.assets, scenarioFilePath)
    Log.i("SX_DEBUG", "Scenario model revenue modifier: ${scenarioModel.revenueModifier}")
    // Rejects the scenario before any map is read or factory built.
    if (scenarioModel.scenarioVersion != SCENARIO_VERSION)
        throw ModelException("Game cannot be started! Scenario version is not compatible! Scenario file version: " +
                "${scenarioModel.scenarioVersion}, expected version: ${SCENARIO_VERSION}.")
    Log.i("SX_DEBUG", "Read map: ${scenarioModel.map}")
    val mapModel: MapModel = JsonReader.readMapModel(context.assets, scenarioModel.map)
    // The factory object itself is not kept; the next line works through the package-level game,
    // so this construction must come first.
    GameFactory(context.assets, scenarioName, scenarioModel, mapModel, difficulty, context)
    game.start()
}

fun loadGame(resources: Resources, directory: File, scenarioName: String, context: Context) {
    // Throws if the save file is missing, because FileInputStream fails on an absent file;
    // savedGameExists can be checked first.
    val persistentModel = getGameModelFromFile(directory, scenarioName)
    if (persistentModel.scenarioVersion != SCENARIO_VERSION)
        throw ModelException("Game cannot be loaded! Scenario version is not compatible! Saved game scenario version: " +
                "${persistentModel.scenarioVersion}, expected version: ${SCENARIO_VERSION}.")
    persistentModel.apply {
        val isCustomScenario = UiGlobals.isGameCustom(scenarioName)
        // Built-in games look up the scenario by the name stored in the save, while custom games
        // use the caller's name; either way the result is an asset path under scenarios/.
        val scenarioFilePath = getScenarioFilePath(if (!isCustomScenario) persistentModel.scenarioName else scenarioName)
        val persistentScenarioModel = JsonReader.readScenarioModel(context.assets, scenarioFilePath)
        if (persistentScenarioModel.scenarioVersion != SCENARIO_VERSION)
            throw ModelException("Game cannot be loaded! Scenario version is not compatible! Scenario file version: " +
                    "${persistentScenarioModel.scenarioVersion}, expected version: ${SCENARIO_VERSION}.")
        var mapFilePath = persistentScenarioModel.map
        if (isCustomScenario) {
            // Custom scenarios take their map and viruses from the saved game
            mapFilePath = persistentModel.map.replace(GEO_JSON_FILES_PATH, "")
            // Overwrites the scenario's virus list in place with the saved viruses' names, in
            // their saved order.
            persistentScenarioModel.viruses = getCustomScenarioViruses(persistentModel.viruses)
        }
        val mapModel = JsonReader.readMapModel(context.assets, mapFilePath)
        // Difficulty is restored by enum name, so GameDifficulty.valueOf throws
        // IllegalArgumentException if the stored text matches no constant.
        GameFactory(
            context.assets,
            persistentModel.scenarioName,
            persistentScenarioModel,
            mapModel,
            GameDifficulty.valueOf(persistentModel.difficultyType),
            context
        )
        // A false result means the saved state could not be applied, and the exception carries the
        // localized incompatible_saved_game text.
        if (!game.loadGame(persistentModel)) {
            val exceptionMessage = resources.getString(R.string.incompatible_saved_game)
            throw ModelException(exceptionMessage)
        }
    }
}

/**
 * Maps each saved virus to its name and keeps the order; an empty list gives an empty list.
 */
private fun getCustomScenarioViruses(viruses: List<PersistentVirusModel>): List<String> {
    val result = mutableListOf<String>()
    for (virus in viruses)
        result.add(virus.name)
    return result
}

private fun getGameModelFromFile(directory: File, scenarioName: String): PersistentGameModel {
    val gameFile = getGameFile(directory, scenarioName)
    // use closes the reader, and through it the file stream, even when reading throws.
    val persistentStr = BufferedReader(
        InputStreamReader(FileInputStream(gameFile))
    ).use { it.readText() }
    // Gson parses the string that PersisterHelper returns, not the file text as written.
    val compatibleJson = PersisterHelper.getGameEngineCompatibleVersion(persistentStr)
    return Gson().fromJson<PersistentGameModel>(compatibleJson, PersistentGameModel::class.java)
}

fun getGameFile(directory: File, scenarioName: String): File {
    return File(directory, scenarioNameToSavedGameFileName(scenarioName))
}

/**
 * Example: "North America" becomes "north_america.pandemic".
 */
fun scenarioNameToSavedGameFileName(scenarioName: String): String {
    return scenarioNameToFileBaseName(scenarioName) + PANDEMIC_EXTENSION
}

/**
 * Example: "North America" becomes "scenarios/north_america.json", which callers pass to readers
 * that take asset paths.
 */
fun getScenarioFilePath(scenarioName: String): String {
    return "scenarios/${scenarioNameToScenarioFileName(scenarioName)}"
}

private fun scenarioNameToScenarioFileName(scenarioName: String): String {
    return scenarioNameToFileBaseName(scenarioName) + JSON_EXTENSION
}

/**
 * Replaces each space with an underscore and lowercases with the English locale, so the result
 * does not depend on the device's language setting.
 */
fun scenarioNameToFileBaseName(scenarioName: String): String {
    return scenarioName
        .replace(" ", "_")
        .lowercase(Locale.ENGLISH)
}
