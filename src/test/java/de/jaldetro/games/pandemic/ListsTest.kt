/*
 * Drives the city list, the virus list, the finances screen and the hiring screen from a new game
 * under Robolectric, and checks every shown figure and every change against the game model.
 * openCityDetails walks from the map to the city list to a city's details and keeps the details
 * screen's controller in details. child taps a button there, pauses details and opens the child
 * screen, and handBack delivers the child's result to details and resumes it, in the order Android
 * follows. items scrolls a RecyclerView so that each card is bound before the test reads it. Some
 * tests call the game rules directly to check that they refuse what the screens refuse.
 */
package de.jaldetro.games.pandemic

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import de.jaldetro.games.pandemic.TestSupport.onDb
import de.jaldetro.games.pandemic.TestSupport.text
import de.jaldetro.games.pandemic.TestSupport.idle
import de.jaldetro.games.pandemic.TestSupport.open
import de.jaldetro.games.pandemic.TestSupport.startGame
import de.jaldetro.games.pandemic.TestSupport.waitFor
import de.jaldetro.games.pandemic.model.CityLockdownLevel
import de.jaldetro.games.pandemic.model.Infection
import de.jaldetro.games.pandemic.model.ResearchType
import de.jaldetro.games.pandemic.model.game
import de.jaldetro.games.pandemic.persistentModel.PersistentGeneralResearchModel
import de.jaldetro.games.pandemic.persistentModel.PersistentInfectionModel
import de.jaldetro.games.pandemic.persistentModel.PersistentResearchModel
import de.jaldetro.games.pandemic.uiHelper.charts.GeneralChartDataProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import kotlin.math.ceil

/** Lists and details of cities and viruses, their screens, finances, hiring. */
@RunWith(RobolectricTestRunner::class)
class ListsTest {
    /**
     * Set by openCityDetails; the tests read its city, virus and counters after the child screens
     * return.
     */
    private lateinit var infection: Infection
    /**
     * A controller, unlike the plain Activity that open returns, lets the tests pause, resume and
     * recreate the details screen.
     */
    private lateinit var details: ActivityController<Activity>

    private fun text(a: Activity, id: Int) = text(a.window.decorView, id)
    private fun on(a: Activity, id: Int) = a.findViewById<View>(id).isEnabled
    /**
     * idle after setting the text lets listeners update the dependent views before the test reads
     * them.
     */
    private fun type(a: Activity, id: Int, s: Any) { a.findViewById<TextView>(id).text = s.toString(); idle() }
    private fun select(a: Activity, id: Int, position: Int) { a.findViewById<Spinner>(id).setSelection(position); idle() }
    private fun tap(a: Activity, id: Int) = a.findViewById<View>(id).performClick()
    private fun next(from: Activity): Activity = open(shadowOf(from).nextStartedActivity)
    private fun shown(a: Activity) = (a as AppCompatActivity).supportActionBar!!.title.toString()
    private fun charts(a: Activity) = a.findViewById<ViewGroup>(R.id.fragmentContainer).childCount
    /**
     * The first infection whose virus has a known breakout and which has known infected people;
     * first throws if there is none, so the tests rely on a new game having one.
     */
    private fun known() = game.cities.flatMap { it.infections }
        .first { it.virus.knownBreakout && it.calculateSumOfKnownCurrentlyInfected() > 0 }

