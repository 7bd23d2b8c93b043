// Stand-in for Google Mobile Ads (play-services-ads, not served here): the answer of MobileAds.initialize.
package com.google.android.gms.ads.initialization

/** The state of the SDK after its set-up: there are no ad networks behind this stand-in. */
class InitializationStatus internal constructor()

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(initializationStatus: InitializationStatus)
}
