package de.jaldetro.games.pandemic

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import de.jaldetro.games.pandemic.TestSupport.onDb
import de.jaldetro.games.pandemic.TestSupport.app
import de.jaldetro.games.pandemic.TestSupport.waitFor
import de.jaldetro.games.pandemic.database.DatabaseHelper
import de.jaldetro.games.pandemic.database.databaseHelper
import de.jaldetro.games.pandemic.database.initializeDatabaseHelper
import de.jaldetro.games.pandemic.model.CityConnectionLockdownLevel
import de.jaldetro.games.pandemic.model.CityLockdownLevel
import de.jaldetro.games.pandemic.model.EventType
import de.jaldetro.games.pandemic.model.Game
import de.jaldetro.games.pandemic.model.GameDifficulty
import de.jaldetro.games.pandemic.model.GeneralResearch
import de.jaldetro.games.pandemic.model.ModelException
import de.jaldetro.games.pandemic.model.ResearchType
import de.jaldetro.games.pandemic.model.calculation.calculateInfected
import de.jaldetro.games.pandemic.model.game
import de.jaldetro.games.pandemic.persistentModel.PersistentGameModel
import de.jaldetro.games.pandemic.persistentModel.PersistentGeneralResearchModel
import de.jaldetro.games.pandemic.persistentModel.PersistentInfectionModel
import de.jaldetro.games.pandemic.persistentModel.PersistentResearchModel
import de.jaldetro.games.pandemic.persistentModel.getGameFile
import de.jaldetro.games.pandemic.persistentModel.loadGame
import de.jaldetro.games.pandemic.persistentModel.startNewGame
import de.jaldetro.games.pandemic.uiHelper.GameStarterHelper
import de.jaldetro.games.pandemic.utility.Version
import de.jaldetro.games.pandemic.utility.VersionException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules, saves and statistics, through the game's own classes as the app joins them. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {

    private val key = "european_pandemic"
    private val saveFile get() = getGameFile(app.filesDir, key)

    @Before
    fun reset() {
        DatabaseHelper.dbHelperInstance?.closeDatabase()
        Game.game = null
        saveFile.delete()
    }

    /** Next day: one short of the costs it is refused and nothing changes; at exactly the costs it
     *  advances, pays, saves and records the day (incidence per 100,000 on day 1 as on later days). */
    @Test
    fun nextDayRefusesWhenCostsExceedMoneyElseAdvancesPaysAndRecords() {
        val g = newGame()
        val v = g.viruses.first { it.knownBreakout }
        val dayOne = g.cities.map { it.getIncidenceOfVirus(v).toLong() }
        g.assignScientistsToResearch(v.name, 2, 0, 1)                // 2 * 50 + 100
        g.assignScientistsToInfection("Berlin", v.name, 1)            // 25
        g.getCity("Berlin").lockdown = CityLockdownLevel.LOCKDOWN   // 3,600,000 * 0.00003 = 108
        assertTrue(g.player.pay(g.player.money - 332))
        assertFalse(g.nextDay(app))
        assertEquals(1, g.day)
        assertEquals(332L, g.player.money)
        assertFalse(saveFile.exists())

        g.player.receiveFunds(1)
        assertTrue(g.nextDay(app))
        assertEquals(2, g.day)
        assertTrue(saveFile.exists())
        val events = g.eventManager.getEvents().map { it.type }
        // All money was paid: what is left is the day's revenue (a donation adds, a disaster lowers morale).
        if (EventType.DONATION in events || EventType.NATURAL_DISASTER in events)
            assertTrue(g.player.money >= g.calculateCurrentRevenue())
        else assertEquals(g.calculateCurrentRevenue(), g.player.money)

        waitForRows(g, 2)
        assertEquals(2, onDb { databaseHelper.getLastDay() })
        g.cities.forEachIndexed { i, city ->
            val incidence = onDb { databaseHelper.getCityDailyIncidence(city.index, v.index) }
            assertEquals(mapOf(1 to dayOne[i], 2 to city.getIncidenceOfVirus(v).toLong()),
                incidence.associate { it!!.day to it.value })
            val infected = onDb { databaseHelper.getCityDailyInfected(city.index, v.index) }
            assertEquals(city.getCurrentDayKnownInfected(v.name), infected.single { it!!.day == 2 }!!.value)
        }
    }

    /** Research, masks and treatment draw on one pool: more than free plus already assigned is
     *  refused, an assignment replaces the old one, and the total stays the same. */
    @Test
    fun scientistPoolsRefuseMoreThanAvailableAndAddUp() {
        val g = newGame()
        val v = g.viruses.first { it.knownBreakout }
        val free = { g.player.availableScientists }
        assertEquals(10, free())
        g.assignScientistsToResearch(v.name, 3, 2, 1)
        assertEquals(4, free())
        g.assignScientistsToResearch(v.name, 5, 5, 1)   // 11 > 4 + 6
        assertEquals(4, free())
        assertEquals(6, v.research.getTotalScientists())
        g.assignScientistsToResearch(v.name, 1, 0, 0)
        assertEquals(9, free())
        g.assignScientistsToMaskResearch(3)
        g.assignScientistsToMaskResearch(10)             // 10 > 6 + 3
        assertEquals(6, free())
        assertEquals(3, g.generalResearch.getScientists(ResearchType.MASK))
        g.assignScientistsToInfection("Paris", v.name, 7) // 7 > 6 + 0
        assertEquals(6, free())
        g.assignScientistsToInfection("Paris", v.name, 6)
        g.assignScientistsToInfection("Paris", v.name, 2)
        assertEquals(4, free())
        assertEquals(10, g.getTotalScientists())
        assertEquals(50L + 3 * 50L, g.calculateResearchCost())
        assertEquals(2 * 25L, g.calculateTotalScientistsAtTreatmentCost())
    }

    /** Vaccination is refused without a vaccine, beyond the infectable people and beyond the money. */
    @Test
    fun vaccinationRefusedWithoutVaccineBeyondInfectableOrMoney() {
        val g = newGame()
        val v = g.viruses.first { it.knownBreakout }
        val rome = g.getCity("Rome").getInfection(v.name)
        val money = g.player.money
        g.vaccinate("Rome", v.name, 1000)
        v.research.restore(PersistentResearchModel(0.0, 0.0, 1.0, 0, 0, 0))
        g.vaccinate("Rome", v.name, rome.infectableCount + 1)
        assertEquals(0L, rome.vaccinated)
        assertEquals(money, g.player.money)

        val cost = (v.research.vaccinationCost * 1000).toLong()
        g.player.pay(money - cost + 1)
        g.vaccinate("Rome", v.name, 1000)
        assertEquals(0L, rome.vaccinated)
        assertEquals(cost - 1, g.player.money)
        g.player.receiveFunds(1)
        g.vaccinate("Rome", v.name, 1000)
        assertEquals(1000L, rome.vaccinated)
        assertEquals(0L, g.player.money)
    }

    /** One virus breaks out on day 1, each other one on its day within breakoutPeriod (10), not before. */
    @Test
    fun breakoutScheduleStartsOneVirusOnDayOneAndTheOthersOnTheirDays() {
        val g = newGame()
        g.saveGame(app)
        val schedule = Gson().fromJson(saveFile.readText(), PersistentGameModel::class.java).breakoutSchedule
        assertEquals(g.viruses.map { it.name }.sorted(), schedule.map { it.virusName }.sorted())
        assertTrue(schedule.any { it.day == 1 })
        assertTrue(schedule.all { it.day in 1..10 })
        for (day in 1..schedule.maxOf { it.day }) {
            if (day > 1) {
                assertTrue(g.nextDay(app))
                waitForRows(g, day)
            }
            val out = g.viruses.filter { v ->
                g.cities.all { c -> c.infections.any { it.virus == v } } && v.calculateSumOfCurrentlyInfected() > 0
            }
            assertEquals(schedule.filter { it.day <= day }.map { it.virusName }.sorted(), out.map { it.name }.sorted())
        }
    }

    /** A save of day 2 with measures, research, quarantine and masks loads back to the same state:
     *  saved again, it is the same text. */
    @Test
    fun savedGameLoadsBackToTheSameState() {
        val g = newGame()
        val v = g.viruses.first { it.knownBreakout }.name
        g.assignScientistsToResearch(v, 2, 1, 1)
        g.assignScientistsToMaskResearch(1)
        g.assignScientistsToInfection("Paris", v, 2)
        g.getCity("Paris").applyQuarantine(v, 10)
        g.getCity("Paris").maskPolicy.maskEnforced = true
        g.getCity("Berlin").lockdown = CityLockdownLevel.REDUCE
        g.cityConnections[0].lockdown = CityConnectionLockdownLevel.RESTRICT
        g.getCity("Rome").applyDisinfectant()
        assertTrue(g.nextDay(app))
        waitForRows(g, 2)
        val dayTwo = saveFile.readText()
        assertTrue(g.nextDay(app))
        waitForRows(g, 3)
        saveFile.writeText(dayTwo)

        onDb { loadGame(app.resources, app.filesDir, key, app) }
        assertNotSame(g, game)
        assertEquals(2, game.day)
        assertTrue(game.saveGame(app))
        assertEquals(dayTwo, saveFile.readText())
    }

    /** An older engine's boolean lockdowns become levels (true 4, false 0, blocked 3); a bad version
     *  string and a too old engine are refused; versions compare part by part. */
    @Test
    fun olderSaveLockdownsAreConvertedAndBadOrTooOldVersionsRefused() {
        newGame().saveGame(app)
        val current = saveFile.readText()
        fun save(version: String, edit: (JsonObject) -> Unit = {}) {
            val json = JsonParser.parseString(current).asJsonObject
            json.addProperty("gameEngineVersion", version)
            edit(json)
            saveFile.writeText(json.toString())
        }
        val load = { onDb { loadGame(app.resources, app.filesDir, key, app) } }
        save("1.4.0") { json ->
            json.getAsJsonArray("cities")[0].asJsonObject.addProperty("lockdown", true)
            json.getAsJsonArray("cities")[1].asJsonObject.addProperty("lockdown", false)
            json.getAsJsonArray("cityConnections").forEachIndexed { i, c ->
                c.asJsonObject.remove("lockdown")
                c.asJsonObject.addProperty("blocked", i == 0)
            }
        }
        load()
        assertEquals(CityLockdownLevel.LOCKDOWN, game.cities[0].lockdown)
        assertEquals(CityLockdownLevel.NONE, game.cities[1].lockdown)
        assertEquals(CityConnectionLockdownLevel.LOCKDOWN, game.cityConnections[0].lockdown)
        assertEquals(CityConnectionLockdownLevel.NONE, game.cityConnections[1].lockdown)

        save("1.2.0")
        assertThrows(ModelException::class.java) { load() }
        save("1.x.0")
        assertThrows(VersionException::class.java) { load() }
        assertTrue(Version("1.10.0").isGreater(Version(1, 9, 5)))
        assertFalse(Version("1.5").isGreater(Version(1, 5, 0)))
        assertThrows(VersionException::class.java) { Version("1.5.0.1") }
    }

    /** Sabotage and laboratory explosions take the given progress from the unfinished mask level,
     *  at most what lies above the level reached; a finished level is never lost. */
    @Test
    fun maskResearchLosesTheGivenProgressOnlyAboveTheLevelReached() {
        val research = GeneralResearch()
        research.restore(PersistentGeneralResearchModel(2.5, 1, 2.0))
        assertEquals(0.075, research.loseResearchProgress(ResearchType.MASK, 0.075), 1e-9)
        assertEquals(2.425, research.getProgress(ResearchType.MASK), 1e-9)
        assertEquals(0.425, research.loseResearchProgress(ResearchType.MASK, 0.65), 1e-9)
        assertEquals(2.0, research.getProgress(ResearchType.MASK), 1e-9)
        assertEquals(0.0, research.loseResearchProgress(ResearchType.MASK, 0.5), 0.0)
        assertEquals(2, research.getMaskLevel())
    }

    /** The known infection rate (the map shows a city red above 0.1) is the known share of the people. */
    @Test
    fun knownInfectionRateIsTheKnownShareOfThePopulation() {
        val g = newGame()
        val madrid = g.getCity("Madrid")
        madrid.infect(g.viruses.first { it.knownBreakout }, madrid.population / 5, true)
        val rate = madrid.calculateKnownInfectionRate()
        assertEquals(madrid.calculateSumOfKnownCurrentlyInfected().toDouble() / madrid.population, rate, 1e-9)
        assertTrue(rate > 0.1)
    }

    /** Before research sees the incubation, the week's known cases (the incidence) are the people
     *  whose symptoms began in the last 7 days: the 7 daily cohorts from the incubation time on. */
    @Test
    fun knownCasesOfTheWeekAreTheSevenDaysPastIncubation() {
        val g = newGame()
        val infection = g.getCity("Madrid").getInfection(g.viruses.first { it.knownBreakout }.name)
        val cohorts = MutableList(infection.virus.incubationTime + 10) { 100L }
        infection.restore(PersistentInfectionModel(infection.virus.name, cohorts, 0, 0, 0, 0, 0, 0))
        assertEquals(700L, infection.calculateSumOfKnownInfectedInLast7Days())
    }

    /** In a country of 1.4 billion one contact barely shrinks the share left to infect: each
     *  virulent person still infects the usual share. */
    @Test
    fun aPopulationOfBillionsStillGetsInfected() {
        val people = 1_400_000_000L
        assertEquals(500L, calculateInfected(0.5, 1000, 1.0, people, people, 1.0, 1.0))
    }

    /** A new game as GameStarterHelper makes it on its thread (fresh database, scenario from the
     *  assets), with its day 1 statistics stored as the map screen stores them. */
    private fun newGame(difficulty: GameDifficulty = GameDifficulty.EASY): Game {
        onDb {
            initializeDatabaseHelper()
            GameStarterHelper.initializeDatabase(key, app)
            startNewGame(key, difficulty, app)
        }
        game.addFirstDayDataToDatabase()
        waitForRows(game, 1)
        return game
    }

    /** The day's rows are written city by city on a thread: waits for the last city's. */
    private fun waitForRows(g: Game, day: Int) {
        val last = g.cities.last()
        waitFor {
            onDb { g.viruses.filter { it.knownBreakout }
                .all { v -> databaseHelper.getCityDailyIncidence(last.index, v.index).any { it!!.day == day } } }
        }
    }

    /** Room refuses the main thread: the database is reached from a thread, as the app does. */
}
