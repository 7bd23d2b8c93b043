package de.jaldetro.games.pandemic.uiHelper.interfaces

import de.jaldetro.games.pandemic.model.InAppPurchaseProductModel

/**
 * The return type is mutable, so callers can change the returned list.
 */
interface IGameShopProductsProvider {
    fun getProducts(): MutableList<InAppPurchaseProductModel>
}
