// Stand-in for Google Play Billing 3.x KTX (billing-ktx, not served here): the suspending product query.
package com.android.billingclient.api

/** Answer of [querySkuDetails]: [skuDetailsList] is null when the query failed. */
class SkuDetailsResult(val billingResult: BillingResult, val skuDetailsList: List<SkuDetails>?)

/** Answers at once with the store's catalogue entries among the asked product ids. */
suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams): SkuDetailsResult =
    querySkuDetailsNow(params)
