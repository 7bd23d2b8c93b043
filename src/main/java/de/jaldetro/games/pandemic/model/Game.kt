/*
 * Runs one pandemic game: it holds the cities, their connections, the viruses, the player's money
 * and scientists, the research state and the day's events, and it advances all of them one day at
 * a time. Building a Game draws a random breakout schedule and a mask reference cost. start() then
 * sets day 1 and seeds the breakouts for that day. Each nextDay call checks the summed daily costs
 * against the player's money, then runs a fixed order of steps: breakouts, travel, infection,
 * research, city upkeep, revenue, random events, statistics and saving. statisticsThread is the
 * one piece of state shared with a background thread, and each new day joins it before changing
 * anything. restore overwrites this state from a PersistentGameModel, matching entities by name.
 */
package de.jaldetro.games.pandemic.model

import android.content.Context
import android.util.Log

import com.google.gson.Gson

import de.jaldetro.games.pandemic.database.getDatabaseHelper
import de.jaldetro.games.pandemic.database.StatisticsCollector
import de.jaldetro.games.pandemic.database.StatisticsType
import de.jaldetro.games.pandemic.database.entity.Statistics
import de.jaldetro.games.pandemic.persistentModel.PersistentBreakoutScheduleModel
import de.jaldetro.games.pandemic.persistentModel.PersistentCityConnectionModel
import de.jaldetro.games.pandemic.persistentModel.PersistentCityModel
import de.jaldetro.games.pandemic.persistentModel.PersistentGameModel
import de.jaldetro.games.pandemic.persistentModel.PersistentVirusModel
import de.jaldetro.games.pandemic.persistentModel.SCENARIO_VERSION
import de.jaldetro.games.pandemic.persistentModel.scenarioNameToFileBaseName
import de.jaldetro.games.pandemic.persistentModel.scenarioNameToSavedGameFileName
import de.jaldetro.games.pandemic.utility.rng
import de.jaldetro.games.pandemic.utility.rngPercent
import de.jaldetro.games.pandemic.utility.rngPositiveInt
import de.jaldetro.games.pandemic.utility.Version

import java.util.Locale

import kotlin.math.roundToLong
import kotlin.random.Random

/**
 * money and availableScientists only seed the Player. breakoutPeriod is only used in init to draw
 * the schedule. initiallyInfected is the base size of each breakout before random scaling.
 */
