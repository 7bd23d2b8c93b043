/*
 * Loads JSON text from app assets or from files under a given directory and maps it with Gson onto
 * scenario, map, virus, city, leaderboard and purchase-state model classes. Every reader follows
 * the same path: it opens a stream, reads the whole text through a reader that use closes, and
 * hands the string to a new Gson instance. Only the purchase-state reader checks the text before
 * parsing. The custom scenario reader and the purchase-state reader read from a directory instead
 * of the asset manager.
 */
package de.jaldetro.games.pandemic.model

import android.content.res.AssetManager

import com.google.gson.Gson

import de.jaldetro.games.pandemic.scenarioModel.CityModel
import de.jaldetro.games.pandemic.scenarioModel.MapModel
import de.jaldetro.games.pandemic.scenarioModel.MapsModel
import de.jaldetro.games.pandemic.scenarioModel.ScenarioModel
import de.jaldetro.games.pandemic.scenarioModel.ScenariosModel
import de.jaldetro.games.pandemic.scenarioModel.VirusModel
import de.jaldetro.games.pandemic.scenarioModel.VirusesModel

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

class JsonReader {

    companion object {

        /**
         * Substring that readPlayStoreStatusModel requires in the raw text before it will parse
         * it.
         */
        private const val PURCHASES : String = "purchases"
        private const val FILE_NOT_MATCHING_MODEL : String = "Read file does not match the model!"

        /**
         * The asset readers let the IOException from AssetManager.open pass through when itemFile
         * is not an asset path, and let Gson's JsonSyntaxException pass through for malformed
         * JSON.
         */
        fun readCityModel(assetManager: AssetManager, itemFile: String) : CityModel {
            val inputStream = assetManager.open(itemFile)
            // use closes the reader, and with it the asset stream, even when reading fails.
            val jsonString = inputStream.bufferedReader().use { it.readText() }
            return Gson().fromJson(jsonString, CityModel::class.java)
        }

        fun readVirusModel(assetManager: AssetManager, itemFile: String) : VirusModel {
            val inputStream = assetManager.open(itemFile)
            val jsonString = inputStream.bufferedReader().use { it.readText() }
            return Gson().fromJson(jsonString, VirusModel::class.java)
        }

        fun readScenarioModel(assetManager: AssetManager, itemFile: String) : ScenarioModel {
            val inputStream = assetManager.open(itemFile)
            val jsonString = inputStream.bufferedReader().use { it.readText() }
            return Gson().fromJson(jsonString, ScenarioModel::class.java)
        }

        /**
         * Reads a scenario from a file under filesDir rather than from assets; FileInputStream
         * throws FileNotFoundException when the file is absent.
         */
        fun readCustomScenarioModel(filesDir: File, itemFile: String) : ScenarioModel {
            val inputStream = FileInputStream(File(filesDir, itemFile))
            val jsonString = BufferedReader(InputStreamReader(inputStream)).use { it.readText() }
            return Gson().fromJson(jsonString, ScenarioModel::class.java)
        }

        fun readMapModel(assetManager: AssetManager, itemFile: String) : MapModel {
            val inputStream = assetManager.open(itemFile)
            val jsonString = inputStream.bufferedReader().use { it.readText() }
            return Gson().fromJson(jsonString, MapModel::class.java)
        }

        fun readScenariosModel(assetManager: AssetManager, itemFile: String) : ScenariosModel {
            val inputStream = assetManager.open(itemFile)
            val jsonString = inputStream.bufferedReader().use { it.readText() }
            return Gson().fromJson(jsonString, ScenariosModel::class.java)
        }

        fun readMapsModel(assetManager: AssetManager, itemFile: String) : MapsModel {
            val inputStream = assetManager.open(itemFile)
            val jsonString = inputStream.bufferedReader().use { it.readText() }
            return Gson().fromJson(jsonString, MapsModel::class.java)
        }

        fun readVirusesModel(assetManager: AssetManager, itemFile: String) : VirusesModel {
            val inputStream = assetManager.open(itemFile)
            val jsonString = inputStream.bufferedReader().use { it.readText() }
            return Gson().fromJson(jsonString, VirusesModel::class.java)
        }

        fun readLeaderboardModel(assetManager: AssetManager, itemFile: String) : LeaderboardModel {
            val inputStream = assetManager.open(itemFile)
            val jsonString = inputStream.bufferedReader().use { it.readText() }
            return Gson().fromJson(jsonString, LeaderboardModel::class.java)
        }

        /**
         * Takes itemFile before filesDir, the reverse of the order in readCustomScenarioModel.
         */
        fun readPlayStoreStatusModel(itemFile: String, filesDir: File) : PlayStoreStatusModel {
            val inputStream = FileInputStream(File(filesDir, itemFile))
            val jsonString = BufferedReader(InputStreamReader(inputStream)).use { it.readText() }

            // check, if this file stores model as we wanted it..
            if (!jsonString.contains(PURCHASES))
                // The exception is thrown before Gson runs, so text without the key never reaches
                // parsing. The check is a plain substring test, so "purchases" anywhere in the
                // text, even inside a value, lets the text through.
                throw Exception(FILE_NOT_MATCHING_MODEL)

            return Gson().fromJson(jsonString, PlayStoreStatusModel::class.java)
        }

    }

}
