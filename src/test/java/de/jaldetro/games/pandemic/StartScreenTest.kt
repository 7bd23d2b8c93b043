/*
 * Drives the start screen and the screens its buttons open through Robolectric, as the app itself
 * starts them. Each test calls launch, which waits for play_store.json before opening the start
 * screen, then taps a button with tap and opens the started intent with open. Purchases are set
 * with own before a launch and cleared around every test. Before a launch that must see new
 * purchases, the old play_store.json is deleted; otherwise launch's wait would end on the stale
 * file.
 */
package de.jaldetro.games.pandemic

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import de.jaldetro.games.pandemic.TestSupport.app
import de.jaldetro.games.pandemic.TestSupport.idle
import de.jaldetro.games.pandemic.TestSupport.launch
import de.jaldetro.games.pandemic.TestSupport.open
import de.jaldetro.games.pandemic.TestSupport.own
import de.jaldetro.games.pandemic.TestSupport.texts
import de.jaldetro.games.pandemic.ui.GameShopActivity
import de.jaldetro.games.pandemic.ui.StartActivity
import de.jaldetro.games.pandemic.ui.UiGlobals
import de.jaldetro.games.pandemic.uiHelper.InAppPurchases
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.io.File

/** The start screen as the app starts it, and the screens its buttons open. */
@RunWith(RobolectricTestRunner::class)
class StartScreenTest {

    /**
     * The scenario keys that an unpaid player must not see; name turns each key into the string
     * the spinner shows.
     */
    private val paidScenarios = UiGlobals.PACK_I_SCENARIOS + UiGlobals.CUSTOM_PANDEMIC

    /**
     * Runs both before and after each test, so owned items never leak into the next test; launch
     * also clears them unless own was called since the last launch.
     */
    @Before
    @After
    fun ownNothing() = TestSupport.ownNothing()

    /** Unpaid, the scenario list hides the pack-I and custom scenarios; once they are bought, they show. */
    @Test
    fun unpaidScenarioListHidesPaidScenariosAndBoughtOnesShow() {
        // Nothing is owned here, so this is the unpaid list.
        val unpaid = scenarios(launch())
        assertTrue(unpaid.contains(name("european_pandemic")))
        // The key is the assertion message, so a failure names the scenario that showed.
        paidScenarios.forEach { assertFalse(it, unpaid.contains(name(it))) }

        // own marks the next launch to keep these items instead of clearing them.
        own(InAppPurchases.PANDEMIC_SCENARIO_PACK_I)
        own(InAppPurchases.PANDEMIC_CUSTOM_SCENARIOS)
        File(app.filesDir, "play_store.json").delete()
        assertTrue(scenarios(launch()).containsAll(paidScenarios.map(::name)))
    }

    /** Ads show unpaid and go when the ad-free item is bought; the background is the highest tier. */
    @Test
    fun adBannerAndBackgroundFollowPurchases() {
        // The ad banner's visibility and the logo are read before any purchase.
        val unpaid = launch()
        assertEquals(View.VISIBLE, unpaid.findViewById<View>(R.id.adView).visibility)
        // image compares the resource id the drawable was created from, not its pixels.
        assertEquals(R.drawable.ic_pandemic_foreground, image(unpaid.findViewById<ImageView>(R.id.imageView)))

        // Bronze and silver are both owned, so the expected silver logo shows that the highest
        // tier owned wins over a lower one.
        own(InAppPurchases.PANDEMIC_FREE_OF_ADS)
        own(InAppPurchases.PANDEMIC_BRONZE_PACK)
        own(InAppPurchases.PANDEMIC_SILVER_PACK)
        File(app.filesDir, "play_store.json").delete()
        val bought = launch()
        assertEquals(View.GONE, bought.findViewById<View>(R.id.adView).visibility)
        assertEquals(R.drawable.ic_pandemic_silver, image(bought.findViewById<ImageView>(R.id.imageView)))
    }

    /** Four taps on the version label leave the share button hidden; the fifth shows it. */
    @Test
    fun fiveVersionTapsRevealShareButton() {
        val start = launch()
        val version = start.findViewById<TextView>(R.id.appVersion)
        // Four taps must not be enough; the count is kept across clicks on the same activity.
        repeat(4) { version.performClick() }
        assertEquals(View.GONE, start.findViewById<View>(R.id.sendSavedGameButton).visibility)
        version.performClick()
        assertEquals(View.VISIBLE, start.findViewById<View>(R.id.sendSavedGameButton).visibility)
    }

