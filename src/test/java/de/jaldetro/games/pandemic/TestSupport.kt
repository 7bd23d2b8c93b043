package de.jaldetro.games.pandemic

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.StandInPlayStore
import de.jaldetro.games.pandemic.core.PandemicApplication
import de.jaldetro.games.pandemic.ui.MapActivity
import de.jaldetro.games.pandemic.ui.StartActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.UUID

/** Helpers of the tests: the app's start as Android runs it, the store's owned items, waiting. */
object TestSupport {

    val app: PandemicApplication
        get() = RuntimeEnvironment.getApplication() as PandemicApplication

    /** Whether [own] was called since the last [launch]; else the launch starts with nothing owned. */
    private var ownedForNextLaunch = false

    /** Test code alone marks [sku] owned (paid, and [acknowledged] or not yet) in the billing stand-in's store. */
    fun own(sku: String, acknowledged: Boolean = true): Purchase {
        ownedForNextLaunch = true
        return Purchase(sku, UUID.randomUUID().toString(), Purchase.PurchaseState.PURCHASED, acknowledged)
            .also { owned[sku] = it }
    }

    fun ownNothing() = owned.clear()

    /** The stand-in store's owned items, which its own code never fills. */
    @Suppress("UNCHECKED_CAST")
    private val owned: MutableMap<String, Purchase>
        get() = StandInPlayStore::class.java.getDeclaredField("owned").apply { isAccessible = true }
            .get(StandInPlayStore) as MutableMap<String, Purchase>

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [condition] holds, while the app's background threads work. */
    fun waitFor(seconds: Int = 20, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle()
            Thread.sleep(20)
        }
        idle()
    }

    /**
     * Starts the manifest's launcher activity, lets the billing stand-in answer (the purchases are
     * written to play_store.json at the end) and opens the activity it starts: the start screen.
     */
    fun launch(): StartActivity {
        if (!ownedForNextLaunch) ownNothing()
        ownedForNextLaunch = false
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val launcher = Robolectric.buildActivity(
            Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        waitFor { File(app.filesDir, "play_store.json").exists() }
        return open(shadowOf(launcher).nextStartedActivity)
    }

    /**
     * From the start screen as a player would: picks [scenario] (its key) and [difficulty] (its list
     * position), taps "new game", waits for the game's thread to start the map screen and opens it.
     */
    fun startGame(scenario: String = "european_pandemic", difficulty: Int = 0,
                  start: StartActivity = launch()): MapActivity {
        val scenarios = start.findViewById<Spinner>(R.id.scenarioSpinner)
        val keys = StartActivity::class.java.getDeclaredField("keyScenariosListArray")
            .apply { isAccessible = true }.get(start) as List<*>
        scenarios.setSelection(keys.indexOf(scenario))
        start.findViewById<Spinner>(R.id.gameDifficultySelection).setSelection(difficulty)
        idle()
        start.findViewById<View>(R.id.startGameButton).performClick()
        var next: Intent? = null
        waitFor { next = shadowOf(start).nextStartedActivity; next != null }
        return open(next!!)
    }

    /** Opens the activity that [intent] names, as Android would, and returns it. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> open(intent: Intent): T {
        val activity = Robolectric.buildActivity(
            Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
        idle()
        return activity
    }

    /** Runs [block] on a worker thread and returns its result: Room refuses queries on the main thread. */
    fun <T> onDb(block: () -> T): T {
        var result: Result<T>? = null
        Thread { result = runCatching(block) }.apply { start(); join() }
        return result!!.getOrThrow()
    }

    /** The text of the text view [id] under [view]. */
    fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** The texts of the visible text views under [view], in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    val inAppType = BillingClient.SkuType.INAPP
}
