// Stand-in for Google Mobile Ads (play-services-ads, not served here): the listener of an ad view.
package com.google.android.gms.ads

/** Every callback does nothing unless overridden. */
open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
    open fun onAdOpened() {}
    open fun onAdClicked() {}
    open fun onAdClosed() {}
    open fun onAdImpression() {}
}
