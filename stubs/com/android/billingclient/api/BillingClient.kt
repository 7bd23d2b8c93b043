// Stand-in for Google Play Billing 3.x (com.android.billingclient:billing, not served here): the client
// of a local store (StandInPlayStore) that answers unpaid. No purchase is owned unless test code marks
// one; a purchase flow ends without payment.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * Talks to [StandInPlayStore]. Every listener is called on the main looper, as the real client does,
 * so Robolectric tests run them with `shadowOf(getMainLooper()).idle()`.
 */
class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {

    /** Response codes of a [BillingResult]. */
    object BillingResponseCode {
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_ALREADY_OWNED = 7
        const val ITEM_NOT_OWNED = 8
    }

    /** Kinds of products. */
    object SkuType {
        const val INAPP = "inapp"
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /** True from [startConnection] until [endConnection]. */
    @Volatile
    var isReady: Boolean = false
        private set

    /** Connects to the store; [stateListener] hears that the setup finished. */
    fun startConnection(stateListener: BillingClientStateListener) {
        isReady = true
        mainHandler.post { stateListener.onBillingSetupFinished(ok()) }
    }

    fun endConnection() {
        isReady = false
    }

    /** Answers with the store's catalogue entries among the asked product ids. */
    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        val result = querySkuDetailsNow(params)
        mainHandler.post {
            listener.onSkuDetailsResponse(result.billingResult, result.skuDetailsList?.toMutableList())
        }
    }

    internal fun querySkuDetailsNow(params: SkuDetailsParams): SkuDetailsResult =
        if (!isReady) SkuDetailsResult(disconnected(), null)
        else SkuDetailsResult(ok(), StandInPlayStore.products(params.skuType, params.skusList))

    /** The purchases the store holds for this user: none, unless test code marked an item owned. */
    fun queryPurchases(skuType: String): Purchase.PurchasesResult =
        if (!isReady) Purchase.PurchasesResult(disconnected(), null)
        else Purchase.PurchasesResult(ok(), StandInPlayStore.ownedPurchases(skuType).toMutableList())

    /**
     * Opens the purchase flow. Nothing can be paid here, so the flow ends unpaid: the purchases listener
     * hears USER_CANCELED with no purchases (ITEM_ALREADY_OWNED if the item is owned already).
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        if (!isReady) return disconnected()
        val outcome = if (StandInPlayStore.isOwned(params.skuDetails.sku)) {
            BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "The item is owned already.")
        } else {
            BillingResult(BillingResponseCode.USER_CANCELED, "No payment: this store takes none.")
        }
        mainHandler.post { listener.onPurchasesUpdated(outcome, null) }
        return ok()
    }

    /** Acknowledges the owned purchase with the params' token; an unknown token is ITEM_NOT_OWNED. */
    fun acknowledgePurchase(
        params: AcknowledgePurchaseParams,
        listener: AcknowledgePurchaseResponseListener
    ) {
        val result = when {
            !isReady -> disconnected()
            StandInPlayStore.acknowledge(params.purchaseToken) -> ok()
            else -> BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No purchase has this token.")
        }
        mainHandler.post { listener.onAcknowledgePurchaseResponse(result) }
    }

    private fun ok() = BillingResult(BillingResponseCode.OK, "")

    private fun disconnected() =
        BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "The client is not connected.")

    class Builder internal constructor(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        private var pendingPurchases = false

        fun setListener(listener: PurchasesUpdatedListener): Builder = apply { this.listener = listener }

        fun enablePendingPurchases(): Builder = apply { pendingPurchases = true }

        fun build(): BillingClient {
            require(pendingPurchases) { "Pending purchases must be enabled." }
            return BillingClient(requireNotNull(listener) { "A purchases listener is needed." })
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder(context)
    }
}
