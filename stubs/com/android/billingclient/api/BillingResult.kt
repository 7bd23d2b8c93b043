// Stand-in for Google Play Billing 3.x (not served here): the answer of a billing call.
package com.android.billingclient.api

/** [responseCode] is one of [BillingClient.BillingResponseCode]. */
class BillingResult(val responseCode: Int, val debugMessage: String) {
    override fun toString() = "BillingResult($responseCode, $debugMessage)"
}
