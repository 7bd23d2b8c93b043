// Stand-in for the Google Play store behind Play Billing 3.x (not served here): an in-memory store with
// its own small catalogue, where no purchase is owned and nothing can be paid for.
package com.android.billingclient.api


/**
 * The store the stand-in [BillingClient] asks. Its catalogue lists the game's product ids with titles and
 * prices. It owns nothing for the user: nothing here marks an item owned (only
 * the tests do, from their own code).
 */
object StandInPlayStore {
    private val catalogue = listOf(
        SkuDetails("pandemic_free_of_ads", BillingClient.SkuType.INAPP, "No ads", "€0.99"),
        SkuDetails("pandemic_custom_scenarios", BillingClient.SkuType.INAPP, "Custom scenarios", "€1.99"),
        SkuDetails("pandemic_scenario_pack_one", BillingClient.SkuType.INAPP, "Scenario pack I", "€0.99"),
        SkuDetails("pandemic_virus_pack_one", BillingClient.SkuType.INAPP, "Virus pack I", "€0.99"),
        SkuDetails("pandemic_bronze_pack", BillingClient.SkuType.INAPP, "Bronze pack", "€2.99"),
        SkuDetails("pandemic_silver_pack", BillingClient.SkuType.INAPP, "Silver pack", "€4.99"),
        SkuDetails("pandemic_gold_pack", BillingClient.SkuType.INAPP, "Gold pack", "€9.99")
    )

    /** Owned items by product id. */
    private val owned = LinkedHashMap<String, Purchase>()

    /** The catalogue entries of kind [type] whose ids are in [skus], in the order asked. */
    internal fun products(type: String, skus: List<String>): List<SkuDetails> =
        skus.mapNotNull { sku -> catalogue.firstOrNull { it.sku == sku && it.type == type } }

    @Synchronized
    internal fun ownedPurchases(type: String): List<Purchase> =
        owned.values.filter { purchase -> catalogue.any { it.sku == purchase.sku && it.type == type } }

    @Synchronized
    internal fun isOwned(sku: String) = sku in owned

    /** Marks the owned purchase with [token] acknowledged; false if no owned purchase has it. */
    @Synchronized
    internal fun acknowledge(token: String): Boolean {
        val purchase = owned.values.firstOrNull { it.purchaseToken == token } ?: return false
        owned[purchase.sku] = Purchase(purchase.sku, token, purchase.purchaseState, true)
        return true
    }
}
