package de.jaldetro.games.pandemic.uiHelper

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.android.billingclient.api.querySkuDetails
import com.google.android.gms.ads.AdView
import com.google.gson.Gson
import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.core.PandemicApplication
import de.jaldetro.games.pandemic.model.InAppPurchaseProductModel
import de.jaldetro.games.pandemic.model.JsonReader
import de.jaldetro.games.pandemic.model.PlayStoreStatus
import de.jaldetro.games.pandemic.ui.UiGlobals
import de.jaldetro.games.pandemic.uiHelper.interfaces.IPurchasesListener
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Maintains the available in-app purchases. Takes care of the UI for premium items and initializes
 * the billing client of google play for planned purchases.
 */
class InAppPurchases(var context: Context) : PurchasesUpdatedListener, BillingClientStateListener {
    private val TAG = "PURCHASES"
    private lateinit var billingClient: BillingClient
    private var playStoreStatus: PlayStoreStatus

    /**
     * Interface to notify the application if the play store status was changed.
     * E.g. when a purchase happened this interface calls to provide an update on the play store status.
     */
    private var purchaseListener: IPurchasesListener? = null

    private var availableProducts: MutableList<SkuDetails> = mutableListOf()

    /**
     * Is called from the pay store to notify about purchases made in the app.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        Log.i(TAG, "onPurchasesUpdated entered")
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            Log.i(TAG, "onPurchasesUpdated Billing.OK")
            for (purchase in purchases) {
                if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                    Log.i(TAG, "onPurchasesUpdated purchase not completed: ${purchase.purchaseState}")
                    continue
                }
                val purchaseToken = purchase.purchaseToken
                val productID = purchase.sku
                acknowledgePurchase(purchaseToken, productID)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "onPurchasesUpdated Billing.USER_CANCELED")
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Log.i(TAG, "onPurchasesUpdated Billing.ITEM_ALREADY_OWNED")
        } else {
            Log.i(
                TAG,
                "onPurchasesUpdated OTHER: ${billingResult.responseCode}"
            )
        }
    }

    /**
     * Will be called by google play API if the client setup is complete.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        Log.i(TAG, "Billing setup finished with code: ${billingResult.responseCode}. 0 is OK.")
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            loadAvailableProductsSync()
        } else {
            // Try to load from file: These are not ready to purchase and only for offline view.
            Log.e(TAG, "Billing Connection error! Response: " + billingResult.responseCode)
            Log.e(TAG, "Billing Connection error! Message: " + billingResult.debugMessage)
            readPlayStoreOfflineStatus()
        }
        (context as PandemicApplication).resultReady()
    }

    init {
        Log.i(TAG, "Initializing.")
        // This is the controller which is responsible for all play store related output.
        playStoreStatus = PlayStoreStatus(getDefaultProducts())
        setupBillingClient()
    }

    fun refreshData() {
        loadAvailableProductsSync()
    }

    override fun onBillingServiceDisconnected() {
        Log.i(TAG, "onBillingServiceDisconnected entered")
        billingClient.endConnection()
    }

    /**
     * Acknowledges the purchase made for the item specified as parameter.
     * @param purchaseToken is the purchase token provided by google play.
     * @param productID is the product which was bought.
     */
    private fun acknowledgePurchase(purchaseToken: String, productID: String) {
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
            object : AcknowledgePurchaseResponseListener {
                override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
                    Log.i(
                        TAG,
                        "responseCode=${billingResult.responseCode} | purchaseToken=$purchaseToken"
                    )
                    Log.i(TAG, "item ID: $productID")
                    if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                        return
                    }
                    playStoreStatus.buyProduct(productID)
                    writePlayStore()
                    purchaseListener?.changed()
                }
            })
    }

    companion object {
        /**
         * remove ads in the application with this product.
         */
        const val PANDEMIC_FREE_OF_ADS = "pandemic_free_of_ads"

        /**
         * unlock ability to create custom scenarios.
         */
        const val PANDEMIC_CUSTOM_SCENARIOS = "pandemic_custom_scenarios"

        /**
         * Product id of the first scenario pack.
         */
        const val PANDEMIC_SCENARIO_PACK_I = "pandemic_scenario_pack_one"

        /**
         * Product id of the first virus pack.
         */
        const val PANDEMIC_VIRUS_PACK_I = "pandemic_virus_pack_one"

        /**
         * Product id of the bronze pack.
         */
        const val PANDEMIC_BRONZE_PACK = "pandemic_bronze_pack"

        /**
         * Product id of the silver pack.
         */
        const val PANDEMIC_SILVER_PACK = "pandemic_silver_pack"

        /**
         * Product id of the gold pack.
         */
        const val PANDEMIC_GOLD_PACK = "pandemic_gold_pack"

        /**
         * Refers to the list of products which are searched for in the purchase archive.
         */
        private val listOfProductsToSearchFor = listOf(
            PANDEMIC_FREE_OF_ADS, PANDEMIC_CUSTOM_SCENARIOS,
            PANDEMIC_SCENARIO_PACK_I,
            PANDEMIC_VIRUS_PACK_I,
            PANDEMIC_BRONZE_PACK, PANDEMIC_SILVER_PACK, PANDEMIC_GOLD_PACK
        )
    }

    /**
     * Starts the connection with google play api.
     */
    private fun setupBillingClient() {
        billingClient = BillingClient
            .newBuilder(context)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        billingClient.startConnection(this)
    }

    /**
     * Loads available products from google play client api in a coroutine. Falls back to the
     * asynchronous query if no products are returned.
     */
    private fun loadAvailableProductsSync() {
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(listOfProductsToSearchFor)
            .setType(BillingClient.SkuType.INAPP).build()
        // Launched in the global scope, so it is not bound to the lifecycle of an activity.
        GlobalScope.launch {
            val userPurchases = billingClient.querySkuDetails(params).skuDetailsList
            Log.i(TAG, "[loadAvailableProductsSync] Run from coroutine. userPurchases list: " +
                    "$userPurchases")
            if (userPurchases != null && userPurchases.isNotEmpty()) {
                availableProducts = userPurchases.toMutableList()

                // Update the play store status with prices for offline mode.
                availableProducts.forEach {
                    Log.i(TAG, "Item: ${it.sku}")
                    playStoreStatus.setProductPrice(it.sku, it.price)
                }

                manageAdsImpl()
            } else {
                Log.i(TAG, "[loadAvailableProductsSync] Run from coroutine. userPurchases list " +
                        "is empty. Try async method.")
                loadAvailableProducts()
            }
        }
    }

    /**
     * Loads available products from google play client api asynchronously.
     */
    private fun loadAvailableProducts() {
        if (billingClient.isReady) {
            val params = SkuDetailsParams.newBuilder()
                .setSkusList(listOfProductsToSearchFor)
                .setType(BillingClient.SkuType.INAPP).build()
            billingClient.querySkuDetailsAsync(params, object : SkuDetailsResponseListener {
                override fun onSkuDetailsResponse(
                    billingResult: BillingResult,
                    skuDetailsList: MutableList<SkuDetails>?
                ) {
                    Log.i(
                        TAG, "querySkuDetailsAsync response: " +
                                " ${billingResult.responseCode} (0 == OK)"
                    )
                    if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                        Log.i(
                            TAG,
                            "Billing Client is not ready! Response: " + billingResult.responseCode
                        )
                        // Display play store status from file when billing client is not okay.
                        readPlayStoreOfflineStatus()
                    } else {
                        if (skuDetailsList != null && skuDetailsList.isNotEmpty()) {
                            // Overwrite available products with new data.
                            availableProducts = skuDetailsList
                            Log.i(TAG, "Items ready. There are ${availableProducts.size} items.")

                            // Update the play store status with prices for offline mode.
                            availableProducts.forEach {
                                playStoreStatus.setProductPrice(it.sku, it.price)
                            }

                            manageAdsImpl()
                        } else {
                            Log.i(
                                TAG,
                                "empty list of sku details. Read play store settings from file."
                            )
                            // Display play store status from file when no products were returned.
                            readPlayStoreOfflineStatus()
                        }
                    }
                }
            })
        }
    }

    /**
     * Sets up the click listener of the purchase view given as parameter. If the SkuDetails object
     * for the product id was gathered the purchase flow is triggered. Otherwise an info message
     * is shown informing what is needed to do.
     * @param product_ID is the product which should be connected with the given purchase view.
     * @param purchaseView is the View which should be made bound to the input data.
     */
    fun setPurchaseView(product_ID: String, purchaseView: View, activity: Activity) {
        Log.i(TAG, "product to set the view for is: " + product_ID + ".")
        val playStoreProduct = availableProducts.firstOrNull { it.sku == product_ID }

        Log.i(TAG, "found: " + playStoreProduct)
        val available = isAvailable(product_ID)
        if (playStoreProduct != null && available) {
            val skuDetails = playStoreProduct
            purchaseView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    val flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build()
                    billingClient.launchBillingFlow(activity, flowParams)
                }
            })
        } else {
            purchaseView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    UiGlobals.showMessage(
                        purchaseView,
                        activity.getString(R.string.custom_scenario_needed)
                    )
                }
            })
        }
    }

    /**
     * Checks whether the given product id is available to buy.
     */
    private fun isAvailable(product_ID: String): Boolean {
        return when(product_ID) {
            PANDEMIC_VIRUS_PACK_I -> isCustomScenariosEnabled()
            else -> true
        }
    }

    /**
     * Ask google play for data about purchases and stores the resulting play store status.
     */
    private fun manageAdsImpl() {
        val result: Purchase.PurchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        Log.i(TAG, "result responseCode: ${result.responseCode}")
        if (result.responseCode == -3) {
            Log.i(TAG, "Try to get the in app purchases again because of timeout.")
            manageAdsImpl()
            return
        }
        val purchasesList = result.purchasesList

        if (purchasesList == null) {
            Log.i(TAG, "[manageAdsImpl] purchasesList is NULL or empty.")
        } else if (purchasesList != null && purchasesList.isNotEmpty()) {
            checkPurchases(purchasesList)
        }

        writePlayStore()
    }

    /**
     * Helper method for in-game purchases processing.
     */
    private fun checkPurchases(purchasesList : MutableList<Purchase>) {
        for (purchase in purchasesList) {
            Log.i(
                TAG,
                "purchaseToken=${purchase.purchaseToken}, " +
                        "isAcknowledged=${purchase.isAcknowledged}, " +
                        "purchaseState=${purchase.purchaseState}, sku=${purchase.sku}"
            )
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED
                && purchase.isAcknowledged
            ) {
                // Retrieve data and set purchased product:
                Log.i(TAG, purchase.sku + " item was purchased.")
                playStoreStatus.setProductPurchased(purchase.sku)
            }
        }
    }

    /**
     * Controls ad view.
     * @param adViewId ID of the ad view as root object (e.g. banner).
     * @param activity to search for the ad view by given id.
     */
    fun manageAds(adViewId: Int, activity: Activity) {
        val adView = activity.findViewById<View>(adViewId)
        // Decide whether to show ads or remove them depending on the play store status.
        if (playStoreStatus.showAds()) {
            showAds(adView, activity)
        } else {
            removeAds(adView)
        }
    }

    /**
     * Show ads in view specified as parameter.
     * @param adView is the view which contains the ad object.
     * @param activity is the activity where the ads are supposed to be shown.
     */
    private fun showAds(adView: View, activity: Activity) {
        Log.i(TAG, "App is NOT ad free. Put ads.")
        showAdView(adView, true)
        adView as AdView
        Ads(adView, activity)
    }

    /**
     * Removes ads in view specified as parameter.
     * @param adView is the view which contains the ad object.
     */
    private fun removeAds(adView: View) {
        Log.i(TAG, "App is ad free. Remove ads.")
        showAdView(adView, false)
    }

    /**
     * Alters visibility and enable state of the view to avoid ad actions from the user.
     */
    private fun showAdView(adView: View, show: Boolean) {
        adView.isEnabled = show
        showView(adView, show)
    }

    /**
     *  Shows / hides the view depending on the given parameter. Shows the view if the input is
     *  true, otherwise hides this view.
     */
    private fun showView(view: View?, show: Boolean) {
        view?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Saves the current play store status to the file.
     */
    private fun writePlayStore() {
        val serialized = Gson().toJson(playStoreStatus)
        saveToInternalStorage(context, serialized)
    }

    /**
     * Stores the given content to internal storage using the context.
     */
    private fun saveToInternalStorage(context: Context, content: String): Boolean {
        val fileName = UiGlobals.PLAY_STORE_FILE_PATH
        return try {
            context.openFileOutput(fileName, Context.MODE_PRIVATE).use { stream ->
                stream.write(content.toByteArray(Charsets.UTF_8))
            }
            true
        } catch (ex: Exception) {
            Log.e(TAG, "Exception: " + ex.message)
            false
        }
    }

    /**
     * Getter for the products available.
     * @return the list of in app purchases managed by this object.
     */
    fun getProducts(): List<InAppPurchaseProductModel> {
        return playStoreStatus.model.purchases
    }

    fun isCustomScenariosEnabled(): Boolean {
        return playStoreStatus.isCustomScenariosEnabled()
    }

    fun isScenarioPackIEnabled(): Boolean {
        return playStoreStatus.isScenarioPackIEnabled()
    }

    fun isVirusesPackIEnabled(): Boolean {
        return playStoreStatus.isVirusesPackIEnabled()
    }

    /**
     * Read the play store status from offline source - from file.
     */
    private fun readPlayStoreOfflineStatus() {
        try {
            // Read status from file.
            val dirFiles = context.filesDir
            val playStoreStatus = JsonReader
                .readPlayStoreStatusModel(UiGlobals.PLAY_STORE_FILE_PATH, dirFiles)

            // Update local most recent status to display it offline.
            playStoreStatus.purchases.forEach {
                this.playStoreStatus.setProductPrice(it.productID, it.price)
                if (it.purchased) this.playStoreStatus.setProductPurchased(it.productID)
            }
        } catch (ex: Exception) {
            Log.e(TAG, "Exception on play store status file read: " + ex.message)
        }
    }

    /**
     * Returns the changed state of the play store status controller.
     */
    fun changed() : Boolean {
        return playStoreStatus.changed()
    }

    /**
     * Set the listener connected to this play store status. This is supportive to update the ui
     * if the play shop got some news about the status.
     */
    fun setPurchaseListener(listener: IPurchasesListener?) {
        purchaseListener = listener
    }

    fun isGold(): Boolean {
        return playStoreStatus.isGold()
    }

    fun isSilver(): Boolean {
        return playStoreStatus.isSilver()
    }

    fun isBronze(): Boolean {
        return playStoreStatus.isBronze()
    }

    private fun getDefaultProducts(): MutableList<InAppPurchaseProductModel> {
        return mutableListOf(
            InAppPurchaseProductModel(
                context.getString(R.string.pandemic_free_of_ads_title),
                context.getString(R.string.pandemic_free_of_ads_description),
                PANDEMIC_FREE_OF_ADS,
                "€0.83",
                R.drawable.ic_ad_free, false, 7
            ),
            InAppPurchaseProductModel(
                context.getString(R.string.pandemic_custom_scenarios_title),
                context.getString(R.string.pandemic_custom_scenarios_description),
                PANDEMIC_CUSTOM_SCENARIOS,
                "€1.67",
                R.drawable.ic_puzzle, false, 4
            ),
            InAppPurchaseProductModel(
                context.getString(R.string.pandemic_scenario_pack_I_title),
                context.getString(R.string.pandemic_scenario_pack_I_description),
                PANDEMIC_SCENARIO_PACK_I,
                "€0.83",
                R.drawable.ic_map_pack_1, false, 5
            ),
            InAppPurchaseProductModel(
                context.getString(R.string.pandemic_virus_pack_I_title),
                context.getString(R.string.pandemic_virus_pack_I_description),
                PANDEMIC_VIRUS_PACK_I,
                "€0.83",
                R.drawable.ic_virus_pack, false, 6
            ),
            InAppPurchaseProductModel(
                context.getString(R.string.pandemic_bronze_pack_title),
                context.getString(R.string.pandemic_bronze_pack_description),
                PANDEMIC_BRONZE_PACK,
                "€2.51",
                R.drawable.ic_pandemic_bronze, false, 3
            ),
            InAppPurchaseProductModel(
                context.getString(R.string.pandemic_silver_pack_title),
                context.getString(R.string.pandemic_silver_pack_description),
                PANDEMIC_SILVER_PACK,
                "€4.19",
                R.drawable.ic_pandemic_silver, false, 2
            ),
            InAppPurchaseProductModel(
                context.getString(R.string.pandemic_gold_pack_title),
                context.getString(R.string.pandemic_gold_pack_description),
                PANDEMIC_GOLD_PACK,
                "€9.19",
                R.drawable.ic_pandemic_gold, false, 1
            ),
        )
    }
}
