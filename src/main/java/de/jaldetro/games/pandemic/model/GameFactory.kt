/*
 * Creates a new game from a scenario and map model and stores it as the global Game.game, with all
 * the work done in the constructor. Difficulty scales city and connection revenue, starting money
 * and the number initially infected. Viruses and cities are read from JSON assets by name, and
 * connections are then linked to the built cities by name.
 */
package de.jaldetro.games.pandemic.model

import android.content.Context
import android.content.res.AssetManager
import android.util.Log
import de.jaldetro.games.pandemic.persistentModel.scenarioNameToFileBaseName
import de.jaldetro.games.pandemic.scenarioModel.CityConnectionModel
import de.jaldetro.games.pandemic.scenarioModel.CityModel
import de.jaldetro.games.pandemic.scenarioModel.MapModel
import de.jaldetro.games.pandemic.scenarioModel.ScenarioModel
import de.jaldetro.games.pandemic.scenarioModel.VirusModel
import java.util.Locale
import kotlin.random.Random

class GameFactory(
    private val assetManager: AssetManager,
    scenarioName: String,
    scenarioModel: ScenarioModel,
    mapModel: MapModel,
    difficulty: GameDifficulty,
    private val context: Context
) {
    init {
        // One modifier scales both city and connection revenue; a scenario modifier of 1.2 and a
        // difficulty factor of 0.5 give 0.6, so a revenue of 1000 becomes 600.
        val revenueModifier = calculateRevenueModifier(scenarioModel.revenueModifier, difficulty)
        val viruses = buildVirusList(scenarioModel.viruses)
        val cities = buildCityList(assetManager, mapModel.cities, revenueModifier)
        // Must run after the cities are built, since each connection looks up its two cities by
        // name and registers itself with them.
        val connections = buildCityConnections(mapModel.cityConnections, cities, revenueModifier)
        // The scenario whose file base name is custom_pandemic keeps its money as given; every
        // other scenario has it multiplied by the difficulty money factor and truncated.
        Game(
            difficulty = difficulty,
            scenarioName = scenarioModel.name,
            scenarioFileName = scenarioName,
            money = if (scenarioNameToFileBaseName(scenarioModel.name) == "custom_pandemic") scenarioModel.money else calculateMoney(
                scenarioModel.money,
                difficulty
            ),
            availableScientists = scenarioModel.availableScientists,
            breakoutPeriod = scenarioModel.breakoutPeriod,
            initiallyInfected = calculateInitiallyInfected(
                scenarioModel.initiallyInfected,
                difficulty
            ),
            cities = cities,
            cityConnections = connections,
            viruses = viruses,
            defaultZoomLevel = mapModel.defaultZoomLevel,
            defaultLongitude = mapModel.defaultLongitude,
            defaultLatitude = mapModel.defaultLatitude,
            latBounds1 = mapModel.latBounds1,
            latBounds2 = mapModel.latBounds2,
            map = mapModel.map
        ).also {
            // Replaces any earlier global game; getGame and the game property read this value.
            Game.game = it
        }
    }

    private fun calculateRevenueModifier(revenueModifier: Double, difficulty: GameDifficulty) =
        revenueModifier * getMoneyFactorForDifficulty(difficulty)

    private fun buildVirusList(viruses: List<String>): List<Virus> {
        // Holds the numbers 1 to n for n viruses; each virus draws one without replacement, so
        // three viruses get 1, 2 and 3 in some random order for their unknown names.
        val virusIndexes = mutableListOf<Int>().also { list ->
            (1..viruses.size).forEach { list.add(it) }
        }
        return viruses.map {
            buildVirus(JsonReader.readVirusModel(assetManager, "viruses/$it.json"), virusIndexes)
        }
    }

    private fun calculateInitiallyInfected(initiallyInfected: Long, difficulty: GameDifficulty) =
        (initiallyInfected * when (difficulty) {
            GameDifficulty.EASY -> GameMagic.DIFFICULTY_EASY_INITIALLY_INFECTED_FACTOR
            GameDifficulty.NORMAL -> GameMagic.DIFFICULTY_NORMAL_INITIALLY_INFECTED_FACTOR
            else -> GameMagic.DIFFICULTY_HARD_INITIALLY_INFECTED_FACTOR
        }).toLong()

    private fun buildVirus(virusModel: VirusModel, virusIndexes: MutableList<Int>): Virus {
        // The list is never empty here because it holds one number per virus, and an empty one
        // would make nextInt throw.
        val virusRandomIndex = Random.nextInt(0, virusIndexes.size)
        val virusIndex = virusIndexes[virusRandomIndex]
        virusIndexes.removeAt(virusRandomIndex)
        return Virus(
            name = virusModel.name,
            index = virusModel.index,
            unknownName = String.format(
                getPandemicResourcesManager().VIRUS_UNKNOWN_NAME,
                virusIndex
            ),
            virulenceLevel = virusModel.virulenceLevel,
            virulenceStartInDays = virusModel.virulenceStartInDays,
            virulenceDurationInDays = virusModel.virulenceDurationInDays,
            incubationTime = virusModel.incubationTime,
            duration = virusModel.duration,
            treatmentEfficiency = virusModel.treatmentEfficiency,
            deadliness = virusModel.deadliness,
            vaccinationCost = virusModel.vaccinationCost
        )
    }

    private fun buildCityList(
        assetManager: AssetManager,
        cities: List<String>,
        revenueModifier: Double
    ): List<City> {
        return cities.map {
            Log.i("SX_DEBUG", "Read $it")
            buildCity(JsonReader.readCityModel(assetManager, "cities/$it.json"), revenueModifier)
        }
    }

    /**
     * The display name comes from a string resource named by getCityNameKey; a missing key gives
     * identifier 0, and getString then throws. Revenue is scaled and truncated.
     */
    private fun buildCity(cityModel: CityModel, revenueModifier: Double) =
        City(
            cityModel.name,
            context.resources.getString(
                context.resources.getIdentifier(
                    getCityNameKey(cityModel.name),
                    "string",
                    context.packageName
                )
            ),
            cityModel.index,
            cityModel.population,
            cityModel.populationDensity,
            cityModel.hospitalCapacity,
            (cityModel.revenue * revenueModifier).toLong(),
            cityModel.longitude,
            cityModel.latitude,
            cityModel.morale
        )

    /**
     * Port-au-Prince becomes port_au_prince; accented letters other than í, é and á stay, and
     * Locale.ENGLISH keeps lowercasing independent of the device locale.
     */
    private fun getCityNameKey(name: String) = name
        .replace(" ", "_")
        .replace("'", "_")
        .replace("`", "_")
        .replace("í", "i")
        .replace("é", "e")
        .replace("á", "a")
        .replace("-", "_")
        .lowercase(Locale.ENGLISH)

    private fun calculateMoney(money: Long, difficulty: GameDifficulty) =
        (money * getMoneyFactorForDifficulty(difficulty)).toLong()

    private fun buildCityConnections(
        cityConnections: List<CityConnectionModel>,
        cities: List<City>,
        revenueModifier: Double
    ): List<CityConnection> {
        return cityConnections.map {
            it.dump()
            // Matches on the internal city name, taking the first match, and an unknown name
            // throws ModelException and aborts the build. Travellers stay as given.
            CityConnection(
                cities.firstOrNull { c -> c.name == it.cityA }
                    ?: throw ModelException("City ${it.cityA} not found!"),
                cities.firstOrNull { c -> c.name == it.cityB }
                    ?: throw ModelException("City ${it.cityB} not found!"),
                it.travellers,
                (it.revenue * revenueModifier).toLong()
            )
        }
    }
}
