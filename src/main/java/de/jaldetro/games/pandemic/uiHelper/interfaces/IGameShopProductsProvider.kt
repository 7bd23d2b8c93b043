/*
 * Single-method source of InAppPurchaseProductModel lists for callers that need product data.
 */
package de.jaldetro.games.pandemic.uiHelper.interfaces

import de.jaldetro.games.pandemic.model.InAppPurchaseProductModel

interface IGameShopProductsProvider {
    fun getProducts(): List<InAppPurchaseProductModel>
}
