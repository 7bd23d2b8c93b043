/*
 * Tracks the in-app purchase state of a list of products and answers feature questions from it.
 * Each feature check scans model.purchases and returns as soon as it finds a matching purchased
 * product, and a pack product unlocks several features at once. buyProduct and setProductPurchased
 * both mark a product as bought, but only buyProduct sets the changed flag.
 */
package de.jaldetro.games.pandemic.model

//
// This class maintains in-app purchase states
//

class PlayStoreStatus(defaultProducts: MutableList<InAppPurchaseProductModel>) {

    var model   : PlayStoreStatusModel                  = PlayStoreStatusModel(defaultProducts)
    /**
     * Set by buyProduct and never cleared within this class, so changed() stays true from then on.
     */
    private var changed : Boolean                       = false

    /**
     * Returns false when the ad-free product or any bronze, silver or gold pack is purchased; with
     * an empty list, ads show.
     */
    fun showAds() : Boolean {
        for (purchase : InAppPurchaseProductModel in model.purchases)
            if (purchase.productID == "pandemic_free_of_ads" || purchase.productID == "pandemic_bronze_pack" || purchase.productID == "pandemic_silver_pack" || purchase.productID == "pandemic_gold_pack")
                if (purchase.purchased)
                    return false
        return true
    }

    fun isCustomScenariosEnabled() : Boolean {
        for (purchase in model.purchases)
            if (purchase.productID == "pandemic_custom_scenarios" || purchase.productID == "pandemic_bronze_pack" || purchase.productID == "pandemic_silver_pack" || purchase.productID == "pandemic_gold_pack")
                if (purchase.purchased)
                    return true
        return false
    }


    fun isScenarioPackIEnabled() : Boolean {
        for (purchase in model.purchases)
            if (purchase.productID == "pandemic_scenario_pack_one" || purchase.productID == "pandemic_bronze_pack" || purchase.productID == "pandemic_silver_pack" || purchase.productID == "pandemic_gold_pack")
                if (purchase.purchased)
                    return true
        return false
    }

    /**
     * Unlike the other feature checks, this one does not count the bronze pack.
     */
    fun isVirusesPackIEnabled() : Boolean {
        for (purchase in model.purchases)
            if (purchase.productID == "pandemic_virus_pack_one" || purchase.productID == "pandemic_silver_pack" || purchase.productID == "pandemic_gold_pack")
                if (purchase.purchased)
                    return true
        return false
    }

    fun buyProduct(item : String) {
        setProductPurchased(item)
        changed = true
    }

    fun setProductPurchased(item: String)  {
        // An unknown product ID matches nothing and is ignored without error; setProductPrice
        // behaves the same way.
        model.purchases.find { it.productID == item }?.purchased = true
    }

    fun setProductPrice(item: String, price: String)  {
        model.purchases.find { it.productID == item }?.price = price
    }

    fun changed() : Boolean {
        return changed
    }

    fun isGold() : Boolean {
        return isItemPurchased("pandemic_gold_pack")
    }

    fun isSilver() : Boolean {
        return isItemPurchased("pandemic_silver_pack")
    }

    fun isBronze() : Boolean {
        return isItemPurchased("pandemic_bronze_pack")
    }

    @Throws(Exception::class)
    private fun isItemPurchased(itemId : String) : Boolean {
        // Unlike the feature checks, this throws instead of returning false when the list is empty
        // or lacks itemId, so isGold, isSilver and isBronze throw in those cases too.
        if (model.purchases.isEmpty())
            throw Exception("Purchases list is empty!")
        val foundPurchase : InAppPurchaseProductModel = model.purchases.find { it.productID == itemId }
            ?: throw Exception("Did NOT find item " + itemId + " in the purchases list!")
        return foundPurchase.purchased
    }
}
