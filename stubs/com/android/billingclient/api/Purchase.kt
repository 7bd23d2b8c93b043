// Stand-in for Google Play Billing 3.x (not served here): a purchase the store holds, and the answer of
// the synchronous purchases query.
package com.android.billingclient.api

class Purchase internal constructor(
    val sku: String,
    val purchaseToken: String,
    val purchaseState: Int,
    val isAcknowledged: Boolean
) {
    object PurchaseState {
        const val PURCHASED = 1
    }

    /** Answer of [BillingClient.queryPurchases]: [purchasesList] is null when the query failed. */
    class PurchasesResult(val billingResult: BillingResult, val purchasesList: MutableList<Purchase>?) {
        val responseCode: Int
            get() = billingResult.responseCode
    }

    override fun toString() = "Purchase($sku, state=$purchaseState, acknowledged=$isAcknowledged)"
}