    /** No save: the message; a save of the selected scenario: the chooser with its content URI. */
    @Suppress("DEPRECATION")
    @Test
    fun shareSavedGameShowsMessageOrChooser() {
        val start = launch()
        // The share button is hidden until the fifth tap, so it is revealed first.
        repeat(5) { start.findViewById<View>(R.id.appVersion).performClick() }
        val share = start.findViewById<View>(R.id.sendSavedGameButton)
        // With no save file, the tap shows a message and starts no activity.
        share.performClick()
        idle()
        assertTrue(texts(start.window.decorView).contains(start.getString(R.string.no_file_to_share)))
        assertEquals(null, shadowOf(start).nextStartedActivity)

        // Any content will do; only the file's presence under the scenario key plus ".pandemic"
        // decides between the message and the chooser.
        File(start.filesDir, "european_pandemic.pandemic").writeText("saved game")
        share.performClick()
        val chooser = shadowOf(start).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The one-argument getParcelableExtra is deprecated, hence the suppression on this test.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The save is shared through a content URI of the app's file provider, never as a raw file
        // path.
        assertEquals("content://de.jaldetro.games.pandemic.fileProvider", "${uri.scheme}://${uri.authority}")
        assertTrue(uri.path!!.endsWith("/european_pandemic.pandemic"))
    }

    /** Help opens the Home page of the assets. */
    @Test
    fun helpShowsHomePage() {
        // tap returns the intent the help button started, and open builds that activity.
        val help = open<Activity>(tap(launch(), R.id.helpButton))
        assertEquals("file:///android_asset/help/Home.html", loaded(help, R.id.helpView))
        // assertAsset also checks that the page exists in the assets and holds a body tag.
        assertAsset("help/Home.html")
    }

