// Stand-in for Google Play Billing 3.x (not served here): SkuDetailsParams, BillingFlowParams and
// AcknowledgePurchaseParams with their builders.
package com.android.billingclient.api

/** Asks for the products [skusList] of the kind [skuType]. */
class SkuDetailsParams private constructor(val skusList: List<String>, val skuType: String) {
    class Builder internal constructor() {
        private var skus: List<String> = emptyList()
        private var type: String? = null

        fun setSkusList(skusList: List<String>): Builder = apply { skus = skusList.toList() }
        fun setType(type: String): Builder = apply { this.type = type }
        fun build() = SkuDetailsParams(skus, requireNotNull(type) { "The product type is needed." })
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

/** Starts the purchase of [skuDetails]. */
class BillingFlowParams private constructor(val skuDetails: SkuDetails) {
    class Builder internal constructor() {
        private var skuDetails: SkuDetails? = null

        fun setSkuDetails(skuDetails: SkuDetails): Builder = apply { this.skuDetails = skuDetails }
        fun build() = BillingFlowParams(requireNotNull(skuDetails) { "The product is needed." })
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

/** Acknowledges the purchase with [purchaseToken]. */
class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    class Builder internal constructor() {
        private var token: String? = null

        fun setPurchaseToken(purchaseToken: String): Builder = apply { token = purchaseToken }
        fun build() = AcknowledgePurchaseParams(requireNotNull(token) { "The purchase token is needed." })
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
