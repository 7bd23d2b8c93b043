package de.jaldetro.games.pandemic.model

//
// This class holds in-app purchase states
//

class PlayStoreStatusModel(
    var purchases: MutableList<InAppPurchaseProductModel>
)
