// Stand-in for Google Play Billing 3.x (not served here): a product of the store's catalogue.
package com.android.billingclient.api

/** A product of [StandInPlayStore]'s catalogue; [price] is the formatted price. */
class SkuDetails internal constructor(
    val sku: String,
    val type: String,
    val title: String,
    val price: String
) {
    override fun toString() = "SkuDetails($sku, $title, $price)"
}