    /** Like TestSupport.open, but keeps the controller: the screen pauses under its children. */
    @Suppress("UNCHECKED_CAST")
    private fun control(intent: Intent): ActivityController<Activity> = Robolectric.buildActivity(
        Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().also { idle() }

    /**
     * A RecyclerView binds only the rows it lays out; scrolling to each position and idling makes
     * findViewHolderForAdapterPosition return a holder instead of null.
     */
    private fun items(list: RecyclerView) = (0 until list.adapter!!.itemCount).map {
        list.scrollToPosition(it)
        idle()
        list.findViewHolderForAdapterPosition(it)!!.itemView
    }

    /** Taps [button] on [details], which pauses under the screen it asks for. */
    private fun child(button: View): Pair<Intent, Activity> {
        button.performClick()
        // The request is read before the pause, and the pause stands in for Android pausing the
        // screen under its child.
        val request = shadowOf(details.get()).nextStartedActivity
        details.pause()
        return request to open(request)
    }

    /** [child] has finished: its result goes back to [details] as Android hands it on. */
    private fun handBack(request: Intent, child: Activity) {
        assertTrue(child.isFinishing)
        // Passes on exactly the result code and data the child set before finishing.
        shadowOf(details.get()).receiveResult(request, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        details.resume()
        idle()
    }

    /**
     * The card is found by virus display name rather than by position.
     */
    private fun infectionCard() = items(details.get().findViewById(R.id.detailsCityInfections))
        .first { text(it, R.id.infectionDetailVirus) == infection.virus.displayName }

    /** New game; [prepare] sets up a known day-1 infection; map -> Cities -> its city's card -> details. */
    private fun openCityDetails(prepare: (Infection) -> Unit = {}): View {
        val map = startGame()
        infection = known().also(prepare)
        val city = infection.city
        tap(map, R.id.showCitiesList)
        val list = next(map)
        // The list shows the cities sorted by display name, so the city's index in that order
        // picks its card.
        val card = items(list.findViewById(R.id.cityList))[game.cities.sortedBy { it.displayName }.indexOf(city)]
        assertEquals(city.displayName, text(card, R.id.cityName))
        assertEquals(city.calculateSumOfKnownCurrentlyInfected().toString(), text(card, R.id.infected))
        card.performClick()
        details = control(shadowOf(list).nextStartedActivity)
        assertEquals("City: ${city.displayName}", shown(details.get()))
        return infectionCard()
    }

    /**
     * Restores the research with its third value at 1.0; the refusal test lowers that value to
     * 0.99 to make the vaccine unavailable.
     */
    private fun vaccineReady(i: Infection) = i.virus.research.restore(PersistentResearchModel(1.0, 1.0, 1.0, 0, 0, 0))

    @Test
    fun vaccinationFromTheCityListComesBackInTheCity() {
        val (request, vaccination) = child(openCityDetails(::vaccineReady).findViewById(R.id.buyVaccineButton))
        val cost = infection.virus.research.vaccinationCost
        val money = game.player.money
        assertEquals("Vaccination: ${infection.virus.displayName} (${infection.city.name})", shown(vaccination))
        assertEquals(infection.infectableCount.toString(), text(vaccination, R.id.maxDosesView))
        // The preset dose count is the smaller of the affordable doses and the infectable count;
        // for example, money 10000 at cost 2.5 gives 4000 doses unless fewer people are
        // infectable.
        assertEquals(minOf((money / cost).toLong(), infection.infectableCount).toString(), text(vaccination, R.id.dosesInput))
        type(vaccination, R.id.dosesInput, 1000)
        // The total is rounded up; for example, a cost of 0.0125 makes 1000 doses cost 12.5, which
        // is shown as 13.
        assertEquals(ceil(1000 * cost).toLong().toString(), text(vaccination, R.id.totalCostView))
        tap(vaccination, R.id.applyButton)
        handBack(request, vaccination)
        assertEquals(1000L to money - ceil(1000 * cost).toLong(), infection.vaccinated to game.player.money)
        assertEquals("1000", text(infectionCard(), R.id.infectionDetailVaccinated))
        // back from vaccination the city is drawn again: with one chart, not one more each time
        assertEquals(1, charts(details.get()))
    }

    @Test
    fun vaccinationRefusesTooManyDosesTooLittleMoneyOrNoVaccine() {
        val vaccination = child(openCityDetails(::vaccineReady).findViewById(R.id.buyVaccineButton)).second
        val research = infection.virus.research
        // Affordable doses are money divided by cost, cut to a whole number.
        val affordable = (game.player.money / research.vaccinationCost).toLong()
        val applies = { n: Long -> type(vaccination, R.id.dosesInput, n); on(vaccination, R.id.applyButton) }
        // One dose more than money allows disables apply, and exactly the affordable number
        // enables it.
        assertEquals(listOf(false, true), listOf(affordable + 1, affordable).map(applies))
        val infectable = infection.infectableCount
        // Adds funds for infectable + 1 doses, so that the infectable count, not money, is the
        // limit that the next line tests.
        game.player.receiveFunds(research.calculateVaccinationCost(infectable + 1))
        assertEquals(listOf(false, true), listOf(infectable + 1, infectable).map(applies))

        // the rules refuse the three cases too
        val (city, virus) = infection.city.name to infection.virus.name
        val money = game.player.money
        // First refusal: more doses than the city can take.
        game.vaccinate(city, virus, infectable + 1)
        research.restore(PersistentResearchModel(1.0, 1.0, 0.99, 0, 0, 0))
        // Second refusal: with the third research value at 0.99, no vaccine is available.
        game.vaccinate(city, virus, 10)
        vaccineReady(infection)
        // Third refusal: with 1 left in money, the 10 doses are not paid for; the final check
        // shows that none of the three calls changed anything.
        game.player.pay(money - 1)
        game.vaccinate(city, virus, 10)
        assertEquals(0L to 1L, infection.vaccinated to game.player.money)
    }

    @Test
    fun quarantineFromCityDetailsComesBackInTheCity() {
        val (request, quarantine) = child(openCityDetails().findViewById(R.id.quarantineButton))
        assertEquals("Quarantine: ${infection.virus.displayName} (${infection.city.displayName})", shown(quarantine))
        val free = infection.city.calculateFreeHospitalCapacityForVirus(infection.virus.name)
        assertEquals(free.toString(), text(quarantine, R.id.hospitalCapacityValue))
        assertEquals(infection.calculateSumOfKnownCurrentlyInfected().toString(), text(quarantine, R.id.infectedValue))
        // One more than the free hospital capacity disables the start button.
        type(quarantine, R.id.putUnderQuarantineValue, free + 1)
        assertTrue(!on(quarantine, R.id.startQuarantineButton))
        type(quarantine, R.id.putUnderQuarantineValue, 120)
        // 120 people cost 240, that is 2 per person.
        assertEquals("240", text(quarantine, R.id.totalCostValue))
        tap(quarantine, R.id.startQuarantineButton)
        handBack(request, quarantine)
        assertEquals(120L, infection.assignedQuarantineCapacity)
        assertEquals("120", text(infectionCard(), R.id.infectionDetailQuarantineAllocated))
    }

    @Test
    fun treatmentScientistsFromCityDetailsComeBackInTheCity() {
        // Sets the virus research to the state this test needs before the details screen opens.
        val card = openCityDetails { it.virus.research.restore(PersistentResearchModel(0.5, 0.5, 0.0, 0, 0, 0)) }
        val available = game.player.availableScientists
        val (request, treatment) = child(card.findViewById(R.id.assignScientistsButton))
        assertEquals("Treatment: ${infection.virus.displayName} (${infection.city.name})", shown(treatment))
        assertEquals(available.toString(), text(treatment, R.id.availableScientistsValue))
        // The spinner offers 0 up to the available number of scientists, hence one more entry than
        // that number.
        assertEquals(available + 1, treatment.findViewById<Spinner>(R.id.assignedScientistsSpinner).count)
        select(treatment, R.id.assignedScientistsSpinner, 4)
        // Four scientists cost 100 per day, that is 25 each.
        assertEquals("100", text(treatment, R.id.totalCostPerDayValue))
        tap(treatment, R.id.assignScientists)
        handBack(request, treatment)
        assertEquals(4 to available - 4, infection.assignedScientists to game.player.availableScientists)
        assertEquals("4", text(infectionCard(), R.id.infectionDetailAssignedScientists))
        assertEquals("100", text(details.get(), R.id.totalTreatmentCostValue))
    }

    @Test
    fun virusListDetailsResearchAndChart() {
        val map = startGame()
        val virus = known().virus
        virus.research.restore(PersistentResearchModel(0.65, 0.0, 0.0, 0, 0, 0))
        val infected = game.calculateSumOfKnownCurrentlyInfected(virus.name)
        // the map screen stores day 1 on a thread of its own: wait for it
        waitFor { onDb { GeneralChartDataProvider(virus.index).getChartDataInfected() }.isNotEmpty() }
        tap(map, R.id.showVirusesList)
        val list = next(map)
        val card = items(list.findViewById(R.id.virusList)).first { text(it, R.id.virusName) == virus.completeDisplayName }
        assertEquals(infected.toString(), text(card, R.id.currentInfectionsValue))
        card.performClick()
        details = control(shadowOf(list).nextStartedActivity)
        assertEquals(infected.toString(), text(details.get(), R.id.currentInfectionsValue))
        assertEquals("Details ${virus.completeDisplayName}", shown(details.get()))
        // the chart's first page: known infected on day 1
        val chart = details.get().findViewById<LineChart>(R.id.chart)
        waitFor { chart.data != null }
        // One data set with one entry, because only day 1 has been stored so far.
        val day1 = chart.data!!.dataSets.single().entries.single()
        assertEquals(1f to infected.toFloat(), day1.x to day1.y)

        val available = game.player.availableScientists
        val (request, research) = child(details.get().findViewById(R.id.assignScientistsButton))
        assertEquals("Research: ${virus.displayName}", shown(research))
        assertEquals(available + 1, research.findViewById<Spinner>(R.id.knowledgeResearchScientists).count)
        select(research, R.id.knowledgeResearchScientists, 3)
        // After 3 scientists go to knowledge, the treatment spinner offers 0 up to available - 3.
        assertEquals(available - 3 + 1, research.findViewById<Spinner>(R.id.treatmentResearchScientists).count)
        select(research, R.id.treatmentResearchScientists, 2)
        select(research, R.id.vaccineResearchScientists, 1)
        // 3 at 50, 2 at 30 and 1 at 100 give a daily total of 310.
        assertEquals((3 * 50 + 2 * 30 + 100).toString(), text(research, R.id.totalCostPerDayValue))
        tap(research, R.id.assignScientists)
        handBack(request, research)
        // The counts for the first three research types, followed by what is left in the pool
        // after 6 were assigned.
        assertEquals(listOf(3, 2, 1, available - 6),
            ResearchType.values().take(3).map { virus.research.getScientists(it) } + game.player.availableScientists)
        assertEquals("6" to "3", text(details.get(), R.id.assignedScientistsTotalValue) to
            text(details.get(), R.id.assignedScientistsKnowledgeValue))
        // Android recreates the screen (a rotation): the chart it restores is not joined by a second
        details.recreate()
        idle()
        assertEquals(1, charts(details.get()))
    }

    /** A card the list recycles from a virus without infections here shows all rows for an infected one. */
    @Test
    fun recycledInfectionCardShowsTheRowsOfItsNewEntry() {
        // the other virus breaks out (if not yet, on every city as the game's breakouts do) in
        // another city: this city lists it with no infections
        openCityDetails { i ->
            val other = game.viruses.first { it != i.virus }
            if (i.city.infections.none { it.virus == other }) game.cities.forEach { it.addInfection(other) }
            // Resets this city's record of the other virus to a single 0 entry, so that the city
            // lists that virus with no infections.
            i.city.getInfection(other.name).restore(PersistentInfectionModel(other.name, mutableListOf(0L), 0, 0, 0, 0, 0, 0))
            game.cities.first { it != i.city }.infect(other, 1000, true)
            other.checkForKnownBreakout()
        }
        val list = details.get().findViewById<RecyclerView>(R.id.detailsCityInfections)
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Positions follow the viruses sorted by display name; with two entries, 1 - infected is
        // the other virus.
        val infected = game.viruses.sortedBy { it.displayName }.indexOf(infection.virus)
        // One holder is bound first to the empty entry and then to the infected one, so any row
        // visibility that is not reset on rebinding would fail the second check.
        val card = adapter.createViewHolder(list, 0)
        val rows = { listOf(R.id.infectionDetailDeathTollRow, R.id.noInfections).map { card.itemView.findViewById<View>(it).visibility } }
        adapter.bindViewHolder(card, 1 - infected)
        assertEquals(listOf(View.GONE, View.VISIBLE), rows())
        adapter.bindViewHolder(card, infected)
        assertEquals(listOf(View.VISIBLE, View.GONE), rows())
    }

    @Test
    fun financesShowRevenueEachCostAndTheBars() {
        val map = startGame()
        val (city, virus) = known().let { it.city to it.virus }
        // Each of the next lines makes one of the five costs non-zero, which the check at 769
        // confirms.
        game.assignScientistsToResearch(virus.name, 2, 0, 0)
        game.assignScientistsToInfection(city.name, virus.name, 3)
        city.applyQuarantine(virus.name, 500)
        city.lockdown = CityLockdownLevel.REDUCE
        game.generalResearch.restore(PersistentGeneralResearchModel(1.0, 0, 1.0))
        city.maskPolicy.maskPurchased = true
        tap(map, R.id.showCostOverview)
        val finances = next(map)

        val costs = listOf(game.calculateResearchCost(), game.calculateTotalScientistsAtTreatmentCost(),
            game.calculateQuarantineCost(), game.calculateTotalLockdownCost(), game.calculateTotalMaskPolicyCost())
        assertTrue(costs.all { it > 0 })
        // The order is money, revenue, total cost and then the five costs, the same order as the
        // views below and the bars' x values 0 to 7.
        val figures = listOf(game.player.money, game.calculateCurrentRevenue(), costs.sum()) + costs
        assertEquals(figures.map { it.toString() }, listOf(R.id.availableMoneyValue, R.id.todayRevenueValue,
            R.id.totalCostValue, R.id.totalResearchCostValue, R.id.totalTreatmentCostValue,
            R.id.totalQuarantineCostValue, R.id.totalLockdownCostValue, R.id.totalMaskPolicyCostValue).map { text(finances, it) })
        assertEquals(game.calculateMaxRevenue().toString(), text(finances, R.id.maxRevenueValue))

        val chart = finances.findViewById<BarChart>(R.id.chart)
        val bars = chart.data!!.dataSets.single().entries
        assertEquals(figures.indices.map { it.toFloat() to figures[it].toFloat() }, bars.map { it.x to it.y })
        // Eight distinct non-blank legend labels, one for each bar.
        assertEquals(8, chart.legend.customEntries!!.mapNotNull { it.label?.ifBlank { null } }.distinct().size)
    }

    @Test
    fun hiringPaysAndAddsToThePool() {
        val map = startGame()
        val (money, available, cost) = game.player.run { Triple(money, availableScientists, scientistHiringCost) }
        tap(map, R.id.showHireScientists)
        val hire = next(map)
        assertEquals(listOf(money, available, cost).map { it.toString() }, listOf(R.id.availableMoneyValue,
            R.id.unassignedScientistsValue, R.id.hiringCostValue).map { text(hire, it) })
        // The spinner has as many entries as can be afforded, capped at 20; for example, money
        // 1000 at cost 100 gives 10 entries.
        assertEquals(minOf(20L, money / cost).toInt(), hire.findViewById<Spinner>(R.id.scientists_to_hire).count)
        // Position 2 hires 3 scientists, as the cost and pool checks below show.
        select(hire, R.id.scientists_to_hire, 2)
        assertEquals((3 * cost).toString(), text(hire, R.id.totalCostValue))
        tap(hire, R.id.hireScientistsButton)
        assertTrue(hire.isFinishing)
        assertEquals(money - 3 * cost to available + 3, game.player.money to game.player.availableScientists)
    }

    @Test
    fun tooFewScientistsOrTooLittleMoneyAreRefused() {
        val map = startGame()
        val infection = known()
        val available = game.player.availableScientists
        // Both assignments ask for more scientists than are available, so neither changes the
        // infection, the research or the pool.
        game.assignScientistsToInfection(infection.city.name, infection.virus.name, available + 1)
        game.assignScientistsToResearch(infection.virus.name, available, 1, 0)
        assertEquals(0 to 0, infection.assignedScientists to infection.virus.research.getTotalScientists())
        assertEquals(available, game.player.availableScientists)

        // Leaves money one below the hiring cost of a single scientist.
        game.player.pay(game.player.money - game.player.scientistHiringCost + 1)
        val money = game.player.money
        tap(map, R.id.showHireScientists)
        val spinner = next(map).findViewById<Spinner>(R.id.scientists_to_hire)
        // The only entry offered is 0.
        assertEquals(listOf(0), (0 until spinner.count).map { spinner.getItemAtPosition(it) })
        // The direct call is refused as well: money and pool stay unchanged.
        game.hireScientists(1)
        assertEquals(money to available, game.player.money to game.player.availableScientists)
    }
}