    /** Each of the nine buttons opens its own video in the video app; without that app, the web page. */
    @Test
    fun tutorialButtonsOpenVideoAppElseWebPage() {
        val tutorials = open<Activity>(tap(launch(), R.id.tutorialsButton))
        val buttons = listOf(R.id.videoButton1, R.id.videoButton2, R.id.videoButton3, R.id.videoButton4,
            R.id.videoButton5, R.id.videoButton6, R.id.videoButton7, R.id.videoButton8, R.id.videoButton9)
        // Each button's intent data is read; nine distinct ids in the video app's scheme show that
        // no two buttons share a video.
        val videos = buttons.map { tap(tutorials, it).data.toString() }
        assertTrue(videos.toString(), videos.all { it.matches(Regex("vnd\\.youtube:[\\w-]+")) })
        assertEquals(9, videos.toSet().size)

        // With activity checking on, starting an intent that no activity resolves fails, so the
        // video scheme has no handler and the app must fall back.
        shadowOf(app).checkActivities(true)
        // The web address reuses the first video's id: "vnd.youtube:abc" gives "abc" after the
        // colon.
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" +
            videos[0].substringAfter(':')))
        // Registers a browser for that web intent, so the fallback intent can be resolved.
        shadowOf(app.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        assertEquals(web.data, tap(tutorials, R.id.videoButton1).data)
    }

    /** Credits, privacy and imprint each load their own page of the assets. */
    @Test
    fun creditsPrivacyImprintShowTheirPages() {
        val start = launch()
        // Each button is paired with the page name that its asset file and URL share.
        for ((button, page) in listOf(R.id.creditsButton to "credits", R.id.privacyButton to "privacy",
                R.id.imprintButton to "imprint")) {
            val info = open<Activity>(tap(start, button))
            assertEquals("file:///android_asset/$page.html", loaded(info, R.id.webInfoView))
            assertAsset("$page.html")
        }
    }

    /** Every product as a card with its title, description, the store's price and "not bought". */
    @Test
    @Config(qualifiers = "w2000dp-h600dp")
    fun gameShopListsEveryProduct() {
        // The wide screen qualifier lets the list lay out all seven cards; cards drops positions
        // without a bound view, so a narrow screen would fail the size check.
        val cards = cards(open(tap(launch(), R.id.goToGameShop)))
        val expected = listOf(
            Triple(R.string.pandemic_free_of_ads_title, R.string.pandemic_free_of_ads_description, "€0.99"),
            Triple(R.string.pandemic_virus_pack_I_title, R.string.pandemic_virus_pack_I_description, "€0.99"),
            Triple(R.string.pandemic_scenario_pack_I_title, R.string.pandemic_scenario_pack_I_description, "€0.99"),
            Triple(R.string.pandemic_custom_scenarios_title, R.string.pandemic_custom_scenarios_description, "€1.99"),
            Triple(R.string.pandemic_bronze_pack_title, R.string.pandemic_bronze_pack_description, "€2.99"),
            Triple(R.string.pandemic_silver_pack_title, R.string.pandemic_silver_pack_description, "€4.99"),
            Triple(R.string.pandemic_gold_pack_title, R.string.pandemic_gold_pack_description, "€9.99"))
        assertEquals(expected.size, cards.size)
        // texts must be exactly title, description and price, so any other visible text on a card
        // fails; the dollar icon marks a product not bought.
        expected.zip(cards).forEach { (product, card) ->
            assertEquals(listOf(app.getString(product.first), app.getString(product.second), product.third),
                texts(card))
            assertEquals(R.drawable.ic_dollar, background(card.findViewById(R.id.itemStatus)))
        }
    }

    /** A tap runs the purchase flow, which ends unpaid: nothing unlocked; the virus pack needs custom first. */
    @Test
    @Config(qualifiers = "w2000dp-h600dp")
    fun unpaidPurchaseUnlocksNothing() {
        val shop = open<GameShopActivity>(tap(launch(), R.id.goToGameShop))
        // Cards are found by their first text, the product title.
        val pack = cards(shop).first { texts(it)[0] == app.getString(R.string.pandemic_scenario_pack_I_title) }
        pack.performClick()
        idle()
        // The purchase flow ends with a canceled result logged under PURCHASES, and the pack stays
        // locked.
        assertTrue(ShadowLog.getLogsForTag("PURCHASES").any { it.msg.contains("USER_CANCELED") })
        assertFalse(shop.getInAppPurchases().isScenarioPackIEnabled())
        assertEquals(R.drawable.ic_dollar, background(pack.findViewById(R.id.itemStatus)))

        // The virus pack is refused with a message while the custom scenarios are not owned.
        cards(shop).first { texts(it)[0] == app.getString(R.string.pandemic_virus_pack_I_title) }.performClick()
        idle()
        assertTrue(texts(shop.window.decorView).contains(app.getString(R.string.custom_scenario_needed)))
        assertFalse(shop.getInAppPurchases().isVirusesPackIEnabled())
    }

    /** Paid (the store's answer, given by this test alone): the game acknowledges the purchase and unlocks it. */
    @Test
    @Config(qualifiers = "w2000dp-h600dp")
    fun paidPurchaseIsAcknowledgedAndUnlocks() {
        val shop = open<GameShopActivity>(tap(launch(), R.id.goToGameShop))
        // An unacknowledged purchase is put in the store and handed straight to the update
        // callback with an OK result, as the store would answer a paid flow.
        val purchase = own(InAppPurchases.PANDEMIC_SCENARIO_PACK_I, acknowledged = false)
        shop.getInAppPurchases().onPurchasesUpdated(BillingResult(BillingClient.BillingResponseCode.OK, ""),
            mutableListOf(purchase))
        idle()
        assertTrue(shop.getInAppPurchases().isScenarioPackIEnabled())
        val pack = cards(shop).first { texts(it)[0] == app.getString(R.string.pandemic_scenario_pack_I_title) }
        assertEquals(R.drawable.ic_purchased, background(pack.findViewById(R.id.itemStatus)))
    }

    /**
     * Looks up the string resource named by the key; a key without a resource gives id 0, and
     * getString then throws.
     */
    private fun name(key: String) = app.getString(app.resources.getIdentifier(key, "string", app.packageName))

    /**
     * The spinner's items are the displayed names, read from its adapter in order.
     */
    private fun scenarios(start: StartActivity): List<String> {
        val adapter = start.findViewById<Spinner>(R.id.scenarioSpinner).adapter
        return (0 until adapter.count).map { adapter.getItem(it) as String }
    }

    private fun image(view: ImageView) = shadowOf(view.drawable).createdFromResId

    private fun background(view: View) = shadowOf(view.background).createdFromResId

    /**
     * Clicks, runs the main looper so posted work is done, and returns the next started intent;
     * the declared non-null Intent makes the call fail if nothing was started.
     */
    private fun tap(activity: Activity, id: Int): Intent {
        activity.findViewById<View>(id).performClick()
        idle()
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * The URL last handed to the web view, as recorded by Robolectric.
     */
    private fun loaded(activity: Activity, id: Int) = shadowOf(activity.findViewById<WebView>(id)).lastLoadedUrl

    private fun assertAsset(path: String) =
        assertTrue(path, app.assets.open(path).bufferedReader().use { it.readText() }.contains("<body"))

    /**
     * Only the bound card views are returned, in adapter order.
     */
    private fun cards(shop: Activity): List<View> {
        val list = shop.findViewById<RecyclerView>(R.id.productsList)
        return (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
    }
}
