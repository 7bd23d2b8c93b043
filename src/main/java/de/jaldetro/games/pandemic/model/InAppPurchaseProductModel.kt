package de.jaldetro.games.pandemic.model

/**
 * model of a purchasable in-app product with all data needed for building the UI
 */
class InAppPurchaseProductModel(
    var title: String,
    var description: String,
    var productID: String,
    var price: String,
    var image: Int,
    var purchased: Boolean,
    val index: Int
)