class Game(difficulty: GameDifficulty,
           val scenarioName: String,
           private val scenarioFileName: String,
           money: Long,
           availableScientists: Int,
           breakoutPeriod: Int,
           private val initiallyInfected: Long,
           val cities: List<City>,
           val cityConnections: List<CityConnection>,
           val viruses: List<Virus>,
           var defaultZoomLevel: Double,
           var defaultLongitude: Double,
           var defaultLatitude: Double,
           var latBounds1: Int,
           var latBounds2: Int,
           var map: String) {

    /**
     * The hiring cost is fixed from GameMagic when the player is created. It does not depend on
     * the scenario.
     */
    val player = Player(money, availableScientists, GameMagic.SCIENTIST_HIRING_COST)
    val eventManager = EventManager()
    /**
     * Holds one Breakout per virus, drawn in init. restore replaces the whole list. Saving keeps
     * only entries whose day is today or later.
     */
    private val breakoutSchedule = mutableListOf<Breakout>()
    /**
     * Holds the most recently started statistics writer, or null before any has started.
     * advanceToNextDay joins it before changing the day, and so does every later writer start.
     */
    private var statisticsThread: Thread? = null

    /**
     * These are copied from the default view values once, at construction. restore changes the
     * defaults but leaves these initial values as built.
     */
    var initialZoomLevel = defaultZoomLevel
        private set
    var initialLatitude = defaultLatitude
        private set
    var initialLongitude = defaultLongitude
        private set
    /**
     * Stays 0 between construction and start(). After that it only grows, through
     * advanceToNextDay, or is overwritten by restore.
     */
    var day = 0
        private set
    var difficulty = difficulty
    var gameState = GameState.ACTIVE
    var generalResearch = GeneralResearch()
    var maskCostPerGroup = 0L
        private set

    /**
     * createBreakoutSchedule throws ModelException when there are no viruses, so a Game can never
     * exist with an empty virus list. Later code such as the explosion loop relies on that.
     */
    init {
        createBreakoutSchedule(breakoutPeriod)
        maskCostPerGroup = calculateMaskReferenceCostPerGroup()
    }

    /**
     * createBreakoutSchedule always puts at least one virus on day 1, so this call always seeds at
     * least one infection.
     */
    fun start() {
        day = 1
        breakout(day)
    }

    /**
     * Divides the total maximum revenue of cities and connections by the number of population
     * groups. Example: revenue 1,000,000 and population 10,000,000 split into 10,000 groups gives
     * 100 per group.
     */
    private fun calculateMaskReferenceCostPerGroup(): Long {
        var sumPopulation = 0L

        val sumRevenue =
            cities.fold(0L) { revenue, city -> revenue + city.revenue } +
            cityConnections.fold(0L) { revenue, connection -> revenue + connection.revenue }

        cities.forEach { city -> sumPopulation += city.population }

        // This is integer division on both steps, so the result is rounded down. A total
        // population below the group size makes the divisor 0 and throws ArithmeticException
        // during construction.
        return sumRevenue / (sumPopulation / GameMagic.MASK_PEOPLE_GROUP_FOR_CALCULATION)
    }

    fun isActive(): Boolean {
        return gameState == GameState.ACTIVE
    }

    /**
     * Only the scenario's file base name decides this, not the display name or the contents.
     */
    fun isCustom(): Boolean =
        scenarioNameToFileBaseName(scenarioName) == "custom_pandemic"

    /**
     * Returns true only when the summed current infections of all viruses are exactly 0. It does
     * not look at gameState or at money.
     */
    fun checkIfGameOver(): Boolean {
        val sumCurrentlyInfected = viruses.fold(0L) { sum, virus ->
            sum + virus.calculateSumOfCurrentlyInfected()
        }
        if (sumCurrentlyInfected == 0L) {
            return true
        }
        return false
    }

    /**
     * The !! throws NullPointerException when no city has this exact name. Callers must pass a
     * name from the scenario.
     */
    fun getCity(name: String): City {
        return cities.find { city -> city.name == name }!!
    }

    /**
     * As with getCity, an unknown virus name throws rather than returning null.
     */
    fun getVirus(name: String): Virus {
        return viruses.find { virus -> virus.name == name }!!
    }

    fun hireScientists(scientistCount: Int) {
        player.hireScientists(scientistCount)
    }

    /**
     * Counts every scientist the player owns, whatever their assignment: per-virus research, city
     * treatment, idle, and general (mask) research.
     */
    fun getTotalScientists(): Int {
        return calculateTotalScientistsAtResearch() +
            calculateTotalScientistsAtTreatment() +
            player.availableScientists +
            generalResearch.getTotalScientists()
    }

    private fun calculateTotalScientistsAtResearch(): Int {
        var scientists = 0
        viruses.forEach { virus -> scientists += virus.research.getTotalScientists() }
        return scientists
    }

    private fun calculateTotalScientistsAtTreatment(): Int {
        var scientists = 0
        cities.forEach { city -> scientists += city.calculateSumOfScientistsAtTreatment() }
        return scientists
    }

    /**
     * Example: 7 scientists on treatment cost 7 × TREATMENT_COST_PER_DAY_PER_SCIENTIST per day.
     * This is one of the five parts of nextDay's total cost.
     */
    fun calculateTotalScientistsAtTreatmentCost(): Long {
        return calculateTotalScientistsAtTreatment() * GameMagic.TREATMENT_COST_PER_DAY_PER_SCIENTIST
    }

    /**
     * Sums the fixed revenue fields. This is the ceiling used for donations and for the mask
     * reference cost, not what is actually collected.
     */
    fun calculateMaxRevenue(): Long {
        return cities.fold(0L) {r, city -> r + city.revenue } + cityConnections.fold(0L) { r, connection -> r + connection.revenue }
    }

    /**
     * Sums each city's and connection's revenue calculation for today. collectRevenue pays out
     * exactly this amount.
     */
    fun calculateCurrentRevenue(): Long {
        return cities.fold(0L) {r, city -> r + city.currentRevenue() } + cityConnections.fold(0L) {r, connection -> r + connection.calculateRevenue() }
    }

    fun calculateQuarantineCost(): Long {
        return cities.fold(0L) { sum, city -> sum + city.calculateQuarantineCost() }
    }

    fun calculateResearchCost(): Long {
        return viruses.fold(0L) { sum, virus -> sum + virus.research.calculateResearchCost() } +
            generalResearch.calculateMaskResearchCost()
    }

    fun calculateSumOfKnownCurrentlyInfected(virusName: String): Long {
        return getVirus(virusName).calculateSumOfKnownCurrentlyInfected()
    }

    /**
     * getVirus runs once per city inside the fold, so an unknown name throws on the first city.
     */
    fun calculate7DaysIncidenceForVirus(virusName: String): Int =
        cities.fold(0) { sum, city -> sum + city.getIncidenceOfVirus(getVirus(virusName)) }

    fun calculateTotalLockdownCost(): Long =
        cities.fold(0L) { sum, city -> sum + city.calculateActualLockdownCost() }

    fun calculateTotalMaskPolicyCost(): Long =
        cities.fold(0L) { sum, city -> sum + city.calculateActualMaskPolicyCost() }

    fun calculateSumOfTotalInfected(): Long {
        return viruses.fold(0L) { sum, virus -> sum + virus.calculateSumOfTotalInfected() }
    }

    fun calculateSumOfKnownTotalInfected(virusName: String): Long {
        return getVirus(virusName).calculateSumOfKnownTotalInfected()
    }

    fun calculateSumOfKnownTotalInfected(): Long {
        return viruses.fold(0L) { sum, virus -> sum + virus.calculateSumOfKnownTotalInfected() }
    }

    fun getDeathToll(): Long {
        return viruses.fold(0L) { deathToll, virus -> deathToll + virus.getDeathToll() }
    }

    fun getDeathToll(virusName: String): Long {
        return getVirus(virusName).getDeathToll()
    }

    /**
     * Three checks run in order: the vaccine must be available, the request must not exceed the
     * infectable count, and the payment must succeed. Any failure only logs, and nothing is
     * vaccinated. Example: 600 requested with 500 infectable is refused before any payment.
     */
    fun vaccinate(cityName: String, virusName: String, vaccinationCount: Long) {
        val virus = getVirus(virusName)

        if (virus.research.vaccinationAvailable()) {
            val city = getCity(cityName)
            val infectableCount = city.getInfection(virusName).infectableCount

            if (infectableCount >= vaccinationCount) {
                val vaccinationCost = virus.research.calculateVaccinationCost(vaccinationCount)
                // Vaccination happens only when pay reports success. The cost comes from the
                // virus's research state, not from the city.
                if (player.pay(vaccinationCost)) {
                    city.getInfection(virusName).vaccinate(vaccinationCount)
                } else {
                    Log.e(TAG, "Vaccination for virus $virusName in $cityName failed due to insufficient funds!")
                }
            } else {
                Log.e(TAG, "Not vaccinating! Too many vaccinations ($vaccinationCount), but only $infectableCount infectable people!")
            }
        } else {
            Log.e(TAG, "Vaccination for virus $virusName not available!")
        }
    }

    /**
     * Scientists already on this virus count as free, because the request replaces the old split
     * rather than adding to it. Example: 5 idle, 3 working, request 2+2+2=6. Then 8 >= 6, and if
     * removeAllScientists hands back the 3, idle becomes 5+3-6=2.
     */
    fun assignScientistsToResearch(virusName: String, knowledgeCount: Int, treatmentCount: Int, vaccineCount: Int) {
        val virus = getVirus(virusName)
        val alreadyWorking = virus.research.getTotalScientists()
        val requestRequiredScientists = knowledgeCount + treatmentCount + vaccineCount
        val totalScientists = player.availableScientists + alreadyWorking
        if (totalScientists >= requestRequiredScientists) {
            // removeAllScientists must run before assignScientists, so the new counts are not
            // added on top of the old ones.
            player.availableScientists += virus.research.removeAllScientists() - requestRequiredScientists

            virus.research.assignScientists(knowledgeCount, treatmentCount, vaccineCount)
        } else {
            Log.e(TAG, "Request to assign $requestRequiredScientists scientists to research virus $virusName, but only $totalScientists are available!")
        }
    }

    /**
     * Works the same way as per-virus research. Example: 4 idle, 2 on masks, request 5. The total
     * is 6, so idle becomes 1 and masks get 5.
     */
    fun assignScientistsToMaskResearch(requestedScientists: Int) {
        val totalScientists = player.availableScientists + generalResearch.getScientists(ResearchType.MASK)
        if (totalScientists >= requestedScientists) {
            player.availableScientists = totalScientists - requestedScientists
            generalResearch.assignScientists(requestedScientists)
        } else {
            Log.e(TAG, "Request to assign $requestedScientists scientists to research masks, but only $totalScientists are available!")
        }
    }

    /**
     * Sets the infection's scientists to requestedScientists rather than adding them. Example: 3
     * idle, 2 assigned, request 4. The total is 5, so idle becomes 3+2-4=1.
     */
    fun assignScientistsToInfection(cityName: String, virusName: String, requestedScientists: Int) {
        val infection = getCity(cityName).getInfection(virusName)
        val totalScientists = player.availableScientists + infection.assignedScientists
        if (totalScientists >= requestedScientists) {
            player.availableScientists += infection.assignedScientists - requestedScientists
            infection.assignedScientists = requestedScientists
        } else {
            Log.e(TAG, "Request to assign $requestedScientists scientists to infection with $virusName in $cityName, but only $totalScientists are available!")
        }
    }

    /**
     * The daily cost is quarantine + research + lockdown + treatment + mask policy. Costs equal to
     * the player's money are allowed. When it returns false, no state has changed and the day does
     * not advance.
     */
    fun nextDay(context: Context): Boolean {
        val totalCost = calculateQuarantineCost() + calculateResearchCost() + calculateTotalLockdownCost() + calculateTotalScientistsAtTreatmentCost() + calculateTotalMaskPolicyCost()

        if (totalCost <= player.money) {
            advanceToNextDay(totalCost, context)
            return true
        } else {
            // not enough money
            return false
        }
    }

    /**
     * Only nextDay calls this, after checking that totalCost is affordable, so the payment below
     * cannot be short.
     */
    private fun advanceToNextDay(totalCost: Long, context: Context) {
        val nextDay = day + 1

        Log.d(TAG, "Advancing to $nextDay.")
        // The previous day's statistics are read by their own thread: they are stored before
        // the day and the cities change.
        statisticsThread?.join()

        // The day is incremented only after the join, so the finished writer has read the day it
        // was started for.
        day = nextDay // update day
        // Clearing here drops the previous day's events. The breakout and random-event steps below
        // then fill the list for the new day.
        eventManager.clear()
        player.pay(totalCost)

        // Breakouts run before travel, so a virus seeded today already spreads along connections
        // today.
        breakout(day)

        // Travellers are computed once per connection and the same count is used in both
        // directions.
        cityConnections.forEach { cityConnection ->
            val travellers = cityConnection.calculateTravellers()
            cityConnection.city1.visit(cityConnection.city2, travellers)
            cityConnection.city2.visit(cityConnection.city1, travellers)
        }

        // Infection progresses after travel, so today's visitors are already counted.
        infectionProgress()

        viruses.forEach { virus ->
            virus.research.applyResearch()
        }

        generalResearch.applyResearch()

        // Only per-virus research returns finished scientists here. Mask scientists are not
        // collected in this step.
        var returningScientists = 0
        viruses.forEach { virus -> returningScientists += virus.research.removeFinishedScientists() }
        player.returnScientistsFromProject(returningScientists)

        // Each step finishes for all cities before the next starts: morale, then hygiene, then
        // lockdown checks, which may depend on both.
        cities.forEach { city -> city.adjustMorale() }
        cities.forEach { city -> city.adjustHygieneLevel() }

        cities.forEach { city -> city.checkLockdown() }

        // Revenue is collected after costs were paid, so today's income cannot cover today's
        // costs. It counts only toward the next nextDay check.
        checkForKnownBreakouts()
        collectRevenue()
        createRandomEvents()
        // The statistics writer runs in the background while saveGame serializes the same cities
        // on this thread. The next day's join waits for the writer.
        saveDataToDatabase()
        saveGame(context)
    }

    private fun checkForKnownBreakouts() {
        viruses.forEach { virus -> virus.checkForKnownBreakout() }
    }

    private fun infectionProgress() {
        cities.forEach { city -> city.infectionProgress() }
    }

    private fun persistCities(): List<PersistentCityModel> {
        return cities.map { it.persist() }
    }

    private fun persistCityConnections(): List<PersistentCityConnectionModel> {
        return cityConnections.map { it.persist() }
    }

    private fun persistBreakoutSchedule(): List<PersistentBreakoutScheduleModel> {
        // Breakouts before today are dropped. A restored game therefore only knows about upcoming
        // breakouts, and breakout() never needs past ones again.
        return breakoutSchedule.filter { it.day >= day }.map { it.persist() }
    }

    /**
     * One random virus always breaks out on day 1. Each other virus gets a random day from 1 to
     * breakoutPeriod. Example: period 10 with 3 viruses gives one on day 1 and two on days 1..10.
     * With more than one virus, a period below 1 makes nextInt throw IllegalArgumentException.
     */
    private fun createBreakoutSchedule(breakoutPeriod: Int) {
        if (viruses.isEmpty()) {
            throw ModelException("No viruses in the game!")
        }

        val remainingViruses = mutableListOf<Virus>()
        remainingViruses.addAll(viruses)

        // set outbreak for first day:
        run {
            val index = Random.nextInt(0, remainingViruses.size)
            breakoutSchedule.add(Breakout(1, remainingViruses[index]))

            remainingViruses.removeAt(index)
        }

        // nextInt's upper bound is exclusive, so the +1 makes breakoutPeriod itself a possible
        // day.
        val bound = breakoutPeriod + 1
        while (remainingViruses.isNotEmpty()) {
            val index = Random.nextInt(0, remainingViruses.size)
            breakoutSchedule.add(Breakout(Random.nextInt(1, bound), remainingViruses[index]))

            remainingViruses.removeAt(index)
        }
    }

    // called every day -> check if breakout occurred
    private fun breakout(day: Int) {
        // Every virus scheduled for the day is handled. Each one first adds an infection entry to
        // every city, then seeds a separately drawn random city.
        breakoutSchedule.forEach { breakout ->
            if (breakout.day == day) {
                // Each city must hold an Infection for the virus before city.infect or
                // getInfection can target it.
                cities.forEach { city -> city.addInfection(breakout.virus) }
                val city = cities[Random.nextInt(0, cities.size)]
                // The local name shadows the property, so this. is needed to read the constructor
                // value. Example: a base of 100 and a factor of 1.2 from rng give 120 after
                // rounding.
                val initiallyInfected = (this.initiallyInfected * rng(Globals.RNG_PERCENT)).roundToLong()
                city.infect(breakout.virus, initiallyInfected, day == 1)
                breakout.virus.checkForKnownBreakout()
                // The player only learns of a breakout if checkForKnownBreakout marks it known
                // right away. Otherwise it spreads unseen and no event is added.
                if (breakout.virus.knownBreakout) {
                    val title = getPandemicResourcesManager().BREAKOUT_EVENT_TITLE
                    val message = String.format(
                        getPandemicResourcesManager().BREAKOUT_EVENT_MESSAGE,
                        breakout.virus.displayName,
                        city.displayName,
                        city.getInfection(breakout.virus.name).calculateSumOfKnownCurrentlyInfected().toString()
                    )
                    eventManager.addEvent(Event(EventType.BREAKOUT, title, message, city, breakout.virus, EventPriority.BREAKOUT))
                }
            }
        }
    }

    /**
     * Writes day-1 statistics on a background thread that is stored in statisticsThread, so the
     * first advanceToNextDay waits for it. Only viruses that break out on day 1 and are already
     * known are written. Each one adds five rows per city: known infected, real infected, dead 0,
     * recovered 0, incidence.
     */
    fun addFirstDayDataToDatabase() {
        statisticsThread = Thread {
            breakoutSchedule.forEach { breakout ->
                val statisticsList = mutableListOf<Statistics>()
                if (breakout.day == 1 && breakout.virus.knownBreakout) {
                    cities.forEach { city ->
                        statisticsList.add(
                            Statistics(
                                id = 0,
                                day = day,
                                city = city.index,
                                virus = breakout.virus.index,
                                type = StatisticsType.INFECTED.ordinal,
                                value = city.getInfection(breakout.virus.name).calculateSumOfKnownCurrentlyInfected()
                            )
                        )
                        // The real count is stored next to the known count, so the statistics keep
                        // both.
                        statisticsList.add(
                            Statistics(
                                id = 0,
                                day = day,
                                city = city.index,
                                virus = breakout.virus.index,
                                type = StatisticsType.INFECTED_REAL.ordinal,
                                value = city.getInfection(breakout.virus.name).calculateSumOfCurrentlyInfected()
                            )
                        )
                        statisticsList.add(
                            Statistics(
                                id = 0,
                                day = day,
                                city = city.index,
                                virus = breakout.virus.index,
                                type = StatisticsType.DEAD.ordinal,
                                value = 0
                            )
                        )
                        statisticsList.add(
                            Statistics(
                                id = 0,
                                day = day,
                                city = city.index,
                                virus = breakout.virus.index,
                                type = StatisticsType.RECOVERED.ordinal,
                                value = 0
                            )
                        )
                        statisticsList.add(
                            Statistics(
                                id = 0,
                                day = day,
                                city = city.index,
                                virus = breakout.virus.index,
                                type = StatisticsType.INCIDENCE.ordinal,
                                value = city.getIncidenceOfVirus(breakout.virus).toLong()
                            )
                        )
                    }
                }
                // This is called once per breakout, even when the list stayed empty because the
                // breakout is not on day 1 or is unknown.
                getDatabaseHelper().addMultipleStatistics(statisticsList)
            }
        }.also { it.start() }
    }

    /**
     * This is added on top of the money left after paying the day's costs.
     */
    private fun collectRevenue() {
        val revenue = calculateCurrentRevenue()
        Log.d(TAG, "Total revenue collected on day $day: $revenue")
        player.receiveFunds(revenue)
    }

    /**
     * All seven rolls run every day, in this order. More than one event can occur on the same day.
     */
    private fun createRandomEvents() {
        maybeCreateRandomDonation()
        maybeCreateRandomRiot()
        maybeCreateRandomNaturalDisaster()
        maybeCreateRandomLaboratoryExplosion()
        maybeCreateRandomGeniusResearch()
        maybeCreateGoodWeatherEvent()
        maybeCreateMaskSabotage()
    }

    /**
     * Example: with a max revenue of 1,000,000, a difficulty factor of 0.5 and an rng of 0.1, the
     * donation is 50,000, truncated to Long.
     */
    private fun maybeCreateRandomDonation() {
        if (rngPercent() > GameMagic.RANDOM_MONEY_THRESHOLD) {
            val donation = (calculateMaxRevenue() * getMoneyFactorForDifficulty(this.difficulty) * rng(GameMagic.RANDOM_MONEY_RNG_PERCENT)).toLong()
            player.receiveFunds(donation)
            eventManager.addEvent(
                Event(
                    EventType.DONATION,
                    String.format(getPandemicResourcesManager().DONATION_EVENT_TITLE, donation),
                    String.format(getPandemicResourcesManager().DONATION_EVENT_MESSAGE, donation),
                    null,
                    null,
                    EventPriority.DONATION
                )
            )
        }
    }

    /**
     * Only cities with morale below the threshold are rolled, each independently, so several riots
     * can happen on one day.
     */
    private fun maybeCreateRandomRiot() {
        cities.forEach { city ->
            if (city.morale < GameMagic.RIOT_MORALE_THRESHOLD) {
                if (rngPercent() > GameMagic.RANDOM_RIOT_BREAKOUT_THRESHOLD) {
                    // This divides by the difficulty factor, where the donation multiplies. The
                    // cost is capped at the player's money, so a riot alone never drives money
                    // below 0.
                    val actualRiotCost = Math.min((city.revenue / getMoneyFactorForDifficulty(this.difficulty) * rng(GameMagic.RANDOM_MONEY_RNG_PERCENT)).toLong(), player.money)
                    player.pay(actualRiotCost)
                    eventManager.addEvent(
                        Event(
                            EventType.RIOT,
                            String.format(getPandemicResourcesManager().RIOT_EVENT_TITLE, actualRiotCost),
                            String.format(getPandemicResourcesManager().RIOT_EVENT_MESSAGE, city.name, actualRiotCost),
                            city,
                            null,
                            EventPriority.RIOT
                        )
                    )
                }
            }
        }
    }

    /**
     * One random city loses morale and hygiene, each by a separate rng draw divided by 10. The
     * returned amounts are shown as percentages with two decimals.
     */
    private fun maybeCreateRandomNaturalDisaster() {
        if (rngPercent() > GameMagic.RANDOM_NATURAL_DISASTER_THRESHOLD) {
            val index = rngPositiveInt(cities.size)
            val city = cities[index]
            val moraleValue = city.decreaseMorale(rng(GameMagic.RANDOM_NATURAL_DISASTER_RNG_PERCENT) / 10.0)
            val hygieneValue = city.deprecateHygieneLevel(rng(GameMagic.RANDOM_NATURAL_DISASTER_RNG_PERCENT) / 10.0)
            eventManager.addEvent(
                Event(
                    EventType.NATURAL_DISASTER,
                    String.format(getPandemicResourcesManager().NATURAL_DISASTER_EVENT_TITLE, city.displayName),
                    String.format(
                        getPandemicResourcesManager().NATURAL_DISASTER_EVENT_MESSAGE,
                        city.displayName,
                        "%.2f".format((hygieneValue * 100)),
                        "%.2f".format((moraleValue * 100))
                    ),
                    city,
                    null,
                    EventPriority.NATURAL_DISASTER
                )
            )
        }
    }

    /**
     * probability is reused after the roll. Above 0.99 two scientists are lost, otherwise one.
     * removedScientists counts the scientists actually removed and is what the message reports.
     * researchLoss keeps the loss returned by the last branch that ran.
     */
    private fun maybeCreateRandomLaboratoryExplosion() {
        val probability = rngPercent()
        if (probability > GameMagic.RANDOM_LABORATORY_EXPLOSION_THRESHOLD) {
            var message: String
            var researchLoss = 0.0
            var removedScientists = 0
            // getResearchTypeAffected returns null only when ResearchType has no values. When no
            // one does any research, it still returns a type, the death loop removes nobody, and
            // the NO_DEAD message is used.
            var researchTypeAffected = getResearchTypeAffected()
            if (researchTypeAffected == null) {
                // no research type available for this event
                return
            }
            // This is computed from the same roll, before the death-threshold check. It only
            // matters when the branch below runs.
            var deadSum = getNumberOfDeadScientists(probability)
            // At or below the death threshold, removedScientists stays 0. The explosion event is
            // still added, with the NO_DEAD message.
            if (probability > GameMagic.RANDOM_LABORATORY_EXPLOSION_SCIENTISTS_DEATH_THRESHOLD) {
                // Deaths are spread over the viruses in list order until deadSum is reached. Dead
                // scientists are removed from research and are not added back to the player's idle
                // pool.
                viruses.forEach { virus ->
                    var scientists = when (researchTypeAffected) {
                        ResearchType.MASK -> generalResearch.getScientists(researchTypeAffected)
                        else -> {
                            virus.research.getScientists(researchTypeAffected)
                        }
                    }
                    // Once removedScientists reaches deadSum, later viruses are skipped. Each
                    // removal also costs research progress for that virus.
                    if (scientists > 0 && removedScientists < deadSum) {
                        when (researchTypeAffected) {
                            ResearchType.MASK -> {
                                // Mask research is shared, not per virus. After it is emptied or
                                // deadSum is reached, later loop passes skip it. Example: 1 mask
                                // scientist and deadSum 2 removes 1, and the next pass sees 0.
                                scientists = generalResearch.getScientists(ResearchType.MASK)
                                if (scientists >= deadSum) {
                                    removedScientists = deadSum
                                    scientists = deadSum
                                } else {
                                    removedScientists += scientists
                                }
                                generalResearch.assignScientists(generalResearch.getScientists(ResearchType.MASK) - scientists)
                                // Math.max(1, …) still costs progress when the removal count is 0.
                                researchLoss = generalResearch.loseResearchProgress(researchTypeAffected, GameMagic.RANDOM_LABORATORY_EXPLOSION_SCIENTISTS_RESEARCH_DECREASE * Math.max(1, scientists))
                            }
                            ResearchType.KNOWLEDGE -> {
                                scientists = virus.research.getScientists(ResearchType.KNOWLEDGE)
                                // This takes only what is still missing. Example: deadSum 2, virus
                                // A with 1 knowledge scientist removes 1. Virus B with 3 then
                                // loses 1, since 3 >= 1, leaving it 2 and removedScientists at 2.
                                if (scientists >= deadSum - removedScientists) {
                                    scientists = deadSum - removedScientists
                                    removedScientists = deadSum
                                } else {
                                    removedScientists += scientists
                                }
                                // The other two assignments are passed back unchanged, so only the
                                // affected type shrinks.
                                virus.research.assignScientists(
                                    knowledgeScientists=virus.research.getScientists(ResearchType.KNOWLEDGE) - scientists,
                                    treatmentScientists=virus.research.getScientists(ResearchType.TREATMENT),
                                    vaccinationScientists=virus.research.getScientists(ResearchType.VACCINE)
                                )
                                researchLoss = virus.research.loseResearchProgress(researchTypeAffected, GameMagic.RANDOM_LABORATORY_EXPLOSION_SCIENTISTS_RESEARCH_DECREASE * Math.max(1, scientists))
                            }
                            ResearchType.TREATMENT -> {
                                scientists = virus.research.getScientists(ResearchType.TREATMENT)
                                if (scientists >= deadSum - removedScientists) {
                                    scientists = deadSum - removedScientists
                                    removedScientists = deadSum
                                } else {
                                    removedScientists += scientists
                                }
                                virus.research.assignScientists(
                                    knowledgeScientists=virus.research.getScientists(ResearchType.KNOWLEDGE),
                                    treatmentScientists=virus.research.getScientists(ResearchType.TREATMENT) - scientists,
                                    vaccinationScientists=virus.research.getScientists(ResearchType.VACCINE)
                                )
                                researchLoss = virus.research.loseResearchProgress(researchTypeAffected, GameMagic.RANDOM_LABORATORY_EXPLOSION_SCIENTISTS_RESEARCH_DECREASE * Math.max(1, scientists))
                            }
                            ResearchType.VACCINE -> {
                                scientists = virus.research.getScientists(ResearchType.VACCINE)
                                if (scientists >= deadSum - removedScientists) {
                                    scientists = deadSum - removedScientists
                                    removedScientists = deadSum
                                } else {
                                    removedScientists += scientists
                                }
                                virus.research.assignScientists(
                                    knowledgeScientists=virus.research.getScientists(ResearchType.KNOWLEDGE),
                                    treatmentScientists=virus.research.getScientists(ResearchType.TREATMENT),
                                    vaccinationScientists=virus.research.getScientists(ResearchType.VACCINE) - scientists
                                )
                                researchLoss = virus.research.loseResearchProgress(researchTypeAffected, GameMagic.RANDOM_LABORATORY_EXPLOSION_SCIENTISTS_RESEARCH_DECREASE * Math.max(1, scientists))
                            }
                        }
                    }
                }
            }
            // capitalize only uppercases the first character, so the enum name keeps the rest of
            // its case.
            val researchTypeAffectedKey = researchTypeAffected.name.capitalize(Locale.getDefault())
            if (removedScientists != 0) {
                // A removal count of 1 picks the singular text. Any other count above 0 picks the
                // plural text.
                if (removedScientists != 1) {
                    message = String.format(
                        getPandemicResourcesManager().LABORATORY_EXPLOSION_EVENT_MESSAGE,
                        removedScientists,
                        "%.2f".format((researchLoss * 100)),
                        researchTypeAffectedKey
                    )
                } else {
                    message = String.format(
                        getPandemicResourcesManager().LABORATORY_EXPLOSION_EVENT_MESSAGE_SINGLE,
                        removedScientists,
                        "%.2f".format((researchLoss * 100)),
                        researchTypeAffectedKey
                    )
                }
            } else {
                message = getPandemicResourcesManager().LABORATORY_EXPLOSION_EVENT_MESSAGE_NO_DEAD
            }
            eventManager.addEvent(
                Event(
                    EventType.LABORATORY_EXPLOSION,
                    String.format(getPandemicResourcesManager().LABORATORY_EXPLOSION_EVENT_TITLE),
                    message,
                    null,
                    null,
                    EventPriority.LABORATORY_EXPLOSION
                )
            )
        }
    }

    private fun maybeCreateRandomGeniusResearch() {
        if (rngPercent() > GameMagic.RANDOM_GENIUS_RESEARCH_THRESHOLD) {
            // The boost is capped at 1.0. The affected type is chosen at random, preferring types
            // that have scientists.
            val progress = Math.min(rng(GameMagic.RANDOM_GENIUS_RESEARCH_RNG_PERCENT), 1.0)
            val researchTypeAffected = getResearchTypeAffected()

            when (researchTypeAffected) {
                ResearchType.MASK -> {
                    // The boost applies only when someone works on masks. With no mask scientists,
                    // the roll is used up with no event.
                    if (generalResearch.getScientists(ResearchType.MASK) > 0) {
                        generalResearch.boostResearchProgress(researchTypeAffected, progress)

                        eventManager.addEvent(Event(
                            EventType.GENIUS_RESEARCH,
                            getPandemicResourcesManager().GENIUS_RESEARCH_EVENT_TITLE,
                            String.format(
                                getPandemicResourcesManager().GENIUS_RESEARCH_MASK_EVENT_MESSAGE,
                                "%.2f".format((progress * 100))
                            ),
                            null,
                            null,
                            EventPriority.GENIUS_RESEARCH
                        )
                        )
                    }
                }
                ResearchType.KNOWLEDGE, ResearchType.TREATMENT, ResearchType.VACCINE -> {
                    // Picks a random virus that has scientists on this type. It is null when none
                    // do, for example when the chooser fell back to an unstaffed type.
                    val virus = getVirusInResearch(researchTypeAffected)

                    if (virus != null) {
                        if (virus.research.getScientists(researchTypeAffected) > 0) {
                            virus.research.boostResearchProgress(researchTypeAffected, progress)

                            // The boost can complete research, so scientists that are now finished
                            // are moved straight back to the idle pool.
                            getGame().player.availableScientists += virus.research.removeFinishedScientists()

                            eventManager.addEvent(Event(
                                EventType.GENIUS_RESEARCH,
                                getPandemicResourcesManager().GENIUS_RESEARCH_EVENT_TITLE,
                                when (researchTypeAffected) {
                                    ResearchType.KNOWLEDGE -> String.format(
                                        getPandemicResourcesManager().GENIUS_RESEARCH_KNOWLEDGE_EVENT_MESSAGE,
                                        virus.completeDisplayName,
                                        "%.2f".format((progress * 100))
                                    )
                                    ResearchType.TREATMENT -> String.format(
                                        getPandemicResourcesManager().GENIUS_RESEARCH_TREATMENT_EVENT_MESSAGE,
                                        virus.completeDisplayName,
                                        "%.2f".format((progress * 100))
                                    )
                                    ResearchType.VACCINE -> String.format(
                                        getPandemicResourcesManager().GENIUS_RESEARCH_VACCINE_EVENT_MESSAGE,
                                        virus.completeDisplayName,
                                        "%.2f".format((progress * 100))
                                    )
                                    else -> ""
                                },
                                null,
                                virus,
                                EventPriority.GENIUS_RESEARCH
                            )
                            )
                        }
                    }
                }
                else -> {}
            }
        }
    }

    private fun maybeCreateGoodWeatherEvent() {
        cities.forEach { city ->
            if (city.calculateSumOfKnownCurrentlyInfected() > GameMagic.GOOD_WEATHER_MIN_INFECTED_THRESHOLD) {
                if (rngPercent() > GameMagic.RANDOM_GOOD_WEATHER_THRESHOLD) {
                    // Picks a random infection with known cases. It is null when none has any, and
                    // then nothing happens.
                    val randomInfection = getRandomActiveInfection(city)
                    randomInfection?.let {
                        // Example: 1,000 known infected, an rng of 0.05 and a difficulty factor of
                        // 1.0 give 50 cured. A result that rounds to 0 produces no event.
                        val cured: Long = (randomInfection.calculateSumOfKnownCurrentlyInfected() * rng(GameMagic.RANDOM_GOOD_WEATHER_RNG_PERCENT) * getGoodWeatherFactorForDifficulty(difficulty)).roundToLong()
                        if (cured > 0) {
                            // The messages use the count heal returns, not the requested count.
                            val healedInfections = randomInfection.heal(cured)
                            eventManager.addEvent(
                                Event(
                                    EventType.GOOD_WEATHER,
                                    String.format(
                                        getPandemicResourcesManager().GOOD_WEATHER_EVENT_TITLE,
                                        healedInfections,
                                        randomInfection.virus.completeDisplayName
                                    ),
                                    String.format(
                                        getPandemicResourcesManager().GOOD_WEATHER_EVENT_MESSAGE,
                                        city.name,
                                        healedInfections,
                                        randomInfection.virus.completeDisplayName
                                    ),
                                    city,
                                    null,
                                    EventPriority.GOOD_WEATHER
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    private fun maybeCreateMaskSabotage() {
        if (rngPercent() > GameMagic.RANDOM_MASK_SABOTAGE_THRESHOLD) {
            // The decrease is capped at 1.0. The event is only shown when the returned loss is
            // above 0.
            val progress = Math.min(1.00, rng(GameMagic.RANDOM_MASK_SABOTAGE_RESEARCH_DECREASE))
            val progressValue = generalResearch.loseResearchProgress(ResearchType.MASK, progress)
            Log.i(TAG, "[maybeCreateMaskSabotage] progressDecrease = $progressValue.")
            if (progressValue > 0) {
                eventManager.addEvent(
                    Event(
                        EventType.MASK_SABOTAGE,
                        String.format(getPandemicResourcesManager().MASK_SABOTAGE_EVENT_TITLE),
                        String.format(
                            getPandemicResourcesManager().MASK_SABOTAGE_EVENT_MESSAGE,
                            "%.2f".format((progressValue * 100))
                        ),
                        null,
                        null,
                        EventPriority.MASK_SABOTAGE
                    )
                )
            }
        }
    }

    /**
     * Draws viruses in random order without repeats, so each is checked at most once. It returns
     * the first with scientists on rType, or null if none.
     */
    private fun getVirusInResearch(rType: ResearchType): Virus? {
        val remainingViruses = mutableListOf<Virus>()
        remainingViruses.addAll(viruses)
        while (remainingViruses.isNotEmpty()) {
            val index = rngPositiveInt(remainingViruses.size)
            val virus = remainingViruses.removeAt(index)
            if (virus.research.getScientists(rType) > 0) {
                return virus
            }
        }
        return null
    }

    /**
     * Draws infections in random order without repeats. It returns the first with known current
     * cases, or null.
     */
    private fun getRandomActiveInfection(city: City): Infection? {
        val remainingInfections = mutableListOf<Infection>()
        remainingInfections.addAll(city.infections)
        while (remainingInfections.isNotEmpty()) {
            val index = rngPositiveInt(remainingInfections.size)
            val infection = remainingInfections.removeAt(index)
            if (infection.calculateSumOfKnownCurrentlyInfected() > 0) {
                return infection
            }
        }
        return null
    }

    /**
     * Tries types in random order and returns the first with scientists: mask counts general
     * research, the others sum over all viruses. If none is staffed, it returns the last type
     * drawn rather than null.
     */
    private fun getResearchTypeAffected(): ResearchType? {
        var researchTypeAffected: ResearchType? = null
        val remainingResearchTypes = mutableListOf<ResearchType>()
        remainingResearchTypes.addAll(ResearchType.values())
        while (remainingResearchTypes.isNotEmpty()) {
            val index = rngPositiveInt(remainingResearchTypes.size)
            researchTypeAffected = remainingResearchTypes.removeAt(index)
            var scientists = 0
            when (researchTypeAffected) {
                ResearchType.MASK -> scientists = generalResearch.getScientists(researchTypeAffected)
                ResearchType.KNOWLEDGE, ResearchType.TREATMENT, ResearchType.VACCINE -> {
                    viruses.forEach { virus -> scientists += virus.research.getScientists(researchTypeAffected) }
                }
                else -> {}
            }
            if (scientists > 0) {
                return researchTypeAffected
            }
        }
        return researchTypeAffected
    }

    private fun getNumberOfDeadScientists(probability: Double): Int {
        // Example: a roll above the max threshold means 2 dead, otherwise 1. Deaths only happen
        // above the separate death threshold checked by the caller.
        return if (probability > GameMagic.RANDOM_LABORATORY_EXPLOSION_SCIENTISTS_DEATH_MAX_THRESHOLD) 2 else 1
    }

    private fun persistViruses(): List<PersistentVirusModel> {
        return viruses.map { it.persist() }
    }

    fun loadGame(persistentGameModel: PersistentGameModel): Boolean {
        // Returns false, with no state changed, when the save's engine version is below
        // MIN_GAME_ENGINE_VERSION.
        return restore(persistentGameModel)
    }

    fun saveGame(context: Context): Boolean {
        // The whole model is serialized with Gson and written. The return value reflects only the
        // file write.
        val serializedPersistentGameModel = Gson().toJson(persist())
        Log.i(TAG, "[DAY: $day] Persistent model: $serializedPersistentGameModel")
        return saveToInternalStorage(context, serializedPersistentGameModel)
    }

    private fun persist(): PersistentGameModel =
        PersistentGameModel(
            cities = persistCities(),
            viruses = persistViruses(),
            player = player.persist(),
            scenarioName = scenarioFileName,
            day = day,
            defaultZoomLevel = defaultZoomLevel,
            defaultLongitude = defaultLongitude,
            defaultLatitude = defaultLatitude,
            map = map,
            gameEngineVersion = GAME_ENGINE_VERSION.toString(),
            scenarioVersion = SCENARIO_VERSION,
            breakoutSchedule = persistBreakoutSchedule(),
            cityConnections = persistCityConnections(),
            difficultyType = difficulty.name,
            gameState = gameState.toString(),
            generalResearch = generalResearch.persist(),
            maskCostPerGroup = maskCostPerGroup
        )

    /**
     * The version check comes first, so an old save returns false with no fields touched. Later, a
     * saved city, connection or virus missing from this scenario makes !! throw, and the fields
     * already restored stay changed. Entities not in the save keep their constructed state.
     */
    private fun restore(persistentGameModel: PersistentGameModel): Boolean {
        Log.i(TAG, "$GAME_ENGINE_VERSION == ${persistentGameModel.gameEngineVersion}")

        val gameEngineVersion = Version(persistentGameModel.gameEngineVersion)

        if (!gameEngineVersion.isGreaterOrEquals(MIN_GAME_ENGINE_VERSION)) {
            return false
        }

        day = persistentGameModel.day
        defaultZoomLevel = persistentGameModel.defaultZoomLevel
        defaultLongitude = persistentGameModel.defaultLongitude
        defaultLatitude = persistentGameModel.defaultLatitude
        map = persistentGameModel.map

        difficulty = GameDifficulty.valueOf(persistentGameModel.difficultyType)

        // backwards compatibility with 1.3.0:
        val persistentGameModelGameState = if (gameEngineVersion.isEqual(MIN_GAME_ENGINE_VERSION)) {
            GameState.ACTIVE
        } else {
            Log.i(TAG, "persistentGameModel.gameState=${persistentGameModel.gameState}")
            GameState.valueOf(persistentGameModel.gameState)
        }
        gameState = persistentGameModelGameState

        player.restore(persistentGameModel.player)

        persistentGameModel.cities.forEach { persistentCity ->
            cities.find { city -> city.name == persistentCity.name }!!.restore(persistentCity)
        }

        // A connection matches only in saved order: cityA is city1 and cityB is city2.
        persistentGameModel.cityConnections.forEach { persistentCityConnection ->
            cityConnections.find { connection ->
                connection.city1.name == persistentCityConnection.cityA && connection.city2.name == persistentCityConnection.cityB
            }!!.restore(persistentCityConnection)
        }

        persistentGameModel.viruses.forEach { persistentVirus ->
            viruses.find { virus -> virus.name == persistentVirus.name }!!.restore(persistentVirus)
        }

        // The schedule is replaced, not merged, so the one drawn at construction is discarded.
        breakoutSchedule.clear()
        persistentGameModel.breakoutSchedule.forEach { persistentBreakout ->
            breakoutSchedule.add(Breakout.restore(persistentBreakout))
        }

        generalResearch.restore(persistentGameModel.generalResearch)

        eventManager.forceShow = false

        // The saved value overrides the one computed in init from the scenario's revenue and
        // population.
        maskCostPerGroup = persistentGameModel.maskCostPerGroup

        return true
    }

    /**
     * MODE_PRIVATE replaces any earlier save of this scenario. Any exception is logged and
     * reported as false, and use closes the stream either way.
     */
    private fun saveToInternalStorage(context: Context, serializedPersistentGameModel: String): Boolean {
        var success = true
        try {
            context.openFileOutput(scenarioNameToSavedGameFileName(scenarioName), Context.MODE_PRIVATE).use {
                it.write(serializedPersistentGameModel.toByteArray())
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
            success = false
        }
        return success
    }

    /**
     * day is read when the thread runs. advanceToNextDay joins this thread before incrementing
     * day, so the thread sees the day just simulated.
     */
    private fun saveDataToDatabase() {
        statisticsThread = Thread {
            val statisticsCollector = StatisticsCollector(day)
            cities.forEach { city ->
                Log.i(TAG, "saveDataToDatabase for ${city.name} - day $day")
                city.addDayStatistics(statisticsCollector)
            }
        }.also { it.start() }
    }

    companion object {
        private const val TAG = "Game"
        /**
         * Holds the current game globally and is not set by this class. Other code must assign it.
         */
        var game: Game? = null
        private val GAME_ENGINE_VERSION = Version(1, 5, 0)
        /**
         * Saves below this version are refused by restore, and a save of exactly this version gets
         * the gameState fallback.
         */
        private val MIN_GAME_ENGINE_VERSION = Version(1, 3, 0)
        val currentGameEngine
            get() = GAME_ENGINE_VERSION
    }

}
